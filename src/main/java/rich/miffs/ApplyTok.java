package rich.miffs;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;

import rich.miffs.value.Scalar;
import rich.miffs.value.Unit;
import rich.miffs.value.Value;
import rich.miffs.value.ValueFun;
import rich.miffs.value.ValueReal;
import rich.util.ArrayIterator;

/**
 * Function application base class
 */
public abstract class ApplyTok extends ExpTok {

	/**
	 * factory method here to make any kind of plain or infix application tree
	 */
	public static ApplyTok makeApply(TokenIterator in, ParseContext ctx)
		 throws ParseException {
		
		// parse first value token
		ValTok first = ValTok.makeVal(in, ctx);
		
		// function application, not just a single value
		if (ValTok.isValStart(in, ctx)) {
			
			// store in dynamic list as we haven't determined required size yet
			ArrayList vals = new ArrayList();
			vals.add(first);
			
			// parse all values in this function application
			while (ValTok.isValStart(in, ctx)) {
				// Operators are plain value tokens here; grouping by infix level is done
				// afterwards.
				vals.add(ValTok.makeVal(in, ctx));
			}
			// build application tree corresponding to left to right
			// processing and operator precedence
			return makeApplicationTree(
				(ValTok[]) vals.toArray(new ValTok[vals.size()]),
				ctx,
				in
			);
		}
		
		// single value, just return the one value
		return first;
	}

    /**
     * Build an application tree based on left to right processing
     * and operator precedence statements
     */
    private static ApplyTok makeApplicationTree(
    	ValTok[] list, 
    	ParseContext ctx, 
    	TokenIterator in
    ) throws ParseException {
        // find the different infix levels in use.
		// A ParseException wrapped in a RuntimeException by the
		// infix info lookup is unwrapped and re-thrown.
		//
		// Note that the set keeps the entries sorted by infix level
		SortedSet infixLevels = new TreeSet();
		// Each distinct InfixInfo appears once in the sorted set, ordered by infix level, with
		// non-infix (-1) lowest.
		int i = 0;
		while(i<list.length) {
			try {
				infixLevels.add(ctx.getInfixInfo(list[i++]));
			} catch (RuntimeException e) {
				// The lookup can report a ParseException only inside a RuntimeException; it is
				// unwrapped so callers see the parse error.
				if (e.getCause() instanceof ParseException) {
					throw (ParseException) e.getCause();
				}
				throw e;
			}
		}
        
        // check for non-infix at the lowest level, and remove entry
        try {
	        // A valid expression must contain at least one non-infix value; if the lowest level
	        // isn't -1, every token is an operator.
	        ParseContext.InfixInfo nonfix = 
	        		(ParseContext.InfixInfo) infixLevels.first();
	        if (nonfix.infixLevel != -1) {
	        	throw getBadInfixException(in);
	        }
	        // The -1 entry is dropped so the array holds only operator levels, lowest first;
	        // recursion starts at the loosest binding level.
	        infixLevels.remove(nonfix);
        } catch (NoSuchElementException e) {
        	throw getBadInfixException(in);
	    }
        
        // convert list to usable form
        ParseContext.InfixInfo[] infixLevelsArray = 
        			new ParseContext.InfixInfo[infixLevels.size()];
        infixLevelsArray = (ParseContext.InfixInfo[]) infixLevels.toArray(infixLevelsArray);
		return recursiveParseApplicationTree(infixLevelsArray, 0,
			new ArrayIterator(list), ctx, in);
    }
     
 	private static ParseException getBadInfixException(TokenIterator in) {
 		return new ParseException(
 			"Badly formed infix expression at "
 				+ in.getCurrentLocationString()
 		);
 	}
 	   
    /**
     * Recursive helper for makeApplicationTree() to parse the application
     * tree.
     */
	private static ApplyTok recursiveParseApplicationTree(
        ParseContext.InfixInfo[] infixLevels, int infixLevelIdx,
        ArrayIterator valToks, ParseContext ctx, TokenIterator in)
        throws ParseException {
    	// At the deepest level, parse values and return either a plain
        // application of the following non-infix values or a single value
        if (infixLevelIdx == infixLevels.length) {
    		// Reached when an operator has no operand after it, for example "a +" with nothing
    		// following.
    		if (!valToks.hasNext()) { 
    			throw getBadInfixException(in); 
    		}
	        ValTok first = (ValTok) valToks.next();
	        // do we need to nest the application tree, or return a single val?
	        if (valToks.hasNext() && 
	        	ctx.getInfixInfo((ValTok) valToks.peek()).infixLevel == -1) {
	            ArrayList applyList = new ArrayList();
	            applyList.add(first);
	            do {
	                applyList.add(valToks.next());
	            } while (valToks.hasNext() &&
	            		ctx.getInfixInfo((ValTok) 
	            		valToks.peek()).infixLevel == -1);
	            return new ApplyTok_List((ValTok[]) applyList.toArray(new ValTok[applyList.size()]));

	        }
	        return first;
 	    }

		// Recursive call for the next infix level gives "left",
 		// which is a simple value or a function application.
	    ApplyTok left = recursiveParseApplicationTree(infixLevels, infixLevelIdx + 1, valToks, ctx, in);
    	// Input ended after a full operand, so this level adds nothing.
    	if (!valToks.hasNext()) { 
    		return left; 
    	}
    	
    	// If no value, or value is the wrong infix level, we're done
        int nextInfixLevel = ctx.getInfixInfo((ValTok) valToks.peek()).infixLevel;
        if (nextInfixLevel == -1) {
            // An operand position held a non-infix value the deeper levels didn't consume, which
            // their grouping should never leave.
            throw new ParseException("Internal error - gap in infix level list");
        }
        // A different level belongs to an outer recursion frame, which takes over from here.
        if (nextInfixLevel != infixLevels[infixLevelIdx].infixLevel) return left;
        
        // collect alternating operands and operators of this infix level.
        // The operators are kept as value tokens.
        ArrayList theList = new ArrayList();
        theList.add(left);
        // theList alternates operand, operator, operand, so its size is always odd and at least 3.
        do {
            theList.add(valToks.next()); // advances past this
            theList.add(recursiveParseApplicationTree(infixLevels, infixLevelIdx + 1, valToks, ctx, in));
        } while (valToks.hasNext() && ctx.getInfixInfo((ValTok) valToks.peek()).infixLevel == infixLevels[infixLevelIdx].infixLevel);
        
        // now process list for this infix level based on its associativity
        switch (infixLevels[infixLevelIdx].assoc) {
            // Left association folds from the front: a-b-c becomes (a-b)-c.
            case ParseContext.ASSOC_LTR: {
                ApplyTok acc = (ApplyTok) theList.get(0);
                for (int i = 1; i < theList.size(); i += 2) {
                    acc = ApplyTok_List.makeInfix(acc, (ValTok) theList.get(i), (ApplyTok) theList.get(i + 1));
                }
                return acc;
            }
            
            // Right association folds from the back: a^b^c becomes a^(b^c).
            case ParseContext.ASSOC_RTL: {
                ApplyTok acc = (ApplyTok) theList.get(theList.size() - 1);
                for (int i = theList.size() - 2; i > 0; i -= 2) {
                    acc = ApplyTok_List.makeInfix(
                    		(ApplyTok) theList.get(i - 1), 
                    		(ValTok) theList.get(i), acc);
                }
                return acc;
            }
            
            // Only ASSOC_LTR and ASSOC_RTL are handled; any other associativity value ends the parse.
            default:
                throw new ParseException("Internal error -- unreachable statement");
        }
        
    }

    /**
     * @param fun the evaluated function value
     * @param arg the evaluated argument value
     * @param c context: description of variables present
     */
    Value apply(Value fun, Value arg, Context c) throws EvalException {
        // Checks run in order: functions first, then a number followed by a unit builds a
        // quantity, and unit followed by unit multiplies.
        if( fun instanceof ValueFun ) {
            return ((ValueFun) fun).apply(arg, c);
        } else if ( fun instanceof Scalar && arg instanceof Unit ) {
            return ((Scalar) fun).times(arg);
        } else if ( fun instanceof ValueReal && arg instanceof Unit ) {
            // Only the real part is kept when a real is applied to a unit.
            return Scalar.makeScalar(((ValueReal) fun).getRePart(), (Unit) arg);
        } else if ( fun instanceof Unit && arg instanceof Unit ) {
            return ((Unit) fun).times(arg);
        } else {
            throw new EvalException("Cannot apply " + fun.toTypedString() +
                                    " to " + arg.toTypedString());
        }
    }
	
}
