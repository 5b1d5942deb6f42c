package rich.miffs;

/**
 * Raised by a program itself, as abort does.
 */
public class UserException extends EvalException {
	/**
	 * Name "f" with message "oops" gives "f: oops".
	 */
	public UserException(String name, String message) {
		super(name + ": " + message);
	}
}
