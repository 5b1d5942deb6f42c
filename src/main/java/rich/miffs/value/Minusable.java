package rich.miffs.value;

import rich.miffs.EvalException;

/**
 * A value with a binary minus.
 */
public interface Minusable {
	/**
	 * The implementations shown cast b, so an unaccepted kind throws ClassCastException.
	 */
	public Value minus(Value b) throws EvalException;
}
