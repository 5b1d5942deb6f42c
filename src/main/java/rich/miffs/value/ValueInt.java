/*
 * Adds exact integer arithmetic on top of ValueReal. Int-with-int operations go through
 * BigInteger, and the BigInteger constructor stores the compact int form whenever the result fits.
 * Any other operand falls back to the real or complex behaviour inherited from ValueReal and
 * ValueComplex.
 */
package rich.miffs.value;

import java.math.BigInteger;

import rich.miffs.Arith;
import rich.miffs.EvalException;

/**
 * An exact integer; it grows into a BigInteger when it leaves the int range.
 */
public class ValueInt extends ValueReal implements Moduloable {

	public static final Type TYPE = new Type();
	public static class Type extends ValueReal.Type {
		public String toString() {
			return "int";
		}
	}

	private final int intValue;

	/**
	 * Null while the value fits in an int.
	 */
	private final BigInteger bigValue;

	public ValueInt(int i) {
		super(i);
		intValue = i;
		bigValue = null;
		type = TYPE;
	}

	public ValueInt(BigInteger b) {
		// The inherited real part is the nearest double, and the inherited real and complex
		// arithmetic uses it.
		super(b.doubleValue());
		// A bitLength below 32 means the value fits a signed int: 2^31 - 1 has bitLength 31, while
		// 2^31 has 32.
		if (b.bitLength() < 32) {
			intValue = b.intValue();
			bigValue = null;
		}
		else {
			// Clamped, so the sign survives in getIntValue.
			intValue = b.signum() > 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
			bigValue = b;
		}
		type = TYPE;
	}

	/**
	 * True only outside the int range.
	 */
	public boolean isBig() {
		return bigValue != null;
	}

	public int getIntValue() {
		return intValue;
	}

	public BigInteger getBigIntegerValue() {
		return bigValue != null ? bigValue : BigInteger.valueOf(intValue);
	}

	private static BigInteger big(Value b) {
		return ((ValueInt)b).getBigIntegerValue();
	}

	public Value add(Value b) throws EvalException {
		// Adding two ints cannot overflow: Integer.MAX_VALUE + 1 becomes a big value, 2147483648.
		return b instanceof ValueInt ? new ValueInt(getBigIntegerValue().add(big(b))) : super.add(b);
	}

	public Value minus(Value b) throws EvalException {
		return b instanceof ValueInt ? new ValueInt(getBigIntegerValue().subtract(big(b))) : super.minus(b);
	}

	public Value times(Value b) throws EvalException {
		return b instanceof ValueInt ? new ValueInt(getBigIntegerValue().multiply(big(b))) : super.times(b);
	}

	public Value negate() throws EvalException {
		return new ValueInt(getBigIntegerValue().negate());
	}

	/**
	 * Exact for a non-negative int exponent.
	 */
	public Value power(Value b) throws EvalException {
		// A negative or big exponent takes the inherited exp-and-log power instead of exact
		// BigInteger.pow.
		if (b instanceof ValueInt && !((ValueInt)b).isBig() && ((ValueInt)b).intValue >= 0)
			return new ValueInt(getBigIntegerValue().pow(((ValueInt)b).intValue));
		return super.power(b);
	}

	public Value modulo(Value b) throws EvalException {
		return Arith.modInt(this, b);
	}

	public int compareTo(Object o) {
		// Two ints compare exactly, so big values escape the rounding of their stored doubles.
		return o instanceof ValueInt ? getBigIntegerValue().compareTo(big((Value)o)) : super.compareTo(o);
	}

	public boolean equals(Object o) {
		return o instanceof ValueInt ? getBigIntegerValue().equals(big((Value)o)) : super.equals(o);
	}

	public String toString() {
		return isBig() ? bigValue.toString() : Integer.toString(intValue);
	}
}
