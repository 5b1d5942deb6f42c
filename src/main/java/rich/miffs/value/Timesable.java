package rich.miffs.value;

import rich.miffs.EvalException;

/**
 * A value that can be multiplied, divided and raised to a power.
 */
public interface Timesable {
	/**
	 * Timesable is the shared interface for the three multiplicative operations.
	 */
	public Value times(Value b) throws EvalException;
	public Value divide(Value b) throws EvalException;
	public Value power(Value b) throws EvalException;
}
