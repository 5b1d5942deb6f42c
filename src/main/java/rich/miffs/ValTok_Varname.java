package rich.miffs;

import rich.miffs.value.Value;

/**
 * A name, looked up in the context.
 */
class ValTok_Varname extends ValTok {

	final String name;

	public ValTok_Varname(String name) {
		this.name = name;
	}

	public Value eval(Context c) throws EvalException {
		return c.getVal(name);
	}

	/**
	 * A formal argument stays a name; any other name becomes the value it has now.
	 */
	public InputTok getContextlessCopy(Context c) throws EvalException {
		// The value is taken at copy time; later binding of the name does not change the copy.
		Value v = c.getVal(name);
		return v == Context.FORMAL_ARG ? (InputTok)this : new ValTok_Const(v);
	}

	public String toXMLString() {
		return "<name>" + escapeXML(name) + "</name>";
	}
}
