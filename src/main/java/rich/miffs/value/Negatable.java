package rich.miffs.value;

import rich.miffs.EvalException;

/**
 * A value with a unary minus.
 */
public interface Negatable {
	/**
	 * Unary, so there is no operand to check.
	 */
	public Value negate() throws EvalException;
}
