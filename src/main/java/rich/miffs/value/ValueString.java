/*
 * Holds a text value that is compared by its characters; getStringValue gives the raw text, while
 * toString adds surrounding quotes for display.
 */
package rich.miffs.value;

/**
 * A string, printed in quotes.
 */
public class ValueString extends Value {

	public static final Type TYPE = new Type();
	public static class Type extends rich.miffs.value.Type {
		public String toString() {
			return "string";
		}
	}

	private final String value;

	public ValueString(String value) {
		this.value = value;
		type = TYPE;
	}

	public String getStringValue() {
		return value;
	}

	public boolean equals(Object o) {
		return o instanceof ValueString && value.equals(((ValueString)o).value);
	}

	public String toString() {
		return "\"" + value + "\"";
	}
}
