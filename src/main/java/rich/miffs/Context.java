/*
 * Provides a scope of named values linked to a parent scope, so lookups fall back outward through
 * the chain. Each scope creates its table only on its first putVal and can notify its own
 * listeners of each new binding. FORMAL_ARG is a marker value stored for names that will only get
 * real values later.
 */
package rich.miffs;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import rich.miffs.value.Value;
import rich.miffs.value.ValueFun;

public class Context {
	public static final Type TYPE = new Type();
	public static class Type extends rich.miffs.value.Type {
		public String toString() {
			return "context";
		}
	}

	public static final Value FORMAL_ARG = new FormalArg();
	private static final class FormalArg extends Value {
		FormalArg() {}
	}

	private Context parent;
	/**
	 * Null until the first putVal; getVal, putAll and addAllToMap all handle the null case.
	 */
	public Hashtable valTable;

	/**
	 * Grows by one copied array per added listener. makeChild does not pass listeners on, so a
	 * child scope sends no messages unless it is given its own listeners.
	 */
	private MessageListener[] listeners = null;

	public void addMessageListener(MessageListener listener) {
		if (listeners == null) {
			listeners = new MessageListener[] {listener};
		}
		else {
			MessageListener[] acc = new MessageListener[listeners.length + 1];
			System.arraycopy(listeners, 0, acc, 0, listeners.length);
			acc[listeners.length] = listener;
			listeners = acc;
		}
	}

	public void addFormalArgSet(Set s) {
		Iterator it = s.iterator();
		while (it.hasNext()) {
			this.putVal((String)it.next(), Context.FORMAL_ARG);
		}
	}

	public String toString() {
		return "cntxt";
	}

	/**
	 * Replaces any earlier value for the name in this scope only, and hides the same name in
	 * parent scopes.
	 */
	public void putVal(String name, Value val) {
		if (valTable == null)
			valTable = new Hashtable();
		valTable.put(name, val);

		if (listeners != null) {
			String message = "val " + name + " = " + val.toTypedString();
			sendMessage(message);
		}
	}

	/**
	 * Looks in this scope first, then asks the parent recursively. A name found in no scope throws
	 * EvalException.
	 */
	public Value getVal(String name) throws EvalException {
		if (valTable == null)
			if (parent == null)
				throw new EvalException("Label '" + name + "' not recognised");
			else
				return parent.getVal(name);
			else {
				Value n = (Value)valTable.get(name);
				if (n == null) {
					if (parent != null)
						return parent.getVal(name);
					else
						throw new EvalException("Label '" + name + "' not recognised");
				}
				else
					return n;
			}
	}

	public Context makeChild() {
		Context c = new Context();
		c.parent = this;
		return c;
	}

	/**
	 * Copies only cont's own table, not its parents. Each entry goes through putVal, so this
	 * scope's listeners hear about every copied name.
	 */
	public void putAll(Context cont) {
		if (cont.valTable == null)
			return;
		Iterator it = cont.valTable.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			this.putVal((String)e.getKey(), (Value)e.getValue());
		}
	}

	public static Context makeTopContext() {
		Context c = new Context();
		Hashtable ht = new Hashtable();
		c.valTable = ht;
		ht.put("native", new ValueFun.Native());
		ht.put("use", new ValueFun.Use());
		// Writes straight into the table rather than calling putVal, so no messages are sent. A
		// failure is only printed, which leaves those two names unbound.
		try {
			ht.put("::", ValueFun.Native.apply("::"));
			ht.put("=", ValueFun.Native.apply("="));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public void sendMessage(String message) {
		if (listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].receiveMessage(message);
			}
		}
	}

	/**
	 * Adds the parent chain first and this scope last, so an inner binding overwrites an outer one
	 * with the same name in m.
	 */
	public void addAllToMap(Map m) {
		if (this.parent != null)
			this.parent.addAllToMap(m);
		if (this.valTable != null)
			m.putAll(this.valTable);
	}
}
