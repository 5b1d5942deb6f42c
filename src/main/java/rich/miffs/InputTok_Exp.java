/*
 * Wraps one parsed expression as an input. Evaluation, the contextless copy and the XML form all
 * pass straight to that expression, and type checking does nothing.
 */
package rich.miffs;

import rich.miffs.value.Value;

/**
 * InputTok_Exp
 *
 * An input that is a plain expression.
 */
class InputTok_Exp extends InputTok {

    ExpTok exp;

    public InputTok_Exp (ExpTok e) {
	exp = e;
    }

    public void checkTypes (Context t) throws TypeException {
	// not implemented
    }

    public Value eval (Context c) throws EvalException {
	return exp.eval(c);
    }

    public InputTok getContextlessCopy (Context c) throws EvalException {
	return new InputTok_Exp((ExpTok)exp.getContextlessCopy(c));
    }

    public String toXMLString () {
	return exp.toXMLString();
    }

}
