/*
 * Holds a parsed constant: evaluation returns it unchanged, and its contextless copy is this same
 * object, since there is no name to resolve.
 */
package rich.miffs;

import rich.miffs.value.Value;

/**
 * A constant value.
 */
class ValTok_Const extends ValTok {

	final Value val;

	public ValTok_Const(Value val) {
		this.val = val;
	}

	public Value eval(Context c) throws EvalException {
		return val;
	}

	public InputTok getContextlessCopy(Context c) throws EvalException {
		return this;
	}

	public String toXMLString() {
		return "<const>" + escapeXML(val.toTypedString()) + "</const>";
	}
}
