/*
 * Holds a clausal function definition whose patterns and bodies are parallel arrays, one entry per
 * clause. Evaluation wraps them into a DynamicFun together with the current context and binds it
 * under the function's name.
 */
package rich.miffs;

import rich.miffs.value.Value;
import rich.miffs.value.ValueFun;

class DefnTok_Fun extends DefnTok {
	final String name;
	final Pattern[] pats;
	final ExpTok[] exps;

	public DefnTok_Fun(String name, Pattern[] pats, ExpTok[] exps) {
		this.name = name;
		this.pats = pats;
		this.exps = exps;
	}

	public Value eval(Context cont) throws EvalException {
		ValueFun f = new ValueFun.DynamicFun(name, pats, exps, cont);
		cont.putVal(name, f);
		return null;
	}

	public InputTok getContextlessCopy(Context c) throws EvalException {
		// Marks the function's own name before the bodies are copied, so recursive references
		// inside them see it as a formal argument.
		c.putVal(name, Context.FORMAL_ARG);
		ExpTok[] newExps = new ExpTok[exps.length];
		Context child;
		for (int i=0; i<exps.length; i++) {
			// Each clause gets a fresh child scope that holds only its own pattern's labels, so
			// names from one clause never leak into another.
			child = c.makeChild();
			child.addFormalArgSet(pats[i].labels);
			newExps[i] = (ExpTok)exps[i].getContextlessCopy(child);
		}
		return new DefnTok_Fun(name, pats, newExps);
	}

	public String toXMLString() {
		StringBuffer acc = new StringBuffer("<defn_fun><name>");
		acc.append(name).append("</name>");
		for (int i=0; i<pats.length; i++) {
			acc.append("<clause>").append(pats[i].toXMLString());
			acc.append("<body>").append(exps[i].toXMLString()).append("</body>");
			acc.append("</clause>");
		}
		acc.append("</defn_fun>");
		return acc.toString();
	}

}
