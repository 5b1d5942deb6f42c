/*
 * Pairs a number with a Unit and does its arithmetic. Add, subtract and compare first convert the
 * other operand into this scalar's unit through in. Multiply, divide and power combine the units,
 * and the result becomes a plain real once the dimensions cancel.
 */
package rich.miffs.value;

import rich.miffs.EvalException;
import rich.miffs.Miffs;

/**
 * A quantity: a number in a unit. Quantities add, subtract and compare only within one
 * dimension; a result with no dimension left is a real.
 */
public class Scalar extends Value
	implements Addable, Minusable, Negatable, Timesable, Comparable {

	public static final Type TYPE = new Type();
	public static class Type extends rich.miffs.value.Type {
		public String toString() {
			return "scalar";
		}
	}

	private final double value;
	private final Unit unit;

	private Scalar(double value, Unit unit) {
		this.value = value;
		this.unit = unit;
		type = TYPE;
	}

	public static Scalar makeScalar(double value, Unit unit) {
		return new Scalar(value, unit);
	}

	/**
	 * value in u, where u is a unit or a real.
	 */
	private static Value make(double value, Value u) {
		// A dimensionless unit product arrives as a ValueReal holding the combined factor, which
		// is folded into the number: 3 km / 1 m gives 3 * 1000 = 3000.
		if (u instanceof Unit)
			return new Scalar(value, (Unit)u);
		return new ValueReal(value * ((ValueReal)u).getRePart());
	}

	/**
	 * The same quantity in another unit of the same dimension.
	 */
	public Scalar in(Unit u) throws EvalException {
		if (!unit.hasDimensionOf(u))
			throw new EvalException("Cannot convert " + toTypedString() + " to " + u);
		// Conversion goes through base units: 2 km (factor 1000) into m (factor 1) is 2 * 1000 / 1
		// = 2000 m.
		return new Scalar(value * unit.factor / u.factor, u);
	}

	/**
	 * The result is in this scalar's unit, so 1 km + 500 m gives 1.5 km.
	 */
	private double valueHere(Value b) throws EvalException {
		return ((Scalar)b).in(unit).value;
	}

	public Value add(Value b) throws EvalException {
		return new Scalar(value + valueHere(b), unit);
	}

	public Value minus(Value b) throws EvalException {
		return new Scalar(value - valueHere(b), unit);
	}

	public Value negate() throws EvalException {
		return new Scalar(-value, unit);
	}

	public Value times(Value b) throws EvalException {
		if (b instanceof Scalar)
			return make(value * ((Scalar)b).value, unit.times(((Scalar)b).unit));
		if (b instanceof Unit)
			return make(value, unit.times(b));
		return new Scalar(value * ((ValueReal)b).getRePart(), unit);
	}

	public Value divide(Value b) throws EvalException {
		if (b instanceof Scalar)
			return make(value / ((Scalar)b).value, unit.divide(((Scalar)b).unit));
		if (b instanceof Unit)
			return make(value, unit.divide(b));
		return new Scalar(value / ((ValueReal)b).getRePart(), unit);
	}

	public Value power(Value b) throws EvalException {
		return make(Math.pow(value, ((ValueInt)b).getIntValue()), unit.power(b));
	}

	public int compareTo(Object o) {
		try {
			// compareTo cannot throw a checked exception, so a dimension mismatch is rethrown as
			// IllegalArgumentException.
			double b = valueHere((Value)o);
			return value < b ? -1 : (value > b ? 1 : 0);
		}
		catch (EvalException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public boolean equals(Object o) {
		// Amounts are compared in base units, so 1 km equals 1000 m.
		return o instanceof Scalar && unit.hasDimensionOf(((Scalar)o).unit)
			&& value * unit.factor == ((Scalar)o).value * ((Scalar)o).unit.factor;
	}

	public String toString() {
		// An unnamed unit, such as one made by combining, has its factor folded into the number
		// and is printed as base units.
		if (unit.name != null)
			return Miffs.doubleToString(value) + " " + unit;
		return Miffs.doubleToString(value * unit.factor) + " " + unit.dimensions();
	}
}
