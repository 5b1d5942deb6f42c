/*
 * Supplies the language's bool values as two shared instances, so callers map a Java boolean
 * through getValueBooleanFor and can compare results by identity.
 */
package rich.miffs.value;

/**
 * The two truth values; there is one object for each.
 */
public class ValueBoolean extends Value {

	public static final Type TYPE = new Type();
	public static class Type extends rich.miffs.value.Type {
		public String toString() {
			return "bool";
		}
	}

	public static final ValueBoolean TRUE = new ValueBoolean(true);
	public static final ValueBoolean FALSE = new ValueBoolean(false);

	private final boolean value;

	/**
	 * Because the constructor is private, TRUE and FALSE stay the only instances.
	 */
	private ValueBoolean(boolean value) {
		this.value = value;
		type = TYPE;
	}

	public static ValueBoolean getValueBooleanFor(boolean b) {
		return b ? TRUE : FALSE;
	}

	public boolean getBooleanValue() {
		return value;
	}

	public String toString() {
		return value ? "true" : "false";
	}
}
