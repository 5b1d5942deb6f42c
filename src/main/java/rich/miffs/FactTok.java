/*
 * Parses a chain of power terms joined by '^' or '%' into a linked list and evaluates it left to
 * right. Each node's pwrNext flag chooses power or modulo for the node after it.
 */
package rich.miffs;

import java.text.CharacterIterator;

/**
 * FactTok
 *
 * FactTok ::= PwrTok [ ("^"|"%") FactTok ]
 */
public class FactTok {

    PwrTok pwr;
    boolean pwrNext;
    FactTok next;

    public FactTok (boolean pown, PwrTok e, FactTok n) {
	pwrNext = pown;
	pwr = e;
	next = n;
    }

    public static FactTok makeFact (CharacterIterator i)
    throws ParseException {
	PwrTok p = PwrTok.makePwr(i);
	boolean pown = false; // most recent = power?
	FactTok n = null;
	if (i.current() == '^' || i.current() == '%' ) {
	    if (i.current() == '^') pown = true;
	    i.next();
	    n = makeFact(i);
	}
	return new FactTok(pown,p,n);
    }

    public Number eval (Context c) throws EvalException {
	Number pow = pwr.eval(c);
	FactTok f = this;
	// Parsing recurses to the right, but this loop folds to the left, so 2^3^2 gives (2^3)^2 = 64,
	// not 2^9.
	while (f.next != null) {
	    boolean pown = f.pwrNext;
	    f = f.next;
	    if (pown)
		pow = Arith.power(pow, f.pwr.eval(c));
	    else
		pow = Arith.mod(pow, f.pwr.eval(c));
	}
	return pow;
    }

}
