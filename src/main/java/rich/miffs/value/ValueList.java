/*
 * Implements linked lists whose cells never change. cons prepends one value and works out the
 * element type, and append copies the front list's cells onto the back list. The shared NULL_LIST
 * ends every list, so loops stop on identity.
 */
package rich.miffs.value;

import java.util.ArrayList;

import rich.miffs.EvalException;

/**
 * A list built by cons cells; every empty list is NULL_LIST.
 */
public class ValueList extends Value {

	/**
	 * NULL_LIST has a null head and tail, and is recognised only by identity.
	 */
	public static final ValueList NULL_LIST = new ValueList(null, null,
		new Type(rich.miffs.value.Type.FREE));

	private final Value head;
	private final ValueList tail;

	private ValueList(Value head, ValueList tail, Type type) {
		this.head = head;
		this.tail = tail;
		this.type = type;
	}

	public Value head() throws EvalException {
		if (this == NULL_LIST)
			throw new EvalException("Cannot take the head of an empty list");
		return head;
	}

	public ValueList tail() throws EvalException {
		if (this == NULL_LIST)
			throw new EvalException("Cannot take the tail of an empty list");
		return tail;
	}

	/**
	 * The element type is the wider of the head's and the tail's, or free when neither
	 * accepts the other.
	 */
	public static ValueList cons(Value a, Value b) throws EvalException {
		if (!(b instanceof ValueList))
			throw new EvalException("Cannot cons onto " + b.toTypedString());
		ValueList l = (ValueList)b;
		rich.miffs.value.Type t = ((Type)l.type).elementType;
		// An int consed onto a real list keeps real, a real consed onto an int list widens to
		// real, and a string consed onto an int list gives a free element type.
		if (l == NULL_LIST || a.type.isSubType(t))
			t = a.type;
		else if (!t.isSubType(a.type))
			t = rich.miffs.value.Type.FREE;
		return new ValueList(a, l, new Type(t));
	}

	public static Value append(Value a, Value b) throws EvalException {
		if (!(a instanceof ValueList))
			throw new EvalException("Cannot append to " + a.toTypedString());
		ArrayList front = new ArrayList();
		// The front cells are collected, then consed back in reverse, so they are copied and b
		// becomes the shared tail; when a is empty, b is returned as it is.
		for (ValueList l = (ValueList)a; l != NULL_LIST; l = l.tail)
			front.add(l.head);
		Value acc = b;
		for (int i = front.size() - 1; i >= 0; i--)
			acc = cons((Value)front.get(i), acc);
		return acc;
	}

	public boolean equals(Object o) {
		ValueList a = this, b;
		if (!(o instanceof ValueList))
			return false;
		for (b = (ValueList)o; a != NULL_LIST && b != NULL_LIST; a = a.tail, b = b.tail)
			if (!a.head.equals(b.head))
				return false;
		// The lists are equal only when both walks reach NULL_LIST together, so a list never
		// equals its own prefix.
		return a == b;
	}

	public String toString() {
		StringBuffer acc = new StringBuffer("[");
		for (ValueList l = this; l != NULL_LIST; l = l.tail)
			acc.append(l == this ? "" : ", ").append(l.head);
		return acc.append(']').toString();
	}

	public static class Type extends rich.miffs.value.Type {
		final rich.miffs.value.Type elementType;

		public Type(rich.miffs.value.Type elementType) {
			this.elementType = elementType;
		}

		public boolean isSubType(rich.miffs.value.Type t) {
			return t instanceof Type && elementType.isSubType(((Type)t).elementType);
		}

		public String toString() {
			return nested(elementType) + " list";
		}
	}
}
