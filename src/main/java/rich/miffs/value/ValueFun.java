/*
 * Defines function values for an interpreter: an abstract base whose apply takes one Value and a
 * Context, and nested subclasses for built-ins, reflective wrappers and user-defined functions.
 * Functions of several arguments receive a ValueTuple, while Map and DynamicFun are curried and
 * return a new function when only partly applied. Native.apply(String) turns a name into a
 * function by trying, in order, a shared table of operator symbols, ceil/floor/rint from Math, a
 * nested class of this name, and finally a fully qualified class name. Many built-ins call
 * forceArgSubType against their own function Type before casting the argument.
 */
package rich.miffs.value;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import rich.miffs.Arith;
import rich.miffs.BindException;
import rich.miffs.Context;
import rich.miffs.EvalException;
import rich.miffs.ExpTok;
import rich.miffs.Miffs;
import rich.miffs.Pattern;
import rich.miffs.UserException;
import rich.util.PrimeTest;

public abstract class ValueFun extends Value
{
    /**
     * Always throws, so comparing a function value fails; the "=" branch of Comparison catches
     * this and rethrows it as an EvalException.
     */
    public boolean equals ( Object o ) { throw new UnsupportedOperationException("You may not compare a function for equality" ); }
	/**
	 * Multi-argument built-ins expect a ValueTuple here, and curried functions may return another
	 * ValueFun rather than a final result.
	 */
	public abstract Value apply ( Value arg, Context c ) throws EvalException;
    public String toString() { return "fn" ; }

    /**
     * Passes only when the argument's runtime type is accepted by me's declared argument type.
     * me.type must be a ValueFun.Type, or the cast throws ClassCastException.
     */
    public static void forceArgSubType (final ValueFun me, Value arg) throws EvalException
    {
        if (!((Type) me.type).argType.isSubType( arg.type ))
            throw new EvalException( "(fn : "+me.type+") cannot be applied to ("+arg.toTypedString()+")" );
    }

    public static class Type extends rich.miffs.value.Type
    {
        public Type ( rich.miffs.value.Type argType, rich.miffs.value.Type retType )
        {
            this.argType = argType;
            this.retType = retType;
        }
        public rich.miffs.value.Type argType;
        public rich.miffs.value.Type retType;
        public static final Type FREE_FUN = new Type ( FREE, FREE);
        public String toString() { return argType.toString()+" -> "+retType.toString(); }
        /**
         * X.isSubType(Y) means a value of type Y is accepted where X is expected, as
         * forceArgSubType uses it. A function type tt is accepted here when tt accepts every
         * argument this type takes and tt's results are accepted as this type's results. Any type
         * that is not a function type is rejected.
         */
        public boolean isSubType(rich.miffs.value.Type type)
        {
            if (!(type instanceof Type)) return false;
            Type tt = (Type) type;
            if (  tt.argType.isSubType( argType )
                &&            retType.isSubType( tt.retType ))
                return true;
            return false;
        }
        public boolean requiresBrackets() { return true; }
    }
    /**
     * Curried map. An instance with no mapee accepts only a function and returns a second Map
     * bound to it. The bound Map walks a list, one recursive call per element, so a list of length
     * n uses n nested calls.
     */
    protected static class Map extends ValueFun
    {
	private ValueFun mapee;
	/**
	 * The unbound form takes any function and returns a function from a list to a value.
	 */
	public Map() { type = new Type( Type.FREE_FUN, new Type( new ValueList.Type( Type.FREE ), Type.FREE ) );}
	private Map ( ValueFun mapee )
	{
	    this.mapee = mapee;
	    // The bound form's type is derived from mapee. If mapee is a -> b, this Map's type is list
	    // of a -> list of b.
	    type = new Type( new ValueList.Type( ((Type) this.mapee.type).argType ), new ValueList.Type( ((Type) this.mapee.type).retType ) );
	}
	public Value apply ( Value arg, Context c ) throws EvalException
	{
	    if ( mapee == null )
            {
                if (!(arg instanceof ValueFun))
                    throw new EvalException( "(fn : "+type+") cannot be applied to ("+arg.toTypedString()+")" );
                else
                    return new Map( (ValueFun) arg );
            }
	    // The empty list is recognised by identity with the shared NULL_LIST, and the recursion
	    // stops here. For map f [1,2] the result is cons(f 1, cons(f 2, NULL_LIST)).
	    if ( arg == ValueList.NULL_LIST ) return ValueList.NULL_LIST;
	    return ValueList.cons( mapee.apply( ((ValueList)arg).head(), c ), apply ( ((ValueList) arg).tail(), c) );
	}
    }
    protected static class Length extends ValueFun
    {
        public Length() { super(); type = new Type( new ValueList.Type( Type.FREE ), ValueInt.TYPE ); }
        public Value apply ( Value arg, Context ignored )  throws EvalException
        {
            forceArgSubType(this, arg);
            // The empty list is handled before the cast because the loop below starts counting at
            // one.
            if ( arg == ValueList.NULL_LIST ) return new ValueInt(0);
            ValueList ptr = (ValueList) arg;
            // The head is counted up front, and each non-empty tail adds one. For [a,b,c] the
            // count starts at 1, goes to 2 at tail [b,c] and 3 at tail [c], and stops when the
            // next tail is NULL_LIST.
            int out = 1;
            while (  ( ptr = ptr.tail() )  !=  ValueList.NULL_LIST )
                out++;
            return new ValueInt(out);
        }
    }
    protected static class Head extends ValueFun
    {
        public Head() { super(); type = new Type( new ValueList.Type( Type.FREE ), Type.FREE ); }
        public Value apply ( Value arg, Context ignored )  throws EvalException
        {
            forceArgSubType(this, arg);
            return ((ValueList)arg).head();
        }
    }

    protected static class Tail extends ValueFun
    {
        public Tail() { super(); type = new Type( new ValueList.Type( Type.FREE ), new ValueList.Type( Type.FREE ) ); }
        public Value apply ( Value arg, Context ignored )  throws EvalException
        {
            forceArgSubType(this, arg);
            return ((ValueList)arg).tail();
        }
    }

    protected static class Not  extends ValueFun
    {
        public Not() { super(); type = new Type( ValueBoolean.TYPE, ValueBoolean.TYPE); }
        public Value apply ( Value arg, Context ignored )  throws EvalException
        {
            forceArgSubType(this, arg);
            return ((ValueBoolean) arg).getBooleanValue() ? ValueBoolean.FALSE : ValueBoolean.TRUE;
        }
    }

    protected static class Rev  extends ValueFun
    {
        public Rev() { super(); type = new Type( new ValueList.Type( Type.FREE ), new ValueList.Type( Type.FREE ) ); }
        public Value apply ( Value arg, Context ignored )  throws EvalException
        {
            forceArgSubType(this, arg);
            // Each head is consed onto accumulator b, so the order flips. For [1,2,3], b becomes
            // [1], then [2,1], then [3,2,1].
            ValueList a = (ValueList) arg, b = ValueList.NULL_LIST;
            while ( a != ValueList.NULL_LIST )
            {
                b = ValueList.cons( a.head(), b );
                a = a.tail();
            }
            return b;
        }
    }


    protected static class Abs  extends ValueFun
    {
        public Abs() { super(); type = new Type( ValueComplex.TYPE, ValueReal.TYPE); }
        public Value apply ( Value arg, Context ignored ) throws EvalException
        {
            forceArgSubType(this, arg);
            // Integers stay integers: big values go through BigInteger.abs and small ones through
            // Math.abs. Reals keep their real part's magnitude, and any other complex value yields
            // its modulus from Arith.mod.
            if ( arg instanceof ValueInt )
            {
                final ValueInt a = (ValueInt) arg;
                if ( a.isBig() )
                    return new ValueInt ( a.getBigIntegerValue().abs() );
                return new ValueInt( Math.abs( a.getIntValue() ) );
            }
            else if ( arg instanceof ValueReal )
                return new ValueReal ( Math.abs( ((ValueReal) arg).getRePart() ) );
            return new ValueReal( Arith.mod( (ValueComplex) arg ));
        }
    }

    protected static class Re  extends ValueFun
    {
        public Re() { super(); type = new Type( ValueComplex.TYPE, ValueComplex.TYPE); }
        public Value apply ( Value arg, Context ignored ) throws EvalException
        {
            forceArgSubType(this, arg);
            return new ValueReal( ((ValueComplex) arg).getRePart());
        }
    }

    protected static class Im  extends ValueFun
    {
        public Im() { super(); type = new Type( ValueComplex.TYPE, ValueReal.TYPE); }
        public Value apply ( Value arg, Context ignored ) throws EvalException
        {
            forceArgSubType(this, arg);
            return new ValueReal( ((ValueComplex) arg).getImPart());
        }
    }

    protected static class Arg  extends ValueFun
    {
        public Arg() { super(); type = new Type( ValueComplex.TYPE, ValueReal.TYPE); }
        public Value apply ( Value arg, Context ignored ) throws EvalException
        {
            forceArgSubType(this, arg);
            return new ValueReal( Arith.arg( (ValueComplex) arg ));
        }
    }

    protected static class Sin  extends ValueFun
    {
        public Sin() { super(); type = new Type( ValueComplex.TYPE, ValueComplex.TYPE); }
        public Value apply ( Value arg, Context ignored ) throws EvalException
        {
            forceArgSubType(this, arg);
            // A real argument takes the plain Math.sin path. Otherwise the identity sin(x+iy) =
            // sin x cosh y + i cos x sinh y is used. For 0+1i this gives real part 0*cosh 1 = 0
            // and imaginary part 1*sinh 1, about 1.1752.
            if ( arg instanceof ValueReal )
                return new ValueReal( Math.sin( ((ValueReal)arg).getRePart() ));
            ValueComplex aa = (ValueComplex) arg;
            final double re = aa.getRePart(), im = aa.getImPart();
            return ValueComplex.makeNumber( Math.sin(re) * Math.cosh(im), Math.cos(re) * Math.sinh(im) );
        }
    }

    /**
     * Serves both binary subtraction and unary negation. A two-element tuple becomes
     * vals[0].minus(vals[1]), so (5,3) calls 5.minus(3). Any non-tuple argument is negated, so 7
     * calls 7.negate().
     */
    protected static class Minus  extends ValueFun
    {
        public Minus() { super(); type = new Type( new ValueTuple.Type( new rich.miffs.value.Type[] { Type.FREE, Type.FREE } ), Type.FREE); }
        public String toString() { return "-" ; }
        public Value apply ( Value arg, Context ignored ) throws EvalException
        {
            // forceArgSubType is not called, so a single value can reach the negation branch even
            // though the declared type is a pair.
            if ( arg instanceof ValueTuple )
            {
                final ValueTuple vt = (ValueTuple) arg;
                if ( vt.vals.length == 2 && vt.vals[0] instanceof Minusable )
                    return ((Minusable)vt.vals[0]).minus( vt.vals[1] );
                throw new EvalException( "Cannot apply "+toTypedString()+" to "+arg.toTypedString());
            }
            if ( !(arg instanceof Negatable ))
                throw new EvalException( "Cannot negate "+arg.toTypedString() );
            return ((Negatable)arg).negate();
        }
    }
    /**
     * Applies f n times, feeding each result into the next call, so n of 3 computes f(f(f(arg))).
     * An n of zero or less returns arg unchanged.
     */
    protected static class RepeatedApplication extends ValueFun
    {
        int n;
        ValueFun f;
	public RepeatedApplication ( int n, ValueFun f ) throws EvalException
	{
	    this.n = n;
	    this.f = f;
	}
	public Value apply ( Value arg, Context c ) throws EvalException
	{
	    for ( int i = 0; i < n; i++ )
		arg = f.apply( arg, c );
	    return arg;
	}
    }
    protected static class IsPrime extends ValueFun
    {
	public IsPrime() { super(); type = new Type( ValueInt.TYPE, ValueBoolean.TYPE ); }
        /**
         * PrimeTest's long limit held as a BigInteger so that big integer arguments can be
         * compared against it.
         */
        private static final BigInteger MAX_VALUE = new BigInteger ( Long.toString( PrimeTest.MAX_VALUE ) );
	public Value apply ( Value arg, Context ignored ) throws EvalException
		{
                        forceArgSubType(this, arg);
                        final ValueInt vi = (ValueInt) arg;
			// Values of one or less are reported as not prime before any primality test runs.
			if ( vi.getIntValue() <= 1 )
				return ValueBoolean.FALSE;
			if ( vi.isBig() )
			{
                                if( vi.getBigIntegerValue().compareTo( MAX_VALUE ) > 0 )
                                    throw new EvalException("Argument to IsPrime is too big, IsPrime is only implemented up to "+MAX_VALUE);
				// The compareTo check above keeps the value within long range, so longValue here
				// loses no digits.
				return PrimeTest.isPrime
				( vi.getBigIntegerValue().longValue() ) ? ValueBoolean.TRUE : ValueBoolean.FALSE;
			}
			return PrimeTest.isPrime( vi.getIntValue() ) ? ValueBoolean.TRUE : ValueBoolean.FALSE;
		}
    }
    protected static class Time extends ValueFun
    {
	public Time() { super(); type = new Type( ValueTuple.UNIT.type, ValueInt.TYPE ); }
	public Value apply ( Value arg, Context ignored ) throws EvalException
	{
            forceArgSubType(this, arg);
	    // The millisecond clock is passed through a BigInteger, since its value is larger than an
	    // int can hold.
	    return new ValueInt( new BigInteger ( Long.toString( System.currentTimeMillis() ) ) );
	}
    }
    protected static class Random extends ValueFun
    {
	public Random() { super(); type = new Type( ValueTuple.UNIT.type, ValueReal.TYPE ); }
	public Value apply ( Value arg, Context ignored ) throws EvalException
	{
            forceArgSubType(this, arg);
	    // Math.random gives a uniform double in the range from 0 inclusive to 1 exclusive.
	    return new ValueReal( Math.random() );
	}
    }
    protected static class IsSub extends ValueFun
    {
	public IsSub() { super(); type = new Type( new ValueTuple.Type( new rich.miffs.value.Type[] { Type.FREE, Type.FREE } ), ValueBoolean.TYPE ); }
	public Value apply ( Value arg, Context ignored ) throws EvalException
	{
            forceArgSubType(this, arg);
	    // Compares the runtime types of the two elements, not the values. The order matters: the
	    // result is true when the second element's type is accepted where the first's is expected.
	    return ((ValueTuple)arg).vals[0].type.isSubType( ((ValueTuple)arg).vals[1].type ) ? ValueBoolean.TRUE : ValueBoolean.FALSE;
	}
    }
    /**
     * One class serves every comparison operator, chosen by the method string. All instances share
     * myType.
     */
    protected static class Comparison extends ValueFun
    {
	private static Type myType = new Type( new ValueTuple.Type( new rich.miffs.value.Type[] { Type.FREE, Type.FREE } ), ValueBoolean.TYPE );
	private String method;
	/**
	 * @param method  "<", "<=", ...
	 */
	public Comparison ( String method )
	{ this.method = method; type = myType; }
	public Value apply ( Value arg, Context c ) throws EvalException
	{
	    if (( arg instanceof ValueTuple  ) &&  (((ValueTuple)arg).vals.length == 2 ))
	    {
		final Value a = ((ValueTuple)arg).vals[0], b = ((ValueTuple)arg).vals[1];
		// Equality uses Value.equals. A WarningWithResultException carries a fallback result that
		// is sent to the context as a warning, and a result of 0 counts as equal.
		if ( method.equals("=") )
		{
		    try
		    {
			return ValueBoolean.getValueBooleanFor( a.equals( b ) );
		    }
		    catch (WarningWithResultException e)
		    {
			c.sendMessage("Warning: "+e.getMessage() );
			return ValueBoolean.getValueBooleanFor( e.getResult() == 0 );
		    }
		    catch (Exception e)
		    { throw new EvalException ( e ); }

		}
		// Ordering operators need the first element to be Comparable. The second element is passed
		// to compareTo unchecked, so a mismatch shows up as an exception there.
		if ( !(a instanceof Comparable) )
		{
		    throw new EvalException( "Cannot apply "+method+"("+Type.ALPHA_ST+","+Type.ALPHA_ST+") to "+arg.toTypedString()+", types are not comparable." );
		}
		int i;
		try
		{
		    // Other exceptions from compareTo, such as a ClassCastException, are wrapped as
		    // EvalException below. A warning instead supplies the result i and is reported through
		    // the context.
		    i = ((Comparable)a).compareTo( b );
		}
		catch (WarningWithResultException e)
		{
		    i = e.getResult();
		    c.sendMessage("Warning: "+e.getMessage() );
		}
		catch (Exception e)
		{
		    throw new EvalException( e );
		}
		boolean z;
		if      ( method.equals( "<"  )) z = i <  0;
		else if ( method.equals( "<=" )) z = i <= 0;
		else if ( method.equals( ">"  )) z = i >  0;
		else if ( method.equals( ">=" )) z = i >= 0;
		else throw new RuntimeException( "Unknown comparison method" );
		return ValueBoolean.getValueBooleanFor(z);
	    }
	    else
	    {
		throw new EvalException( method+"("+Type.ALPHA_ST+","+Type.ALPHA_ST+") cannot be applied to "+arg.toTypedString());
	    }
	}
    }

    /**
     * Calls method reflectively on the first tuple element with the second as its single argument.
     * The name is used only in error messages and toString.
     */
    static class InterfaceCaller extends ValueFun
    {
	private static final Type myType = new Type( new ValueTuple.Type( new rich.miffs.value.Type[] { Type.FREE, Type.FREE } ), Type.FREE );
	public InterfaceCaller ( String name, Method method ) throws EvalException
	{ type = myType; this.method = method; this.name = name; }
	public String toString() { return name; }
	public Value apply ( Value arg, Context ignored ) throws EvalException
	{
	    if (!(
		( arg instanceof ValueTuple )   ))
		throw new EvalException( "Cannot apply "+name+"("+Type.ALPHA_ST+","+Type.ALPHA_ST+") to "+arg.toTypedString());
	    if (!(  ((ValueTuple)arg).vals.length == 2  ))
		throw new EvalException( "Cannot apply "+name+"("+Type.ALPHA_ST+","+Type.ALPHA_ST+") to "+arg.toTypedString());
	    try
	    {
		final Value a = ((ValueTuple)arg).vals[0], b = ((ValueTuple)arg).vals[1];
		return (Value)method.invoke( a, new Object[] { b } );
	    }
	    catch (InvocationTargetException e)
	    {
		// For a failure inside the invoked method, the message shows the cause unwrapped from
		// InvocationTargetException.
		throw new EvalException( "Cannot apply "+name+"("+Type.ALPHA_ST+","+Type.ALPHA_ST+") to "+arg.toTypedString()+" ("+e.getCause().toString()+")");
	    }
	    catch (Exception e)
	    {
		throw new EvalException( "Cannot apply "+name+"("+Type.ALPHA_ST+","+Type.ALPHA_ST+") to "+arg.toTypedString()+" ("+e.toString()+")");
	    }
	}

	Method method;
	String name;
    }

    public static class Native extends ValueFun
    {
	/**
	 * Takes a name string and returns the function it denotes.
	 */
	public Native() { super(); type = new Type( ValueString.TYPE, Type.FREE_FUN ); }
	public Value apply ( Value v, Context ignored ) throws EvalException
        {
            forceArgSubType(this, v);
            final String in = ((ValueString) v).getStringValue();
            return apply ( in );
        }

	/**
	 * Each lookup step is tried in turn. "+" returns the shared Arith.Add instance from specials,
	 * "floor" wraps Math.floor(double), and "Length" builds a new ValueFun$Length through its
	 * public no-argument constructor. Classes whose constructors take parameters, such as
	 * Comparison or MathFun, fail this step. The name is then retried as a fully qualified class
	 * name, and only that second failure is reported. A class that is not a Value fails the cast,
	 * and this also becomes an EvalException.
	 */
	public static Value apply ( String in ) throws EvalException
        {
	    try
            {
		if ( specials.containsKey( in ) )
		    return (ValueFun)specials.get( in );
		if ( in.equals( "ceil" ) || in.equals( "floor" ) || in.equals("rint") )
		    return new MathCaller( Math.class.getMethod( in, new Class[] { double.class } ));
		return (Value)Class.forName( "rich.miffs.value.ValueFun$" + in ).getConstructor( new Class[0] ).newInstance( new Object[0] );
	    }
	    catch (Exception e)
	    {
		try
		{
		    return (Value)Class.forName( in ).getConstructor( new Class[0] ).newInstance( new Object[0] );
		}
		catch (Exception ee)
		{
		    throw new EvalException( ee );
		}
	    }
            }

	/**
	 * Filled once when the class is initialised and read by every Native.apply call.
	 */
	private static Hashtable specials = makeSpecials();

	/**
	 * Arith and ValueList methods are found by exact parameter types, (Value,Value) for binary
	 * operators and (Value) for unary ones. If any lookup fails, the stack trace is printed and
	 * the table is returned holding only the entries put before the failure.
	 */
	private static Hashtable makeSpecials()
	{
	    final Hashtable ht = new Hashtable();
	    try
	    {
                Class valuePair[] = {Value.class  ,  Value.class},
                       value[] = {Value.class};
		ht.put( "<",   new Comparison( "<" ));
		ht.put( "<=",   new Comparison( "<=" ));
		ht.put( ">",    new Comparison( ">" ));
		ht.put( ">=",   new Comparison( ">=" ));
		ht.put( "=",   new Comparison( "=" ));
		ht.put( "+",    new Arith.Add() );
		ht.put( "-",    new Minus() );
		ht.put( "*",    new Arith.Multiply() );
		ht.put( "/",    new Arith.Divide() );
		ht.put( "^",    new Arith.Power() );
		ht.put( "%",    new Arith.Modulo() );
		ht.put( "&&",   new BinOpCaller ( Arith.class.getMethod( "and", valuePair )));
		ht.put( "div",   new BinOpCaller ( Arith.class.getMethod( "divInt", valuePair )));
		ht.put( "mod",   new BinOpCaller ( Arith.class.getMethod( "modInt", valuePair )));
		ht.put( "||",   new BinOpCaller ( Arith.class.getMethod( "or", valuePair )));
                ht.put( "@",    new BinOpCaller ( ValueList.class.getMethod( "append", valuePair )));
                ht.put( "::",   new BinOpCaller ( ValueList.class.getMethod( "cons", valuePair )));
		ht.put( "exp",  new UnaryOpCaller ( Arith.class.getMethod( "exp", value )));
		ht.put( "sqrt", new UnaryOpCaller ( Arith.class.getMethod( "sqrt", value )));
		ht.put( "log",  new UnaryOpCaller ( Arith.class.getMethod( "log", value )));
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	    return ht;
        }
    }

    /**
     * Wraps a static Math method that takes and returns a double. The argument must be an instance
     * of ValueReal.
     */
    public static class MathCaller extends ValueFun
    {
	private static final Type myType = new Type ( ValueReal.TYPE, ValueReal.TYPE );
	public MathCaller ( Method method )
	{ type = myType; this.method = method; }
	Method method;
	public Value apply ( Value arg, Context ignored ) throws EvalException
        {
	    if (!(arg instanceof ValueReal))
		throw new EvalException( "("+toTypedString()+") cannot be applied to "+arg.toTypedString());
	    try
	    {
		// The Double[] is passed as the whole argument array, so the method receives one double.
		// The boxed Double result is unwrapped into a new ValueReal.
		return new ValueReal(
		((Double)method.invoke( null, new Double[] { new Double(((ValueReal) arg).getRePart()) } )).doubleValue()
		);
	    }
	    catch (Exception e)
	    {
		throw new EvalException( e.toString() );
            }
        }
    }

    /**
     * Calls a static method with the two tuple elements as its two arguments. It serves the
     * operator entries registered in makeSpecials.
     */
    public static class BinOpCaller extends ValueFun
    {
	private static final Type myType = new Type ( new ValueTuple.Type( new rich.miffs.value.Type[] { Type.FREE, Type.FREE } ), Type.FREE );
	public BinOpCaller ( Method method ) throws EvalException
	{ type = myType; this.method = method; }
	Method method;
	public Value apply ( Value arg, Context ignored ) throws EvalException
        {
	    if (!(arg instanceof ValueTuple  && ((ValueTuple)arg).vals.length == 2))
		throw new EvalException( "("+toTypedString()+") cannot be applied to "+arg.toTypedString());
	    try
	    {
		// The vals array becomes the argument array as it is, so its length of 2 must match the
		// two-parameter methods looked up with valuePair.
		return (Value)( method.invoke( null,
            ((ValueTuple)arg).vals ));
	    }
	    catch (InvocationTargetException e)
	    {
		// Exceptions thrown inside the invoked method are unwrapped so that the EvalException
		// carries the original cause.
		throw new EvalException( e.getCause() );
	    }
	    catch (Exception e)
	    {
		throw new EvalException( e );
            }
        }
    }

    /**
     * Reads the named file through the Miffs singleton and evaluates its contents. Any failure,
     * whether in reading or evaluating, becomes an EvalException.
     */
    public static class Use extends ValueFun
    {
	public Use() { super(); type = new Type( ValueString.TYPE, Type.FREE ); }
	public Value apply ( Value v, Context c ) throws EvalException
        {
            forceArgSubType(this, v);
            try
            {
                final String in_text = ((ValueString) v).getStringValue();
                final Miffs miffs = Miffs.getInstance();
                final Reader sr = miffs.getFile( in_text );
                return miffs.eval( sr );
            }
            catch (Exception e)
            {
                throw new EvalException( e );
            }
        }
    }

    public static class Die extends ValueFun
    {
	public Die() { super(); type = new Type( ValueTuple.UNIT.type, Type.FREE ); }
	public Value apply ( Value v, Context ignored ) throws EvalException
        {
	    // Ends the JVM with status 0. The return below is never reached at run time, but the
	    // method needs it to compile.
	    System.exit(0);
	    return ValueBoolean.FALSE;
        }
    }

    public static class Abort extends ValueFun
    {
	public Abort() { super(); type = new Type( ValueString.TYPE, ValueTuple.UNIT.type ); }
	public Value apply ( Value v, Context ignored ) throws EvalException
        {
            forceArgSubType(this, v);
	    // Never returns normally: the string argument becomes the message of a UserException
	    // labelled "Abort".
	    throw new UserException ( "Abort", ((ValueString) v).getStringValue() );
	}
    }

    public static class Elapsed extends ValueFun
    {
	public Elapsed() { super(); type = new Type( ValueString.TYPE, Type.FREE ); }
	public Value apply ( Value v, Context ignored ) throws EvalException
        {
	    // Subtraction binds before string concatenation here, so the elapsed milliseconds are
	    // computed first and then "ms since start" is appended. The argument is ignored.
	    final String ret = System.currentTimeMillis() - Miffs.getInstance().getStartTimeMillis()+"ms since start";
	    System.out.println( ret );
	    return new ValueString( ret );
	}
    }

/**
 * Lists every binding the context adds to the map, sorted by name through the TreeMap, one "val
 * name = typed value" line each.
 */
protected static class Vals extends ValueFun
    {
	public Vals() { super(); type = new Type( ValueTuple.UNIT.type, ValueString.TYPE ); }
	public Value apply ( Value arg, Context ctx ) throws EvalException
        {
            forceArgSubType( this, arg );
            final SortedMap sm = new TreeMap();
            ctx.addAllToMap( sm );
            final StringBuffer acc = new StringBuffer ( "Defined values:\n" );
            final Iterator it = sm.entrySet().iterator();
            while ( it.hasNext() )
            {
                final java.util.Map.Entry ent = (java.util.Map.Entry) it.next();
                final String lab = (String) ent.getKey();
                acc.append( "val " ).append( lab );
                // Names shorter than ten characters are padded up to ten columns. For "x" that is
                // 9 spaces, so the "=" signs line up. Names of ten or more characters get no
                // padding.
                if ( lab.length() < arrayOfSpaces.length )
                    acc.append( arrayOfSpaces, 0, arrayOfSpaces.length - lab.length() );
                acc.append( " = " );
                acc.append( ((Value)ent.getValue()).toTypedString() );
                acc.append( '\n' );
            }
            return new ValueString( acc.toString() );
        }
        private static char[] arrayOfSpaces = new char[10];
	static {  Arrays.fill( arrayOfSpaces, ' ' ); }
    }

    public static class Coerce extends ValueFun
    {
	public Coerce() { super(); type = new Type( new ValueTuple.Type( new rich.miffs.value.Type[] { Scalar.TYPE, Unit.TYPE } ), Scalar.TYPE ); }
        public Value apply ( Value v, Context c ) throws EvalException
        {
            final Value[] args = ((ValueTuple)v).vals;
            // Expects a (scalar, unit) tuple and returns the scalar expressed in that unit through
            // Scalar.in. No forceArgSubType check is made first.
            return ((Scalar) args[0]).in((Unit) args[1]);
        }
    }

    public static class Eval extends ValueFun
    {
	public Eval() { super(); type = new Type( ValueString.TYPE, Type.FREE ); }
        public Value apply ( Value v, Context c ) throws EvalException
        {
            forceArgSubType(this, v);
            final String in = ((ValueString) v).getStringValue();
            try
            {
                // The string is evaluated as source through the Miffs singleton, and any exception
                // is flattened to its text.
                return Miffs.getInstance().eval( new StringReader( in ));
            }
            catch (Exception e)
            {
                throw new EvalException( e.toString() );
            }
        }
    }

    /**
     * Like MathCaller, but the Math method is looked up by name on every call. An unknown name
     * therefore fails only at apply time, as an EvalException.
     */
    public static class MathFun extends ValueFun
    {
        String name;
	public MathFun ( String name )
	{
	    super();
            this.name = name;
	    type = new Type( ValueReal.TYPE, ValueReal.TYPE );
	}
        public Value apply ( Value v, Context ignored ) throws EvalException
        {
            forceArgSubType( this, v );
            final Double in = new Double( ((ValueReal) v).getRePart() );
            try
            {
		return new ValueReal(
            ((Double)( Math.class.getMethod( name, new Class[] { double.class } ).invoke( null, new Object[] { in } ))).doubleValue()
		);
            }
            catch (Exception e)
            {
                throw new EvalException( e.toString() );
            }
        }
    }

    /**
     * A user-defined function made of parallel arrays of clauses, each a Pattern and a body
     * expression. It is curried: each apply supplies one argument, matched against the Pattern's
     * ats entry at that position.
     */
    public static class DynamicFun extends ValueFun
    {
	public DynamicFun ( String name, Pattern[] pats, ExpTok[] contextDependentExps, Context c ) throws EvalException
	{
	    super();
	    this.patOffset = 0;
	    this.args = new Value[0];
            this.name = name;
	    this.pats = pats;
	    this.exps = new ExpTok[ contextDependentExps.length ];
	    if ( pats.length != exps.length )
		throw new IllegalArgumentException( "Different number of patterns and function bodies" );
	    // Each body is copied against its own child context. That context binds the function's
	    // name to this object, so the body can call itself, and declares the pattern's labels as
	    // formal arguments.
	    for ( int i = 0; i < this.exps.length; i++ )
	    {
		final Context child = c.makeChild();
                if ( name != null )
                    child.putVal( name, this );
		child.addFormalArgSet( pats[i].labels );
		this.exps[i] = (ExpTok) contextDependentExps[i].getContextlessCopy( child );
	    }
	    type = Type.FREE_FUN;
	}
	public DynamicFun ( Pattern[] pats, ExpTok[] exps, Context c ) throws EvalException
	{ this ( null, pats, exps, c ); }
	/**
	 * Used for partial applications. It shares the clause arrays and carries the arguments
	 * collected so far and the index of the first clause still to try.
	 */
	private DynamicFun ( Pattern[] pats, ExpTok[] exps, Value args[], int patNumToStartAt )
	{
	    this.name = null;
	    this.pats = pats;
	    this.exps = exps;
	    this.args = args;
	    this.patOffset = patNumToStartAt;
	    type = Type.FREE_FUN;
	}
	public Value apply ( Value v, Context ignored ) throws EvalException
	{
	    for ( int i = patOffset; i < pats.length; i++ )
	    {
		try
		{
		    // A trial bind with a null context tests whether this clause accepts v at the current
		    // position. A BindException skips to the next clause.
		    pats[i].ats[args.length].bind(v, null);
		    // If v fills the clause's last position, all collected arguments and v are bound into
		    // a fresh Context and the body is evaluated. The caller's context is never consulted.
		    // A failed bind of an earlier argument here also skips the clause.
		    if ( pats[ i ].ats.length == args.length + 1 )
		    {
			final Context c = new Context ();
			for ( int j = 0; j < args.length; j++ )
			    pats[ i ].ats[j].bind( args[j], c );
			pats[ i ].ats[args.length].bind(v, c);
			return exps[ i ].eval( c );
		    }
		    else
		    {
			final Value[] newargs = new Value[ args.length + 1 ];
			System.arraycopy(  args, 0,  newargs, 0,  args.length  );
			newargs[ args.length ] = v;
			// Otherwise a partial function is returned that starts from clause i, so earlier
			// clauses are not retried. For clauses "0 y" and "x y", applying 5 fails clause 0 and
			// returns a partial at clause 1 holding [5]. Applying that to 3 binds x=5 and y=3.
			return new DynamicFun ( this.pats, this.exps, newargs, i );
		    }
		}
		catch (BindException e)
		{}
	    }
	    // Reached only when no clause from patOffset onward accepts the argument.
	    throw new EvalException( "Unable to match any pattern in function." );
	}
	final String name;
	final Pattern[] pats;
	final ExpTok[] exps;
	final Value[] args;
	final int patOffset;
    }

    public static class UnaryOpCaller extends ValueFun
    {
	private static final Type myType = new Type ( Type.FREE, Type.FREE );
	public UnaryOpCaller ( Method method ) throws EvalException
	{ type = myType; this.method = method; }
	Method method;
	public Value apply ( Value arg, Context ignored ) throws EvalException
        {
	    try
	    {
		// The argument is passed to the static method unchecked, matching the FREE -> FREE type.
		// Errors keep only the text of the cause.
		return (Value)( method.invoke( null, new Value[] { arg } ));
	    }
	    catch (InvocationTargetException e)
	    {
		throw new EvalException( e.getCause().toString() );
	    }
	    catch (Exception e)
	    {
		throw new EvalException( e.toString() );
            }
        }
    }

}
