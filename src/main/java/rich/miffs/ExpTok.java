/*
 * Parses expressions by recursive descent. The lowest-precedence layer chains andalso and orelse
 * to the right, and the layer below it handles if, fn and let before handing everything else to
 * ApplyTok. Keyword-delimited parts are parsed in child contexts built with the keyword that
 * follows them.
 */
package rich.miffs;

import java.util.ArrayList;

public abstract class ExpTok extends InputTok {

	public static ExpTok makeExp(TokenIterator in, ParseContext ctx) throws ParseException {
		// The recursion on the right groups to the right regardless of operator. For example, a
		// andalso b orelse c becomes a andalso (b orelse c).
		ExpTok exp1 = makeExp2(in, ctx);
		if (in.tryMatchString("andalso")) {
			return new ExpTok_AndOrOr(exp1, makeExp(in, ctx), true);
		}
		if (in.tryMatchString("orelse")) {
			return new ExpTok_AndOrOr(exp1, makeExp(in, ctx), false);
		}
		return exp1;
	}

	private static ExpTok makeExp2(TokenIterator in, ParseContext ctx) throws ParseException {
		if (in.tryMatchString("if")) {
			ParseContext thenChildCtx = ctx.getChildContext("then");
			ExpTok cond = makeExp(in, thenChildCtx);
			in.forceMatchString("then");
			ParseContext elseChildCtx = ctx.getChildContext("else");
			ExpTok then = makeExp(in, elseChildCtx);
			in.forceMatchString("else");
			// The else branch is parsed with a full makeExp, so it extends as far as possible and
			// absorbs any trailing andalso or orelse.
			ExpTok elset = makeExp(in, ctx);
			return new ExpTok_IfElse(cond, then, elset);
		}
		if (in.tryMatchString("fn")) {
			ArrayList pats = new ArrayList();
			ArrayList exps = new ArrayList();
			ParseContext patternChildCtx = ctx.getChildContext("=>");
			ParseContext expChildCtx = ctx.getChildContext("|");
			// Clauses are separated by "|", and each must have the form pattern => expression.
			do {
				pats.add(Pattern.makePattern(in, patternChildCtx));
				in.forceMatchString("=>");
				exps.add(makeExp(in, expChildCtx));
			}
			while (in.tryMatchString("|"));
			return new ExpTok_AnonFn((Pattern[])pats.toArray(new Pattern[pats.size()])
					,(ExpTok[])exps.toArray(new ExpTok[exps.size()]));
		}
		if (in.tryMatchString("let")) {
			ArrayList defns = new ArrayList();
			ArrayList exps = new ArrayList();
			ParseContext inChildCtx = ctx.getChildContext("in");
			while(in.tryMatchString(";"));//accept any number of ";"
			// Definitions are read for as long as the next token starts one, with any number of
			// ";" allowed between them, so a let with no definitions is accepted.
			while (DefnTok.isDefnStart(in, inChildCtx)) {
				defns.add(DefnTok.makeDefn(in, inChildCtx));
				while(in.tryMatchString(";"));//accept any number of ";"
			}
			in.forceMatchString("in");
			ParseContext endChildCtx = ctx.getChildContext("end");
			// The body is one or more expressions separated by ";" and must end with "end".
			do {
				exps.add(makeExp(in, endChildCtx));
			}
			while (in.tryMatchString(";"));
			in.forceMatchString("end");
			return new ExpTok_LetInEnd((DefnTok[])defns.toArray(new DefnTok[defns.size()])
					,(ExpTok[])exps.toArray(new ExpTok[exps.size()]));
		}
		return ApplyTok.makeApply(in, ctx);
	}
}
