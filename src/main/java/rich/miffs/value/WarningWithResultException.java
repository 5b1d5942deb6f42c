package rich.miffs.value;

/**
 * Carries the answer of a comparison together with a warning about it.
 */
public class WarningWithResultException extends RuntimeException {

	private final int result;

	/**
	 * Unchecked, so a caller can catch it for the warning and still read the comparison result.
	 */
	public WarningWithResultException(int result, String warning) {
		super(warning);
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}
