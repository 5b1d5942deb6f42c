/*
 * Binary arithmetic and logic for the expression evaluator. Each operator subclass receives one
 * two-element tuple, the form ApplyTok_List.makeInfix builds from an infix expression's left and
 * right sides. apply unpacks that tuple and hands both elements to internalApply, which casts the
 * left operand to the capability interface the operator needs and lets it compute the result. A
 * failed cast becomes an EvalException naming the operator, so type mismatches surface as
 * evaluation errors. The static helpers are standalone routines for integer division and modulo,
 * boolean or and and, and complex modulus, argument, log, exp and sqrt, keeping results real where
 * the input allows.
 */
package rich.miffs;

import rich.miffs.value.Addable;
import rich.miffs.value.Moduloable;
import rich.miffs.value.Timesable;
import rich.miffs.value.Value;
import rich.miffs.value.ValueBoolean;
import rich.miffs.value.ValueComplex;
import rich.miffs.value.ValueFun;
import rich.miffs.value.ValueInt;
import rich.miffs.value.ValueReal;
import rich.miffs.value.ValueTuple;

/** Functions for +, ^, %, * and / and arithmetic helpers **/
public abstract class Arith extends ValueFun {

    /**
     * Operator symbol, used only to build error messages.
     */
    String name;
    
    /**
     * Private, so only the nested operator classes below can extend Arith; each is marked as a
     * free function type.
     */
    private Arith(String name) {
        this.name=name;
        type=Type.FREE_FUN;
    }

    /**
     * Subclasses cast the left operand without checking; a ClassCastException raised here is
     * caught by apply and reported as a type error.
     */
    abstract Value internalApply(Value a, Value b) throws EvalException;
    
    /** Apply the method by extracting arguments and then calling internalApply */
    public Value apply(Value v, Context context) throws EvalException {
        // Any other argument shape, such as a lone value or a three-element tuple, falls through
        // to the error below.
        if (v instanceof ValueTuple &&
            ((ValueTuple) v).vals.length==2) {
            Value a = ((ValueTuple) v).vals[0];
            Value b = ((ValueTuple) v).vals[1];
            try {
                // Only ClassCastException is translated; an EvalException thrown by the operand's
                // own add, times or similar passes through unchanged.
                return internalApply(a,b);
            } catch (ClassCastException e) {
                throw new EvalException("Cannot apply "+name+"("+ 
                            Type.ALPHA_ST+", "+Type.ALPHA_ST+") to "+
                            v.toTypedString()+" (types do not permit it)");
            }
		}
        throw new EvalException("Cannot apply "+name+"("+ Type.ALPHA_ST+
                ", "+Type.ALPHA_ST+") to "+v.toTypedString());
    }

    /** Integer division of two values */
    public static Value divInt(Value a, Value b) 
        throws EvalException {
        if (a instanceof ValueInt &&
            b instanceof ValueInt) {
            ValueInt aa=(ValueInt) a;
            ValueInt bb=(ValueInt) b;
            // If either operand is stored as a big integer, both go through BigInteger; otherwise
            // the primitive path is used. On either path -7 div 2 gives -3.
            if (aa.isBig() || bb.isBig()) 
                return new ValueInt(
                    aa.getBigIntegerValue().divide
                    (bb.getBigIntegerValue()));
            return new ValueInt
                (aa.getIntValue() / bb.getIntValue());
        }
        throw new EvalException("Cannot apply div(int,int) to ("+
                a.type+","+b.type+")");
    }

    /** Or of two values */
    public static Value or(Value a, Value b) 
        throws EvalException {
        if (a instanceof ValueBoolean &&
            b instanceof ValueBoolean) {
            ValueBoolean aa=(ValueBoolean) a;
            ValueBoolean bb=(ValueBoolean) b;
            // Both operands arrive already evaluated, so there is no short-circuiting; the result
            // is always one of the shared TRUE or FALSE constants.
            return aa.getBooleanValue() || bb.getBooleanValue() ? 
                ValueBoolean.TRUE : ValueBoolean.FALSE;
        }
        throw new EvalException("Cannot apply |(bool,bool) to ("+
                a.type+","+b.type+")");
    }

    /** And of two values */
    public static Value and(Value a, Value b) 
        throws EvalException {
        if (a instanceof ValueBoolean &&
            b instanceof ValueBoolean) {
            ValueBoolean aa=(ValueBoolean) a;
            ValueBoolean bb=(ValueBoolean) b;
            // As with or, both sides are already evaluated, and a non-boolean on either side is an
            // error.
            return aa.getBooleanValue() && bb.getBooleanValue() ? 
                ValueBoolean.TRUE : ValueBoolean.FALSE;
        }
        throw new EvalException("Cannot apply &(bool,bool) to ("+
                a.type+","+b.type+")");
    }

    /** Modulus of a complex value */
    public static double mod(ValueComplex a) {
        double re=a.getRePart();
        double im=a.getImPart();
        // Euclidean length of the number in the complex plane: 3+4i gives 5.
        return Math.sqrt(re*re+im*im);
    }

    /** Argument of a complex value */
    public static double arg(ValueComplex a) {
        double re=a.getRePart();
        double im=a.getImPart();
        // atan only covers (-pi/2, pi/2), so the quadrant fixes below map the result into [0,
        // 2pi). For -1+i, atan(-1) is -pi/4 and adding pi gives 3pi/4. For 1-i, -pi/4 plus 2pi
        // gives 7pi/4. When re is 0 the division yields an infinity and atan gives plus or minus
        // pi/2, so -i maps to 3pi/2.
        double theta=Math.atan(im/re);
        if (re>=0) {
            if (im>=0)
                return theta;
            else
                return theta+2*Math.PI;
        } else
            return theta+Math.PI;
    }

    /** Log of a value (gives a complex result) */
    public static Value log(Value a) throws EvalException {
        if (! (a instanceof ValueComplex) )
            throw new EvalException("Cannot apply log(complex) to ("+
                    a.type+")");
        if (a instanceof ValueReal && ((ValueReal)a).getRePart()>=0)
            // Special shortcut - stay with ValueReal
            return new ValueReal(Math.log(((ValueReal)a).getRePart()));
        // Negative reals skip the shortcut and take this complex route: -1 has modulus 1 and
        // argument pi, giving 0 + pi i. A real zero takes the shortcut and gives Math.log(0),
        // negative infinity.
        double mod=mod((ValueComplex) a);
        double arg=arg((ValueComplex) a);
        return ValueComplex.makeNumber(Math.log(mod),arg);
    }

    /** Exp of a value (gives a complex result) */
    public static Value exp(Value a) throws EvalException {
        if (! (a instanceof ValueComplex) )
            throw new EvalException("Cannot apply exp(complex) to ("+
                    a.type+")");
        if (a instanceof ValueReal)
            // Special shortcut - stay with ValueReal
            return new ValueReal(Math.exp(((ValueReal)a).getRePart()));
        // Uses e^(x+iy) = e^x(cos y + i sin y).
        double nmod=Math.exp(((ValueComplex) a).getRePart());
        double narg=((ValueComplex) a).getImPart();
        double cosarg=Math.cos(narg);
        // Clears the rounding residue of cos and sin near their zeros. As a result, exp of i*pi
        // comes out as exactly -1 with a zero imaginary part instead of a tiny nonzero one.
        if (Math.abs(cosarg)<3e-16)
            cosarg=0;   // Round small values to zero.
        double sinarg=Math.sin(narg);
        if (Math.abs(sinarg)<3e-16)
            sinarg=0;   // Round small values to zero.
        return ValueComplex.makeNumber(nmod*cosarg,nmod*sinarg);
    }

    /** Sqrt of a value (gives a complex result) 
     * we try to calculate these as ValueReal's if possible */
    public static Value sqrt(Value a) throws EvalException {
        if (! (a instanceof ValueComplex) )
            throw new EvalException("Cannot apply sqrt(complex) to ("+
                    a.type+")");
        // Only nonnegative reals stay real; -4 and genuinely complex inputs go through power with
        // exponent 0.5, so their result depends on that power implementation.
        if (a instanceof ValueReal && 
            ((ValueReal)a).getRePart()>=0) 
            return new ValueReal(Math.sqrt(((ValueReal)a).getRePart()));
        return ((ValueComplex) a).power(new ValueReal(0.5));
    }

    /** Integer modulo of two values */
    public static Value modInt(Value a, Value b) 
        throws EvalException {
        if (a instanceof ValueInt &&
            b instanceof ValueInt) {
            ValueInt aa=(ValueInt) a;
            ValueInt bb=(ValueInt) b;
            // Both paths keep the dividend's sign, as int % does: -7 mod 3 gives -1, matching
            // div, which truncates toward zero on both paths.
            if (aa.isBig() || bb.isBig()) 
                return new ValueInt(
                    aa.getBigIntegerValue().remainder
                    (bb.getBigIntegerValue()));
            return new ValueInt
                (aa.getIntValue() % bb.getIntValue());
        }
        throw new EvalException("Cannot apply mod(int,int) to ("+
                a.type+","+b.type+")");
    }

    /** Add two values */
    public static class Add extends Arith {
        public Add() { super("+"); }
        /**
         * Add, Power, Modulo, Multiply and Divide all dispatch on the left operand. It must
         * implement Addable, Timesable or Moduloable, and that implementation decides which right
         * operands it accepts.
         */
        Value internalApply(Value a, Value b) throws EvalException {
            return ((Addable) a).add(b);
        }
    }
    
    /** Raise a value to a power */
    public static class Power extends Arith {
        public Power() { super("^"); }
        Value internalApply(Value a, Value b) throws EvalException {
            return ((Timesable) a).power(b);
        }
    }

    /** Modulo of two values */
    public static class Modulo extends Arith {
        public Modulo() { super("%"); }
        Value internalApply(Value a, Value b) throws EvalException {
            return ((Moduloable) a).modulo(b);
        }
    }
    
    /** Multiply two values */
    public static class Multiply extends Arith {
        public Multiply() { super("*"); }
        Value internalApply(Value a, Value b) throws EvalException {
            return ((Timesable) a).times(b);
        }
    }
    
    /** Divide two values */
    public static class Divide extends Arith {
        public Divide() { super("/"); }
        Value internalApply(Value a, Value b) throws EvalException {
            return ((Timesable) a).divide(b);
        }
    }
    
}
