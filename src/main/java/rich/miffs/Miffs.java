/*
 * Interpreter entry point, kept as a single instance per virtual machine. Creating it runs the
 * startup.miffs script into the top context. eval then parses a whole Reader with the top parse
 * context, evaluates it in the top context, and turns every failure into MiffsException. getFile
 * resolves script names, and a MessageListener can be attached to both contexts.
 */
package rich.miffs;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import rich.miffs.value.Value;
import rich.miffs.value.ValueFun;
import rich.miffs.value.ValueString;
import rich.util.FloatingPointFormatter;
import rich.util.NamedInputStreamReader;

public class Miffs {

	public static final String VERSION = "1.7";

	/**
	 * There can only be one instance per virtual machine.
	 */
	private static Miffs instance = null;

	/**
	 * Name under which InputTok_List.eval stores each non-null top-level result.
	 */
	public static final String IT_STRING = "ans";

	private static final boolean DEBUG_PRINT_STACK_TRACES = false;
	private static final boolean DEBUG_PRINT_INTERMEDIATE_LANG = false;
	private static final boolean DEBUG_PRINT_FILE_TRACE = false;
	public static final boolean DEBUG_WARN_REDEFINE_SYMBOL = false;

	/**
	 * Holds the top-level variable environment.
	 */
	public Context topContext = Context.makeTopContext();

	public ParseContext topParseContext = new ParseContext();

	/**
	 * Time at which this instance was created.
	 */
	private final long startTime = System.currentTimeMillis();

	private Miffs() {
		// Set before the startup script runs, so a getInstance call reached during it returns this
		// object rather than starting another construction.
		instance = this;

		try {
			// A failing startup script is only printed, and construction still completes.
			new ValueFun.Use().apply(
				new ValueString("startup.miffs"),
				topContext);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Miffs getInstance() {
		return instance == null ? createInstance() : instance;
	}

	public static Miffs createInstance() {
		if (instance != null) throw new IllegalStateException(
			"Only one instance of Miffs allowed per virtual machine!");
		return new Miffs();
	}

	public Value eval(String input) throws MiffsException {
		return eval(new StringReader(input));
	}

	public Value eval(Reader input) throws MiffsException {
		try {
			TokenIterator in = new TokenIterator(input);
			// Empty input returns null without parsing.
			InputTok ipt = (in.isDone() ? null : InputTok.makeInput(in, this.topParseContext));
			// Parsing must consume the whole input; leftover text is a ParseException naming the
			// char index.
			if (!in.isDone())
				throw new ParseException("Evaluation terminated early at char " + in.getCharIndex());
			return ipt == null ? null : ipt.eval(this.topContext);
		}
		catch (Exception e) {
			// MiffsExceptions pass through unchanged and other exceptions are wrapped by their
			// toString. StackOverflowError is not an Exception, so it gets its own handler.
			if (e instanceof MiffsException)
				throw (MiffsException)e;
			else {
				throw new MiffsException(e.toString());
			}
		} catch (StackOverflowError e) {
			throw new MiffsException("StackOverflowError: recursion too deep");
		}
	}

	public Reader getFile(String name) throws IOException {
		// Tries the name as a full URL, then relative to the current directory's URL, then as a
		// class resource. For example, "startup.miffs" has no protocol, so the first step fails.
		// The final IOException lists all three failures.
		try {
			return new NamedInputStreamReader(
				new URL(name));
		} catch (Exception e) {
			try {
				URL base = new File(".").toURL();
				return new NamedInputStreamReader(
					new URL(base + name));
			} catch (Exception f) {
				try {
					URL res = this.getClass().getResource(name);
					if (res == null) {
						throw new IOException("getResource(\""+name+"\") returned"
							+ " a null value");
					} else {
						return new NamedInputStreamReader(res);
					}
				} catch (Exception g) {
					throw new IOException(
						"File not found: \"" + name + "\"; "
						+ e + "; " + f + "; " + g);
				}
			}
		}
	}

	public long getStartTimeMillis() {
		return this.startTime;
	}

	/****************************************************************/
	/********************** Graphical-Interface Support *************/
	/****************************************************************/

	public static Miffs createInstance(MessageListener front) {
		Miffs acc = createInstance();
		// The listener is added to both contexts, so messages from evaluation and from parsing
		// reach it.
		acc.addMessageListener(front);
		return acc;
	}

	private void addMessageListener(MessageListener front) {
		this.topContext.addMessageListener(front);
		this.topParseContext.addMessageListener(front);
	}

	/****************************************************************/
	/********************** Yucky Type-Conversion Math **************/
	/****************************************************************/

	public static String doubleToString(double d) {
		return FloatingPointFormatter.formatDouble(d, 13)
			.toLowerCase();
	}

}
