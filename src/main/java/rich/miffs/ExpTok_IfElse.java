/*
 * Evaluates a conditional whose condition must yield a ValueBoolean; only the chosen branch is
 * evaluated, and its value becomes the result.
 */
package rich.miffs;

import rich.miffs.value.Value;
import rich.miffs.value.ValueBoolean;

class ExpTok_IfElse extends ExpTok {

	final ExpTok cond;
	final ExpTok then;
	final ExpTok elset;

	public ExpTok_IfElse(ExpTok cond, ExpTok then, ExpTok elset) {
		this.cond = cond;
		this.then = then;
		this.elset = elset;
	}

	public Value eval(Context cont) throws EvalException {
		Value condv = cond.eval(cont);
		// A non-boolean condition raises TypeException before either branch runs.
		if (!(condv instanceof ValueBoolean))
			throw new TypeException("Cannot apply 'if' to "
				+ condv.toTypedString());
		if (((ValueBoolean)condv).getBooleanValue())
			return then.eval(cont);
		else
			return elset.eval(cont);
	}

	/**
	 * All three parts are copied against the same context c, because eval introduces no bindings
	 * here.
	 */
	public InputTok getContextlessCopy(Context c) throws EvalException {
		return new ExpTok_IfElse(
			(ExpTok)cond.getContextlessCopy(c),
			(ExpTok)then.getContextlessCopy(c),
			(ExpTok)elset.getContextlessCopy(c)
			);
	}

	public String toXMLString() {
		StringBuffer acc = new StringBuffer("<exp_if><if>");
		acc.append(cond.toXMLString()).append("</if><then>");
		acc.append(then.toXMLString()).append("</then><else>");
		acc.append(elset.toXMLString()).append("</else></exp_if>");
		return acc.toString();
	}

}
