/*
 * Checked exception for syntax errors; expecting builds one that names the awaited item and the
 * iterator's current location.
 */
package rich.miffs;

public class ParseException extends MiffsException {

	public ParseException(String s) { super(s); }

	public ParseException(String message, Exception e) {
		super(message, e);
	}

	public static ParseException expecting(String expecting, TokenIterator in) {
		return new ParseException("Expecting "+expecting+" at "
			+ in.getCurrentLocationString());
	}

}
