package rich.miffs;

import rich.miffs.value.Value;

/**
 * InputTok_Assign
 *
 * assopTok ::= strLiteral "=" exp
 */
class InputTok_Assign extends InputTok {

    String name;
    ExpTok exp;

    public InputTok_Assign (String s, ExpTok e) {
	name = s;
	exp = e;
    }

    public void checkTypes (Context t) throws TypeException {
	// not implemented
    }

    /**
     * The value goes into the given context and is also returned, so Miffs echoes it and stores it
     * as ans.
     */
    public Value eval  (Context c) throws EvalException {
	Value e = exp.eval(c);
	c.putVal(name,e);
	return e;
    }

    /**
     * The expression is copied before the name is marked bound, as in DefnTok_Val.
     */
    public InputTok getContextlessCopy (Context c) throws EvalException {
	InputTok_Assign out = new InputTok_Assign(name, (ExpTok)exp.getContextlessCopy(c));
	c.putVal(name, Context.FORMAL_ARG);
	return out;
    }

    public String toXMLString () {
	return "<assign><name>" + ValTok.escapeXML(name) + "</name><value>"
	    + exp.toXMLString() + "</value></assign>";
    }

}
