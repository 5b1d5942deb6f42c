/*
 * Evaluates the short-circuiting andalso or orelse of two subexpressions, chosen by isAndNotOr.
 * Each operand must yield a ValueBoolean. The left value is returned when it settles the result,
 * and otherwise the right value is returned, so the result is always one of the operand values.
 */
package rich.miffs;

import rich.miffs.value.Value;
import rich.miffs.value.ValueBoolean;

class ExpTok_AndOrOr extends ExpTok {

	final ExpTok a;
	final ExpTok b;
	final boolean isAndNotOr;

	public ExpTok_AndOrOr(ExpTok a, ExpTok b, boolean isAndNotOr) {
		this.a = a;
		this.b = b;
		this.isAndNotOr = isAndNotOr;
	}

	private String getAndOrOr() {
		return isAndNotOr ? "andalso" : "orelse";
	}

	public Value eval(Context cont) throws EvalException {
		Value va = a.eval(cont);
		if (!(va instanceof ValueBoolean))
			throw new TypeException("Cannot apply '"
				+ getAndOrOr() + "' to " + (va.toTypedString()));
		boolean ba = ((ValueBoolean)va).getBooleanValue();
		// short-circuit: false for andalso, true for orelse
		if (isAndNotOr ^ ba) {
			return va;
		}

		Value vb = b.eval(cont);
		if (!(vb instanceof ValueBoolean))
			throw new TypeException("Cannot apply '"
				+ getAndOrOr() + "' to " + (vb.toTypedString()));
		return vb;
	}

	public InputTok getContextlessCopy(Context c) throws EvalException {
		return new ExpTok_AndOrOr(
			(ExpTok)a.getContextlessCopy(c),
			(ExpTok)b.getContextlessCopy(c),
			isAndNotOr);
	}

	public String toXMLString() {
		String tagName = isAndNotOr ? "andalso" : "orelse";
		StringBuffer acc = new StringBuffer(60).append('<').append(tagName).append('>');
		acc.append(a.toXMLString());
		acc.append(b.toXMLString());
		acc.append("</").append(tagName).append('>');
		return acc.toString();
	}

}
