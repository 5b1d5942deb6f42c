package rich.miffs.value;

import rich.miffs.Arith;
import rich.miffs.EvalException;
import rich.miffs.Miffs;

/**
 * A complex number re + im*i. Operands of another kind raise ClassCastException, which
 * Arith reports as an EvalException.
 */
public class ValueComplex extends Value
	implements Addable, Minusable, Negatable, Timesable {

	public static final Type TYPE = new Type();
	public static class Type extends rich.miffs.value.Type {
		public String toString() {
			return "complex";
		}
	}

	private final double re;
	private final double im;

	/**
	 * Package-private; outside this package use makeNumber, so a zero imaginary part gives a real.
	 */
	ValueComplex(double re, double im) {
		this.re = re;
		this.im = im;
		type = TYPE;
	}

	/**
	 * A real when im is 0, else a complex number.
	 */
	public static Value makeNumber(double re, double im) {
		if (im == 0)
			return new ValueReal(re);
		return new ValueComplex(re, im);
	}

	public double getRePart() {
		return re;
	}

	public double getImPart() {
		return im;
	}

	public Value add(Value b) throws EvalException {
		// Int and real extend ValueComplex, so int + complex passes this cast.
		ValueComplex c = (ValueComplex)b;
		return makeNumber(re + c.re, im + c.im);
	}

	public Value minus(Value b) throws EvalException {
		ValueComplex c = (ValueComplex)b;
		return makeNumber(re - c.re, im - c.im);
	}

	public Value negate() throws EvalException {
		return makeNumber(-re, -im);
	}

	/**
	 * A number times a unit or a quantity scales it.
	 */
	public Value times(Value b) throws EvalException {
		// Swapped so the unit or quantity does the scaling.
		if (b instanceof Unit || b instanceof Scalar)
			return ((Timesable)b).times(this);
		ValueComplex c = (ValueComplex)b;
		return makeNumber(re * c.re - im * c.im, re * c.im + im * c.re);
	}

	/**
	 * ((ac+bd) + (bc-ad)i)/(c^2+d^2); a number over a unit or a quantity is the number
	 * times its inverse.
	 */
	public Value divide(Value b) throws EvalException {
		if (b instanceof Unit || b instanceof Scalar)
			return ((Timesable)((Timesable)b).power(new ValueInt(-1))).times(this);
		ValueComplex c = (ValueComplex)b;
		// Plain division keeps 1 / 0 at Infinity; the general formula would give NaN, since d is
		// 0.
		if (im == 0 && c.im == 0)
			return new ValueReal(re / c.re);
		double d = c.re * c.re + c.im * c.im;
		// (1+2i)/(3+4i): d = 25, so re = (3+8)/25 = 0.44, im = (6-4)/25 = 0.08.
		return makeNumber((re * c.re + im * c.im) / d, (im * c.re - re * c.im) / d);
	}

	/**
	 * exp(b * log(this)).
	 */
	public Value power(Value b) throws EvalException {
		return Arith.exp(((Timesable)(ValueComplex)b).times(Arith.log(this)));
	}

	/**
	 * Numeric equality, so a real equals the int of the same value.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ValueComplex))
			return false;
		ValueComplex c = (ValueComplex)o;
		// Compares the doubles, so int 3 and real 3.0 are equal.
		return re == c.re && im == c.im;
	}

	public String toString() {
		return Miffs.doubleToString(re) + " + " + Miffs.doubleToString(im) + "*i";
	}
}
