package rich.miffs;

/**
 * InputTok_Defn
 *
 * FUNDEF ::= name "(" ")" "=" exp and
 * FUNDEF ::= name "(" arglist ")" "=" exp
 */
class InputTok_Defn extends InputTok {

    String name;
    String[] arglist;
    int[] argtypes;
    int rettype;
    ExpTok body;

    public InputTok_Defn (String s, String[] a, ExpTok b) {
	name = s;
	arglist = a;
	body = b;
	// all argument types start as 0
	argtypes = new int[arglist.length];
    }

    public void checkTypes (Context t) throws TypeException {
	// not implemented
    }

    /**
     * eval, install the function into the context, no return value
     */
    public Number eval (Context c) throws EvalException {
	Function f = new UserFunction(name,arglist,argtypes,rettype,body);
	c.putFun(name,f);
	// A null return tells Miffs to print "ok" and leave ans unchanged.
	return null;
    }

}
