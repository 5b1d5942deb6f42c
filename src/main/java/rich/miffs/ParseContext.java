/*
 * Holds parser scope: which words are keywords and which identifiers have infix fixity. Contexts
 * form a parent chain, and fixity lookups walk up it until a declaration is found. Semi-reserved
 * words come from child contexts made by getChildContext. Fixity changes are reported as text to
 * registered MessageListeners.
 */
package rich.miffs;

import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

public class ParseContext {

	/**
	 * Shared by every context; these words are keywords in all scopes.
	 */
	private static Set reservedWords = makeAlwaysReservedWords();

	public static final int ASSOC_LTR = -1;
	public static final int ASSOC_NONE = 0;
	public static final int ASSOC_RTL = 1;

	/**
	 * Default fixity returned for anything with no declaration anywhere up the chain.
	 */
	public static InfixInfo NONFIX = new InfixInfo(-1, ASSOC_NONE);

	protected final ParseContext parent;
	/**
	 * Created on the first fixity declaration in this context.
	 */
	private Hashtable infixTable = null;
	private MessageListener[] listeners = null;

	public ParseContext() {
		this(null);
	}

	private ParseContext(ParseContext parent) {
		this.parent = parent;
	}

	private static TreeSet makeAlwaysReservedWords() {
		String[] tmp = { "fn", "if", "let", "_", ".", ";",
			"(", ")", "[", "]", "," };
		TreeSet acc = new TreeSet();
		for (int i = 0; i < tmp.length; i++) {
			acc.add(tmp[i]);
		}
		return acc;
	}

	/**
	 * Null and non-String tokens are never keywords.
	 */
	public boolean isKeyword(Object o) {
		if (o == null || !(o instanceof String)) {
			return false;
		} else {
			if (reservedWords.contains(o)
				|| this.isSemiReservedWord((String)o)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * The base class has none and does not consult its parent, so a plain context ends the search.
	 * This is how getNoSemiReservedWordsChildContext hides the semi-reserved words of its
	 * ancestors.
	 */
	protected boolean isSemiReservedWord(String string) {
		return false;
	}

	/**
	 * Any String that is not a keyword counts, including symbols such as "+".
	 */
	public boolean isIdentifier(Object o) {
		if (o == null || !(o instanceof String)) {
			return false;
		} else {
			if (this.isKeyword(o)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * level -1 means nonfix; assoc is ASSOC_LTR, ASSOC_NONE or ASSOC_RTL.
	 */
	public void setInfix(String lab, int level, int assoc) {
		if (level == -1) {
			setNonfix(lab);
			return;
		} else {
			if (this.infixTable == null)
				this.infixTable = new Hashtable();
			infixTable.put(lab, new InfixInfo(level, assoc));
			// For example, setInfix("+", 6, ASSOC_LTR) sends "infix 6 +".
			if ( this.listeners != null ) {
				// Any assoc other than ASSOC_LTR is reported as "infixr", including ASSOC_NONE.
				this.sendMessage( (assoc == ASSOC_LTR ? "infix" : "infixr")
					+ " " + level + " " + lab );
			}
		}
	}

	public void setNonfix(String lab) {
		if (this.infixTable == null)
			this.infixTable = new Hashtable();
		// A nonfix entry is stored rather than the label being removed, so it shadows an infix
		// declaration in a parent context.
		infixTable.put(lab, new InfixInfo(-1, ASSOC_NONE));
		if ( this.listeners != null ) {
			this.sendMessage( "nonfix " + lab );
		}
	}

	public InfixInfo getInfixInfo(ValTok tok) {
		// Only variable-name tokens can carry fixity, and the nearest declaration up the chain
		// wins.
		if (tok instanceof ValTok_Varname) {
			if ( this.infixTable != null ) {
				InfixInfo out = (InfixInfo)
					(this.infixTable.get(((ValTok_Varname)tok).name));
				if ( out != null ) {
					return out;
				}
			}
			if ( this.parent != null ) {
				return this.parent.getInfixInfo(tok);
			} else {
				return NONFIX;
			}
		} else {
			return NONFIX;
		}
	}

	public void addMessageListener(MessageListener listener) {
		if (this.listeners == null)
			this.listeners = new MessageListener[] {listener};
		else {
			// Copies into an array one element longer, keeping registration order for sendMessage.
			MessageListener[] acc = new MessageListener[this.listeners.length+1];
			System.arraycopy(this.listeners, 0, acc, 0, this.listeners.length);
			acc[this.listeners.length] = listener;
			this.listeners = acc;
		}
	}

	public void sendMessage(String message) {
		if ( this.listeners != null )
			for (int i = 0; i < this.listeners.length; i++)
				this.listeners[i].receiveMessage(message);
	}

	/**
	 * Pass in the String[] array of reserved keywords
	 * you want to use. May include regular non-
	 * reserved elements as well.
	 */
	public ParseContext getChildContext(String[] strings) {
		return new SemiReservedWordsParseContext(this, strings);
	}

	public ParseContext getChildContext(String string) {
		return this.getChildContext(new String[] { string });
	}

	public ParseContext getNoSemiReservedWordsChildContext() {
		return new ParseContext(this);
	}

	public static class InfixInfo
	implements Comparable {

		final int infixLevel;
		final int assoc;

		public InfixInfo(int infixLevel, int assoc) {
			this.infixLevel = infixLevel;
			this.assoc = assoc;
		}

		/**
		 * Orders by level. Equal levels with different associativity throw a RuntimeException
		 * wrapping a ParseException: (6, LTR) against (6, RTL) throws, while (5, LTR) against (6,
		 * RTL) gives -1.
		 */
		public int compareTo(Object o) {
			int thatinfixLevel = ((InfixInfo)o).infixLevel;
			if (this.infixLevel == thatinfixLevel) {
				if (this.assoc != ((InfixInfo)o).assoc)
					throw new RuntimeException(new ParseException(
						"Mixed left- and right-associative operators"
						+ " of equal precedence"));
				return 0;
			} else {
				return this.infixLevel < thatinfixLevel ? -1 : 1;
			}
		}

		public boolean equals(Object o) {
			// Same mixed-associativity rule as compareTo; associativity alone never makes two
			// entries unequal.
			if (this.infixLevel == ((InfixInfo)o).infixLevel) {
				if (this.assoc != ((InfixInfo)o).assoc)
					throw new RuntimeException(new ParseException(
						"Mixed left- and right-associative operators of"
						+ " equal precedence"));
				return true;
			} else {
				return false;
			}
		}

	}

	private static class SemiReservedWordsParseContext
	extends ParseContext {

		private String[] semiReservedWords;

		public SemiReservedWordsParseContext(ParseContext parent, String[] semiReservedWords) {
			super(parent);
			this.semiReservedWords = semiReservedWords;
		}

		/**
		 * Checks for exact matches here, then continues up the parent chain.
		 */
		protected boolean isSemiReservedWord(String string) {
			for (int i = 0; i < this.semiReservedWords.length; i++)
				if (this.semiReservedWords[i].equals(string))
					return true;
			return this.parent.isSemiReservedWord(string);
		}

	}

}
