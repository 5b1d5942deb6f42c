/*
 * Holds a val definition that evaluates its expression, matches it against the pattern and adds
 * the bound names to the context.
 */
package rich.miffs;

import rich.miffs.value.Value;

class DefnTok_Val extends DefnTok {
	final AtPat atpat;
	final ExpTok exp;

	public DefnTok_Val(AtPat atpat, ExpTok exp) {
		this.atpat = atpat;
		this.exp = exp;
	}

	public Value eval(Context cont) throws EvalException {
		Value val = exp.eval(cont);
		// Binding into a scratch context means cont is only changed after the whole pattern has
		// matched.
		Context c = new Context();
		atpat.bind(val, c);
		cont.putAll(c);
		return null;
	}

	public InputTok getContextlessCopy(Context c) throws EvalException {
		// The expression is copied before the pattern's labels are marked, so it cannot refer to
		// the names it defines, while later definitions can.
		DefnTok_Val out = new DefnTok_Val(atpat, (ExpTok)exp.getContextlessCopy(c));
		c.addFormalArgSet(atpat.labels);
		return out;
	}

	public String toXMLString() {
		StringBuffer acc = new StringBuffer("<defn_val><pattern>");
		acc.append(atpat.toXMLString());
		acc.append("</pattern><value>");
		acc.append(exp.toXMLString());
		acc.append("</value></defn_val>");
		return acc.toString();
	}
}
