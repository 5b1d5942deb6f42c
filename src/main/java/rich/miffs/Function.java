package rich.miffs;

import java.math.BigInteger;

/**
 * Functions
 */
public abstract class Function {

    /**
     * Use this for calling the function in user code
     */
    public abstract Number eval (Number[] arg, Context top)
    throws EvalException;

    /**
     * When displayed, the type will be shown after a colon
     */
    public String toString () {
	return "fn : "+getType();
    }

    /**
     * This is designed to be printed after a colon
     */
    public String getType () {
	return "";
    }

    /**
     * random : () -> real
     */
    public static class Random extends Function {
	/**
	 * An arity error is reported here at eval time, since there is no parse-time check.
	 */
	public Number eval (Number[] arg, Context top)
	throws EvalException {
	    if (arg.length != 0)
		throw new EvalException("random expects no arguments");
	    return new Double(Math.random());
	}
	public String getType () {
	    return "() -> R";
	}
    }

    /**
     * time : () -> int
     */
    public static class Time extends Function {
	public Number eval (Number[] arg, Context top)
	throws EvalException {
	    if (arg.length != 0)
		throw new EvalException("time expects no arguments");
	    // Milliseconds do not fit in an int, so the result is a BigInteger.
	    return new BigInteger(Long.toString(System.currentTimeMillis()));
	}
	public String getType () {
	    return "() -> N";
	}
	public int validateType (int[] arg) throws TypeException {
	    if (arg.length != 0)
		throw new TypeException("'time' is () -> int");
	    return Context.TYPE_INT;
	}
    }

    /**
     * abs : α -> α
     */
    public static class Abs extends Function {
	public Number eval (Number[] arg, Context top)
	throws EvalException {
	    if (arg.length != 1)
		throw new EvalException("'abs' expects 1 argument");
	    else {
		// Math.abs(MIN_VALUE) stays negative in int arithmetic, so abs of Integer.MIN_VALUE
		// returns MIN_VALUE.
		if (arg[0] instanceof Double)
		    return new Double(Math.abs(arg[0].doubleValue()));
		else if (arg[0] instanceof BigInteger)
		    return ((BigInteger) arg[0]).abs();
		else
		    return new Integer(Math.abs(arg[0].intValue()));
	    }
	}
	public int validateType (int[] arg) throws TypeException {
	    // A return of 0 is TYPE_FREE, meaning the result type follows the argument.
	    return 0; // alpha -> alpha
	}
	public String getType () {
	    return Context.ALPHA+" -> "+Context.ALPHA;
	}
    }

}
