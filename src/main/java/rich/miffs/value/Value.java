package rich.miffs.value;

/**
 * Base of every value of the language.
 */
public abstract class Value {

	/**
	 * Set by each value's constructor; subclasses set it after super() to override the parent's
	 * type.
	 */
	public Type type;

	/**
	 * The value followed by its type, as in "17 : int".
	 */
	public String toTypedString() {
		return this + " : " + type;
	}
}
