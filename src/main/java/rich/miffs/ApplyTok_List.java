package rich.miffs;

import rich.miffs.value.Value;

/**
 * Token for function application.
 */
class ApplyTok_List extends ApplyTok {

	ValTok [] list;
	
	public ApplyTok_List (ValTok [] list) {
		this.list = list;
	}
	
	/**
	 * The operator becomes a function applied to one 2-tuple, so "a + b" evaluates as +((a, b)).
	 */
	public static ApplyTok makeInfix(
		ApplyTok left, 
		ValTok operator, 
		ApplyTok right
	) {
		// an infix operator is an application of the operator
		// to a single tuple formed by the left and right expressions
		return new ApplyTok_List(
			new ValTok[] {
				operator,
				new ValTok_Tuple(
					new ExpTok[] {left, right}
				)
			}
		);
	}
	
	/** Evaluate in given context.
	 * @param c Our context
	 * @return The Value of evaluating it.
	 */
	public Value eval(Context c) throws EvalException {
		// apply each following value in turn to the accumulated result
		Value acc = list[0].eval(c);
		// Application is left to right: f x y evaluates as (f x) y.
		for(int i=1; i<list.length; i++) {
			acc = apply(acc, list[i].eval(c), c);
		}
		return acc;
	}
	
	public InputTok getContextlessCopy(Context c) throws EvalException {
		ValTok[] newList = new ValTok[list.length];
		for(int i=0; i<list.length; i++) {
			// Each element is copied in turn; this cast needs every copy of a ValTok to be a
			// ValTok.
			newList[i] = (ValTok) list[i].getContextlessCopy(c);
		}
		return new ApplyTok_List(newList);
	}
	
	/** Return the XML version of this token */
	public String toXMLString() {
		StringBuffer acc = new StringBuffer();
		acc.append("<apply>");
		for(int i=0; i<list.length; i++) {
			acc.append(list[i].toXMLString());
		}
		acc.append("</apply>");
		return acc.toString();
	}
}
