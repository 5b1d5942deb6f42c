/*
 * Parses an infix, infixr or nonfix declaration and applies it to the ParseContext at once.
 * Evaluating the resulting token does nothing.
 */
package rich.miffs;

import rich.miffs.value.Value;
import rich.miffs.value.ValueInt;

class DefnTok_Infix extends DefnTok {
	public static DefnTok_Infix makeInfix(int assoc, TokenIterator in, ParseContext ctx) throws ParseException {
		int level = 0;//Infix level - this value is ignored for nonfix (ASSOC_NONE)
		// The level is optional and read only for infix and infixr; it must be a non-negative int,
		// or 0 is used. After nonfix a number is not consumed and fails the identifier check
		// below. For example, "infixr 5 a b" gives both a and b level 5 with right associativity.
		if (assoc != ParseContext.ASSOC_NONE && in.isValue()) {
			if (!(in.peekToken() instanceof ValueInt))
				throw ParseException.expecting("integer", in);
			ValueInt vi = (ValueInt)in.readToken();
			if (vi.isBig() || vi.getIntValue() < 0)
				throw ParseException.expecting("integer between 0 and " + Integer.MAX_VALUE, in);;
			level = vi.getIntValue();
		}
		if (!ctx.isIdentifier(in.peekToken())) throw ParseException.expecting("identifier", in);
		if (assoc == ParseContext.ASSOC_NONE)
			while (ctx.isIdentifier(in.peekToken()))
				ctx.setNonfix((String)in.readToken());
		else
			while (ctx.isIdentifier(in.peekToken()))
				ctx.setInfix((String)in.readToken(), level, assoc);
		return new DefnTok_Infix();
	}

	public Value eval(Context c) throws EvalException {
		return null;
	}

	public InputTok getContextlessCopy(Context c) throws EvalException {
		return this;
	}

	public String toXMLString() {
		return "<defn_infix />";
	}
}
