package rich.miffs;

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
    public Number eval  (Context c) throws EvalException {
	Number e = exp.eval(c);
	c.putVar(name,e);
	return e;
    }

}
