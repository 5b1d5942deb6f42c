package rich.miffs.value;

import rich.miffs.EvalException;

/**
 * A value with a binary modulo.
 */
public interface Moduloable {
	/**
	 * The shown int version hands the work to Arith.modInt.
	 */
	public Value modulo(Value b) throws EvalException;
}
