package rich.miffs;

/**
 * InputTok_Exp
 *
 * An input that is a plain expression.
 */
class InputTok_Exp extends InputTok {

    ExpTok exp;

    /**
     * The whole line is one expression, whose value is the result.
     */
    public InputTok_Exp (ExpTok e) {
	exp = e;
    }

    public void checkTypes (Context t) throws TypeException {
	// not implemented
    }

    public Number eval (Context c) throws EvalException {
	return exp.eval(c);
    }

}
