/*
 * Evaluates a bracketed group built by ValTok.makeVal: a round group with one element yields that
 * expression's value, other round groups become a ValueTuple, and a square group becomes a list
 * built with cons. Contextless copies rebuild the group from copies of each expression.
 */
package rich.miffs;

import rich.miffs.value.Value;
import rich.miffs.value.ValueList;
import rich.miffs.value.ValueTuple;

/**
 * A bracketed tuple of expressions, or a list of them; (e) is just e.
 */
class ValTok_Tuple extends ValTok {

	final ExpTok[] exps;
	final boolean isTupleNotList;

	public ValTok_Tuple(ExpTok[] exps) {
		this(exps, true);
	}

	public ValTok_Tuple(ExpTok[] exps, boolean isTupleNotList) {
		this.exps = exps;
		this.isTupleNotList = isTupleNotList;
	}

	public Value eval(Context c) throws EvalException {
		// (e) is plain grouping, so no one-element tuple is ever made.
		if (isTupleNotList && exps.length == 1)
			return exps[0].eval(c);
		Value[] vals = new Value[exps.length];
		for (int i = 0; i < exps.length; i++)
			vals[i] = exps[i].eval(c);
		if (isTupleNotList)
			return new ValueTuple(vals);
		// Consing from the last value back keeps source order: [a, b] becomes cons(a, cons(b,
		// NULL_LIST)), and each cons also works out the element type.
		Value acc = ValueList.NULL_LIST;
		for (int i = vals.length - 1; i >= 0; i--)
			acc = ValueList.cons(vals[i], acc);
		return acc;
	}

	public InputTok getContextlessCopy(Context c) throws EvalException {
		ExpTok[] newExps = new ExpTok[exps.length];
		for (int i = 0; i < exps.length; i++)
			newExps[i] = (ExpTok)exps[i].getContextlessCopy(c);
		return new ValTok_Tuple(newExps, isTupleNotList);
	}

	public String toXMLString() {
		String tagName = isTupleNotList ? "tuple" : "list";
		StringBuffer acc = new StringBuffer().append('<').append(tagName).append('>');
		for (int i = 0; i < exps.length; i++)
			acc.append(exps[i].toXMLString());
		return acc.append("</").append(tagName).append('>').toString();
	}
}
