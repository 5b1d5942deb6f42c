package rich.miffs;

import java.util.ArrayList;

import rich.miffs.value.Value;
import rich.miffs.value.ValueList;
import rich.miffs.value.ValueTuple;

/**
 * A single value in an application: a name, a constant, a bracketed tuple or a list.
 */
public abstract class ValTok extends ApplyTok {

	// <val> ::= <const> | <name> | "(" [<exp> ("," <exp>)*] ")" | "[" [<exp> ("," <exp>)*] "]"
	public static ValTok makeVal(TokenIterator in, ParseContext ctx) throws ParseException {
		// Constants arrive from the lexer already as Values.
		if (in.isValue())
			return new ValTok_Const((Value)in.readToken());
		boolean isTupleNotList = in.tryMatchString("(");
		if (isTupleNotList || in.tryMatchString("[")) {
			String close = isTupleNotList ? ")" : "]";
			// "()" is the unit tuple and "[]" the empty list.
			if (in.tryMatchString(close))
				return new ValTok_Const(isTupleNotList ? (Value)ValueTuple.UNIT : ValueList.NULL_LIST);
			ParseContext childCtx = ctx.getNoSemiReservedWordsChildContext();
			ArrayList exps = new ArrayList();
			do {
				exps.add(ExpTok.makeExp(in, childCtx));
			}
			while (in.tryMatchString(","));
			in.forceMatchString(close);
			// Tuple or list is chosen by the opening bracket alone.
			return new ValTok_Tuple((ExpTok[])exps.toArray(new ExpTok[exps.size()]), isTupleNotList);
		}
		if (ctx.isIdentifier(in.peekToken()))
			return new ValTok_Varname((String)in.readToken());
		// Reached when the token is no value, bracket or identifier.
		throw ParseException.expecting("value", in);
	}

	/**
	 * True if a value starts here; definition keywords, andalso and orelse end an application.
	 */
	public static boolean isValStart(TokenIterator in, ParseContext ctx) {
		Object t = in.peekToken();
		// Definition keywords, andalso and orelse count as names, so they are excluded here, or an
		// application would swallow them.
		return in.isValue() || "(".equals(t) || "[".equals(t)
			|| (ctx.isIdentifier(t) && !DefnTok.isDefnStart(in, ctx)
				&& !"andalso".equals(t) && !"orelse".equals(t));
	}

	/**
	 * Escapes the characters that XML gives a meaning.
	 */
	static String escapeXML(Object o) {
		String s = String.valueOf(o);
		StringBuffer acc = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only <, > and & are escaped: "a<b" becomes "a&lt;b".
			acc.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
		}
		return acc.toString();
	}
}
