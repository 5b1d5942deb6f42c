/*
 * Signals that a value does not fit a pattern's shape or constant.
 */
package rich.miffs;

public class BindException extends EvalException {

	/**
	 * Creates a <code>BindException</code>.
	 */
	public BindException(String s) {
		super(s);
	}
}
