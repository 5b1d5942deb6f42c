/*
 * Raised when evaluation fails; catching it also catches BindException.
 */
package rich.miffs;

public class EvalException extends MiffsException {
	public EvalException(String s) {
		super(s);
	}

	public EvalException(Throwable cause) {
		super(cause);
	}

	public EvalException(String message, ParseException cause) {
		super(message, cause);
	}
}
