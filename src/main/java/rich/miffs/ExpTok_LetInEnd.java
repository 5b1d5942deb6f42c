/*
 * Evaluates a let block: definitions run in order inside a fresh child context, then each body
 * expression is evaluated there and the last value is returned. Copying uses the same scoping, so
 * each definition is visible to later definitions and to the body.
 */
package rich.miffs;

import rich.miffs.value.Value;

class ExpTok_LetInEnd extends ExpTok {

	final DefnTok[] defns;
	final ExpTok[] exps;

	public ExpTok_LetInEnd(DefnTok[] defns, ExpTok[] exps) {
		this.defns = defns;
		this.exps = exps;
		// The body must hold at least one expression, so eval always evaluates one before
		// returning.
		if (exps.length < 1)
			throw new IllegalArgumentException(
				"Empty let-in-end body");
	}

	public Value eval(Context cont) throws EvalException {
		Context child = cont.makeChild();
		for (int i = 0; i < defns.length; i++) {
			defns[i].eval(child);
		}

		Value acc = null;
		for (int i = 0; i < exps.length; i++) {
			acc = exps[i].eval(child);
		}

		return acc;
	}

	public InputTok getContextlessCopy(Context c) throws EvalException {
		// One child context serves both loops, matching eval, where all definitions and body
		// expressions share a single child.
		Context child = c.makeChild();
		DefnTok[] newDefns = new DefnTok[defns.length];
		for (int i = 0; i < defns.length; i++) {
			newDefns[i] = (DefnTok)defns[i].getContextlessCopy(child);
		}
		ExpTok[] newExps = new ExpTok[exps.length];
		for (int i = 0; i < exps.length; i++) {
			newExps[i] = (ExpTok)exps[i].getContextlessCopy(child);
		}
		return new ExpTok_LetInEnd(newDefns, newExps);
	}

	public String toXMLString() {
		StringBuffer acc = new StringBuffer("<let><defns>");
		for (int i = 0; i < defns.length; i++) {
			acc.append(defns[i].toXMLString());
		}
		acc.append("</defns><in>");
		for (int i = 0; i < exps.length; i++) {
			acc.append(exps[i].toXMLString());
		}
		acc.append("</in></let>");
		return acc.toString();
	}

}
