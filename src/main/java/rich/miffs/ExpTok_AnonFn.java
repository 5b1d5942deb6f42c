/*
 * Represents an anonymous function of one or more clauses, where pats[i] is matched and exps[i] is
 * its body. Evaluating it makes a closure over the current context, and copying it rebuilds each
 * body with that clause's labels declared.
 */
package rich.miffs;

import rich.miffs.value.Value;
import rich.miffs.value.ValueFun;

class ExpTok_AnonFn extends ExpTok {

	final Pattern[] pats;
	final ExpTok[] exps;

	public ExpTok_AnonFn(Pattern[] pats, ExpTok[] exps) {
		this.pats = pats;
		this.exps = exps;
	}

	public Value eval(Context cont) throws EvalException {
		return new ValueFun.DynamicFun(pats, exps, cont);
	}

	public InputTok getContextlessCopy(Context c) throws EvalException {
		ExpTok[] newExps = new ExpTok[exps.length];
		for (int i = 0; i < exps.length; i++) {
			// Each clause gets its own child context, so the labels of one pattern are declared
			// only while that clause's body is copied.
			Context child = c.makeChild();
			child.addFormalArgSet(pats[i].labels);
			newExps[i] = (ExpTok)exps[i].getContextlessCopy(child);
		}
		return new ExpTok_AnonFn(pats, newExps);
	}

	public String toXMLString() {
		StringBuffer acc = new StringBuffer("<lambda>");
		for (int i = 0; i < pats.length; i++) {
			acc.append("<clause>").append(pats[i].toXMLString());
			acc.append("<body>").append(exps[i].toXMLString()).append("</body>");
			acc.append("</clause>");
		}
		acc.append("</lambda>");
		return acc.toString();
	}

}
