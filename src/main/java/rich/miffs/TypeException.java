package rich.miffs;

/**
 * Raised when a value has the wrong type for where it is used.
 */
public class TypeException extends EvalException {
	/**
	 * Extends EvalException, so code catching EvalException also catches this.
	 */
	public TypeException(String s) {
		super(s);
	}
}
