/*
 * Represents tuple values as an array of elements plus a nested Type whose element types are read
 * from those elements when the tuple is built. Addition and equality work element by element and
 * need equal lengths. The type prints as the element types joined by " * ", as in "int * int", and
 * asks for brackets only when it has more than one element.
 */
package rich.miffs.value;

import rich.miffs.EvalException;

/**
 * A tuple of values; the empty tuple is UNIT.
 */
public class ValueTuple extends Value implements Addable {

	public static final ValueTuple UNIT = new ValueTuple(new Value[0]);

	/**
	 * Elements in order; the constructor keeps the array it is given rather than copying it.
	 */
	public Value[] vals;

	public ValueTuple(Value[] vals) {
		this.vals = vals;
		rich.miffs.value.Type[] types = new rich.miffs.value.Type[vals.length];
		for (int i = 0; i < vals.length; i++)
			types[i] = vals[i].type;
		type = new Type(types);
	}

	/**
	 * Adds elementwise.
	 */
	public Value add(Value b) throws EvalException {
		Value[] other = ((ValueTuple)b).vals;
		// Only same-length tuples add, for example (1, 2) + (3, 4) gives (4, 6), while (1, 2) +
		// (1, 2, 3) throws.
		if (other.length != vals.length)
			throw new EvalException("Cannot add tuples of lengths " + vals.length
				+ " and " + other.length);
		Value[] acc = new Value[vals.length];
		for (int i = 0; i < vals.length; i++)
			acc[i] = ((Addable)vals[i]).add(other[i]);
		return new ValueTuple(acc);
	}

	public boolean equals(Object o) {
		if (!(o instanceof ValueTuple) || ((ValueTuple)o).vals.length != vals.length)
			return false;
		for (int i = 0; i < vals.length; i++)
			if (!vals[i].equals(((ValueTuple)o).vals[i]))
				return false;
		return true;
	}

	public String toString() {
		StringBuffer acc = new StringBuffer("(");
		for (int i = 0; i < vals.length; i++)
			acc.append(i == 0 ? "" : ", ").append(vals[i]);
		return acc.append(')').toString();
	}

	public static class Type extends rich.miffs.value.Type {
		final rich.miffs.value.Type[] types;

		public Type(rich.miffs.value.Type[] types) {
			this.types = types;
		}

		/**
		 * Accepts a tuple of the same length whose elements it accepts.
		 */
		public boolean isSubType(rich.miffs.value.Type t) {
			if (!(t instanceof Type) || ((Type)t).types.length != types.length)
				return false;
			for (int i = 0; i < types.length; i++)
				if (!types[i].isSubType(((Type)t).types[i]))
					return false;
			return true;
		}

		public boolean requiresBrackets() {
			// A one-element or empty tuple type prints bare inside a larger type.
			return types.length > 1;
		}

		public String toString() {
			// The empty tuple type, that of UNIT, prints as "()".
			if (types.length == 0)
				return "()";
			StringBuffer acc = new StringBuffer();
			for (int i = 0; i < types.length; i++)
				acc.append(i == 0 ? "" : " * ").append(nested(types[i]));
			return acc.toString();
		}
	}
}
