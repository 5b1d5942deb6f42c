package rich.miffs.value;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import rich.miffs.EvalException;
import rich.miffs.Miffs;

/**
 * A unit of measure: a factor times base units raised to integer powers. A product
 * with no dimension left is a real.
 */
public class Unit extends Value implements Timesable {

	public static final Type TYPE = new Type();
	public static class Type extends rich.miffs.value.Type {
		public String toString() {
			return "unit";
		}
	}

	final double factor;

	/**
	 * Base unit name to its Integer power; no power is 0.
	 */
	final TreeMap powers;

	/**
	 * The label the unit is bound to, or null.
	 */
	final String name;

	private Unit(double factor, TreeMap powers, String name) {
		this.factor = factor;
		this.powers = powers;
		this.name = name;
		type = TYPE;
	}

	public static Unit makeBaseUnit(String name) {
		TreeMap powers = new TreeMap();
		powers.put(name, new Integer(1));
		return new Unit(1, powers, name);
	}

	/**
	 * The same unit under the label it is bound to.
	 */
	public static Unit name(Unit u, String label) {
		// The powers map is shared, not copied; nothing here changes a map once a Unit holds it.
		return new Unit(u.factor, u.powers, label);
	}

	private static Value make(double factor, TreeMap powers) {
		// No base unit left means a plain number: m / m gives 1.0.
		if (powers.isEmpty())
			return new ValueReal(factor);
		return new Unit(factor, powers, null);
	}

	/**
	 * This unit times other raised to n.
	 */
	private Value combine(Unit other, int n) {
		TreeMap acc = new TreeMap(powers);
		Iterator it = other.powers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			Integer old = (Integer)acc.get(e.getKey());
			int p = (old == null ? 0 : old.intValue()) + n * ((Integer)e.getValue()).intValue();
			// Cancelled powers are removed so hasDimensionOf, which compares maps, treats m s / s
			// as m.
			if (p == 0)
				acc.remove(e.getKey());
			else
				acc.put(e.getKey(), new Integer(p));
		}
		// With factors 1000 and 3600, km / h gives factor 1000 / 3600, about 0.2778, in m s^-1.
		return make(factor * Math.pow(other.factor, n), acc);
	}

	boolean hasDimensionOf(Unit u) {
		return powers.equals(u.powers);
	}

	public Value times(Value b) throws EvalException {
		if (b instanceof Unit)
			return combine((Unit)b, 1);
		if (b instanceof Scalar)
			return ((Scalar)b).times(this);
		return make(factor * ((ValueReal)b).getRePart(), powers);
	}

	public Value divide(Value b) throws EvalException {
		if (b instanceof Unit)
			return combine((Unit)b, -1);
		if (b instanceof Scalar)
			return Scalar.makeScalar(1, this).divide(b);
		return make(factor / ((ValueReal)b).getRePart(), powers);
	}

	public Value power(Value b) throws EvalException {
		// Starts from a factor-1 unit with no powers: m^2 gives powers m:2 and factor 1^2.
		return new Unit(1, new TreeMap(), null).combine(this, ((ValueInt)b).getIntValue());
	}

	/**
	 * The base units and their powers, as in "m s^-1".
	 */
	String dimensions() {
		StringBuffer acc = new StringBuffer();
		Iterator it = powers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			acc.append(acc.length() == 0 ? "" : " ").append(e.getKey());
			if (((Integer)e.getValue()).intValue() != 1)
				acc.append('^').append(e.getValue());
		}
		return acc.toString();
	}

	public String toString() {
		if (name != null)
			return name;
		// An unnamed unit shows its factor unless it is 1, as in "1000 m".
		return factor == 1 ? dimensions() : Miffs.doubleToString(factor) + " " + dimensions();
	}
}
