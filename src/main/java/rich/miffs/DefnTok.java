/*
 * Parses the definition forms that start with val, fun, infix, infixr, nonfix or baseunit into
 * definition tokens. isDefnStart checks only the leading keyword, so callers can loop over
 * definitions until some other token appears. Fixity declarations act on the ParseContext while
 * parsing, and the other forms produce tokens that act when evaluated.
 */
package rich.miffs;

import java.util.ArrayList;
import java.util.TreeSet;

public abstract class DefnTok extends InputTok {
	private static final TreeSet words = makeWords();
	private static final String[] funKeywords = {"=", "|"};

	public static DefnTok makeDefn(TokenIterator in, ParseContext ctx) throws ParseException {
		if (in.tryMatchString("val")) {
			AtPat atpat = AtPat.makeAtPat(in, ctx);
			in.forceMatchString("=");
			return new DefnTok_Val(atpat, ExpTok.makeExp(in, ctx));
		}
		if (in.tryMatchString("fun")) {
			// The name is only peeked here; each clause, including the first, reads it again and
			// must repeat the same name.
			if (!ctx.isIdentifier(in.peekToken())) 
				throw ParseException.expecting("identifier", in);
			String name = (String)in.peekToken();
			ArrayList pats = new ArrayList();
			ArrayList exps = new ArrayList();
			// Patterns and clause bodies are parsed in separate child contexts built from ctx with
			// "=" and "|".
			ParseContext patternChildCtx = ctx.getChildContext("=");
			ParseContext expChildCtx = ctx.getChildContext("|");
			do {
				if (!ctx.isIdentifier(in.peekToken())) 
					throw ParseException.expecting("identifier", in);
				if (!in.readToken().equals(name))
					throw new ParseException("Names do not match across clausal function");
				pats.add(Pattern.makePattern(in, patternChildCtx));
				in.forceMatchString("=");
				exps.add(ExpTok.makeExp(in, expChildCtx));
			}
			while (in.tryMatchString("|"));
			return new DefnTok_Fun(name
					,(Pattern[])pats.toArray(new Pattern[pats.size()])
					,(ExpTok[])exps.toArray(new ExpTok[exps.size()]));
		}
		if (in.tryMatchString("infix")) {
			return DefnTok_Infix.makeInfix(ParseContext.ASSOC_LTR, in, ctx);
		}
		if (in.tryMatchString("infixr")) {
			return DefnTok_Infix.makeInfix(ParseContext.ASSOC_RTL, in, ctx);
		}
		if (in.tryMatchString("nonfix")) {
			return DefnTok_Infix.makeInfix(ParseContext.ASSOC_NONE, in, ctx);
		}
		if (in.tryMatchString("baseunit")) {
			// At least one identifier is required. Every following identifier is then read as
			// another base unit name.
			if (!ctx.isIdentifier(in.peekToken())) 
				throw ParseException.expecting("identifier", in);
			ArrayList labs = new ArrayList();
			while (ctx.isIdentifier(in.peekToken())) {
				labs.add(in.readToken());
			}
			return new DefnTok_BaseUnit((String[])labs.toArray(new String[labs.size()]));
		}
		throw ParseException.expecting("defn", in);
	}

	private static TreeSet makeWords() {
		TreeSet ts = new TreeSet();
		ts.add("fun");
		ts.add("val");
		ts.add("infix");
		ts.add("infixr");
		ts.add("nonfix");
		ts.add("baseunit");
		return ts;
	}

	public static boolean isDefnStart(TokenIterator in, ParseContext ctx) {
		if (in.peekToken() instanceof String &&
				DefnTok.words.contains(in.peekToken())) {
			return true;
		}
		return false;
	}
}
