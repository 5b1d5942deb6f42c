package rich.miffs.value;

import rich.miffs.EvalException;

/**
 * A value with a binary add.
 */
public interface Addable {
	/**
	 * The implementations shown cast b, so an unaccepted kind throws ClassCastException.
	 */
	public Value add(Value b) throws EvalException;
}
