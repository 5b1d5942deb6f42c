package rich.miffs.value;

/**
 * Type of a value. A type accepts the types of its own class and of its subclasses, so
 * int is accepted where real or complex is wanted.
 */
public class Type {

	/**
	 * The mark printed for a type that accepts every type.
	 */
	public static final String ALPHA_ST = "\u03b1";

	/**
	 * Accepts every type.
	 */
	public static final Type FREE = new Type() {
		public boolean isSubType(Type t) {
			return true;
		}
		public String toString() {
			return ALPHA_ST;
		}
	};

	/**
	 * True when a value of type t is accepted where this type is wanted.
	 */
	public boolean isSubType(Type t) {
		// Uses the class tree: complex accepts int, since ValueInt.Type extends ValueReal.Type
		// extends ValueComplex.Type, but int does not accept real.
		return getClass().isInstance(t);
	}

	/**
	 * True when this type needs brackets inside another type's name.
	 */
	public boolean requiresBrackets() {
		return false;
	}

	/**
	 * Name of t, in brackets where it needs them.
	 */
	static String nested(Type t) {
		// Brackets are added only where requiresBrackets says so.
		return t.requiresBrackets() ? "(" + t + ")" : t.toString();
	}
}
