package rich.miffs;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;

import rich.miffs.value.Value;
import rich.miffs.value.ValueBoolean;
import rich.miffs.value.ValueInt;
import rich.miffs.value.ValueReal;
import rich.miffs.value.ValueString;
import rich.util.CountingPushbackReader;

/**
 * Splits input into tokens: Strings for names, runs of symbols and the single characters
 * ( ) [ ] , ; _, and Values for constants. Comments are skipped. Tokens are read ahead as
 * needed and kept while a mark may return to them; a lexing error is kept as a token,
 * and thrown when it is read.
 */
public class TokenIterator {

	/**
	 * A run of these chars makes one token, so "<=" is one name; a '.' followed by a digit starts
	 * a number instead.
	 */
	private static final String SYMBOLS = "!%&$#+-/:<=>?@\\~`^|*.";

	/**
	 * Pushback of 3 covers the deepest look-ahead in number(): for "1e+x" the 'e', the '+' and the
	 * 'x' are all put back.
	 */
	private final CountingPushbackReader in;

	/**
	 * Each token is a String, a Value or a ParseException; starts holds the matching char index at
	 * the same list index.
	 */
	private final ArrayList tokens = new ArrayList();

	/**
	 * Char index at which each kept token starts.
	 */
	private final ArrayList starts = new ArrayList();

	/**
	 * Tokens dropped from the front of the lists.
	 */
	private int dropped = 0;

	/**
	 * Index of the next token, counted from the first token of the input.
	 */
	private int pos = 0;

	/**
	 * Tickets are int[] and are removed by identity; while any is held, release() keeps every
	 * token read.
	 */
	private final ArrayList marks = new ArrayList();

	private boolean done = false;

	public TokenIterator(Reader input) {
		in = new CountingPushbackReader(input, 3);
	}

	public TokenIterator(String input) {
		this(new StringReader(input));
	}

	/**
	 * The next token, without reading it; null at the end.
	 */
	public Object peekToken() {
		// One lex() call adds at most one token and adds none at the end, so the loop stops once
		// done is set.
		while (pos - dropped >= tokens.size()) {
			if (done)
				return null;
			lex();
		}
		return tokens.get(pos - dropped);
	}

	/**
	 * Reads the next token; null at the end.
	 */
	public Object readToken() throws ParseException {
		Object t = peekToken();
		// An error token is thrown without advancing, so later reads throw it again.
		if (t instanceof ParseException)
			throw (ParseException)t;
		if (t != null)
			advance();
		return t;
	}

	private void advance() {
		pos++;
		release();
	}

	/**
	 * Drops the tokens read, once no mark can return to them.
	 */
	private void release() {
		if (marks.isEmpty()) {
			// Index pos - dropped is the first unread token in the lists.
			tokens.subList(0, pos - dropped).clear();
			starts.subList(0, pos - dropped).clear();
			dropped = pos;
		}
	}

	public boolean isDone() {
		return peekToken() == null;
	}

	public boolean isValue() {
		return peekToken() instanceof Value;
	}

	/**
	 * Reads the next token only if it is s.
	 */
	public boolean tryMatchString(String s) {
		if (!s.equals(peekToken()))
			return false;
		advance();
		return true;
	}

	public void forceMatchString(String s) throws ParseException {
		if (!tryMatchString(s))
			throw ParseException.expecting("\"" + s + "\"", this);
	}

	/**
	 * A ticket for the current position; marks nest.
	 */
	public Object mark() {
		// A one-element array lets mark(Object) move the ticket in place without a new ticket.
		int[] ticket = new int[] {pos};
		marks.add(ticket);
		return ticket;
	}

	/**
	 * Moves the ticket to the current position.
	 */
	public void mark(Object ticket) {
		((int[])ticket)[0] = pos;
	}

	/**
	 * Goes back to the ticket's position.
	 */
	public void reset(Object ticket) {
		// Only positions at or after dropped are valid, which holds while the ticket is in marks.
		pos = ((int[])ticket)[0];
	}

	/**
	 * Drops the ticket, staying where it is.
	 */
	public void revoke(Object ticket) {
		marks.remove(ticket);
		release();
	}

	/**
	 * The char index at which the next token starts.
	 */
	public int getCharIndex() {
		if (peekToken() == null)
			return in.getCharCount();
		return ((Integer)starts.get(pos - dropped)).intValue();
	}

	public String getCurrentLocationString() {
		Object t = peekToken();
		return "char " + getCharIndex() + (t == null ? " (end of input)"
			: " (" + (t instanceof ParseException ? ((ParseException)t).getMessage() : t) + ")");
	}

	private void lex() {
		Object t;
		// Set before skip() so an unterminated comment is reported where skipping began.
		int start = in.getCharCount();
		try {
			int c = skip();
			// This is the index of c, the char skip() just read.
			start = in.getCharCount() - 1;
			if (c == -1) {
				in.unread(c);
				done = true;
				return;
			}
			t = token(c);
		}
		catch (ParseException e) {
			// Lexing stops at the first error, so the error is the last token.
			t = e;
			done = true;
		}
		catch (IOException e) {
			t = new ParseException("Unable to read input", e);
			done = true;
		}
		tokens.add(t);
		starts.add(new Integer(start));
	}

	/**
	 * Skips white space and comments; gives the first char after them.
	 */
	private int skip() throws IOException, ParseException {
		while (true) {
			int c = in.read();
			if (c == '/') {
				int d = in.read();
				if (d == '/') {
					// A line comment also consumes its closing newline.
					while (d != '\n' && d != -1)
						d = in.read();
					continue;
				}
				if (d == '*') {
					int prev = 0;
					while ((d = in.read()) != -1 && !(prev == '*' && d == '/'))
						prev = d;
					if (d == -1)
						throw new ParseException("Unterminated comment");
					continue;
				}
				in.unread(d);
			}
			// The -1 check comes first so the cast never sees the end mark.
			if (c == -1 || !Character.isWhitespace((char)c))
				return c;
		}
	}

	private Object token(int c) throws IOException, ParseException {
		StringBuffer acc = new StringBuffer().append((char)c);
		// ".5" is a number; a lone "." is a symbol.
		if (isDigit(c) || (c == '.' && isDigit(peek())))
			return number(acc);
		if (c == '"')
			return string();
		if (Character.isLetter((char)c)) {
			while ((c = in.read()) != -1
				&& (Character.isLetterOrDigit((char)c) || c == '_' || c == '\''))
				acc.append((char)c);
			in.unread(c);
			String name = acc.toString();
			if (name.equals("true"))
				return ValueBoolean.TRUE;
			if (name.equals("false"))
				return ValueBoolean.FALSE;
			return name;
		}
		// Any other char, such as a bracket, comma or '_', is a one-char token.
		if (SYMBOLS.indexOf(c) >= 0) {
			while (SYMBOLS.indexOf(c = in.read()) >= 0)
				acc.append((char)c);
			in.unread(c);
		}
		return acc.toString();
	}

	/**
	 * Reads a number whose first char is in acc: 0x hex and plain digits give an int; a
	 * fraction or an exponent gives a real.
	 */
	private Object number(StringBuffer acc) throws IOException {
		boolean real = acc.charAt(0) == '.';
		int c = peek();
		// "0x1F" gives 31; "0x" with no hex digit puts the 'x' back and gives 0, then the name
		// "x".
		if (acc.charAt(0) == '0' && (c == 'x' || c == 'X')) {
			in.read();
			StringBuffer hex = new StringBuffer();
			int d;
			while ((d = in.read()) != -1 && Character.digit((char)d, 16) >= 0)
				hex.append((char)d);
			in.unread(d);
			if (hex.length() > 0)
				return new ValueInt(new BigInteger(hex.toString(), 16));
			in.unread(c);
		}
		digits(acc);
		// "1." with no digit after it gives int 1, and the '.' is left for the next token.
		if (!real && peek() == '.') {
			in.read();
			real = isDigit(peek());
			if (real)
				digits(acc.append('.'));
			else
				in.unread('.');
		}
		c = in.read();
		int s = in.read();
		// "1e5" and "1e+5" give reals; in "1e" or "1e+" the 'e' is left for the next token.
		if ((c == 'e' || c == 'E') && (isDigit(s) || ((s == '+' || s == '-') && isDigit(peek())))) {
			digits(acc.append('e').append((char)s));
			real = true;
		}
		else {
			in.unread(s);
			in.unread(c);
		}
		if (real)
			return new ValueReal(Double.parseDouble(acc.toString()));
		// BigInteger, so long digit strings stay exact.
		return new ValueInt(new BigInteger(acc.toString()));
	}

	private void digits(StringBuffer acc) throws IOException {
		int c;
		while (isDigit(c = in.read()))
			acc.append((char)c);
		in.unread(c);
	}

	private static boolean isDigit(int c) {
		return c >= '0' && c <= '9';
	}

	private int peek() throws IOException {
		int c = in.read();
		in.unread(c);
		return c;
	}

	/**
	 * Reads a string after its opening quote; a backslash takes the next char as it is.
	 */
	private Object string() throws IOException, ParseException {
		StringBuffer acc = new StringBuffer();
		int c;
		// A backslash before the end of input is an unterminated string as well.
		while ((c = in.read()) != '"') {
			if (c == '\\')
				c = in.read();
			if (c == -1)
				throw new ParseException("Unterminated string");
			acc.append((char)c);
		}
		return new ValueString(acc.toString());
	}
}
