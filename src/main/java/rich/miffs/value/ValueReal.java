/*
 * Gives real numbers as complex values with a zero imaginary part, so complex arithmetic applies
 * unchanged, and adds ordering by the real part.
 */
package rich.miffs.value;

import rich.miffs.Miffs;

/**
 * A real number: a complex number with no imaginary part.
 */
public class ValueReal extends ValueComplex implements Comparable {

	public static final Type TYPE = new Type();
	public static class Type extends ValueComplex.Type {
		public String toString() {
			return "real";
		}
	}

	public ValueReal(double d) {
		super(d, 0);
		type = TYPE;
	}

	public int compareTo(Object o) {
		// Only the real part is ordered; ValueInt uses this when its other operand is not an int.
		double a = getRePart(), b = ((ValueReal)o).getRePart();
		return a < b ? -1 : (a > b ? 1 : 0);
	}

	public String toString() {
		return Miffs.doubleToString(getRePart());
	}
}
