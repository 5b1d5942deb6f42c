/*
 * Checked base exception for interpreter errors, built from a message, a cause, or both.
 */
package rich.miffs;

public class MiffsException extends Exception {

	public MiffsException(String s) { super(s); }

	public MiffsException(Throwable t) { super(t); }

	public MiffsException(String message, Exception e) {
		super(message, e);
	}

}
