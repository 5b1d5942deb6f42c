/*
 * Parses the atomic patterns used by val bindings and binds them against runtime values. The
 * recursive-descent parser builds a tree of nested subclasses: names, wildcard, constants, tuples,
 * lists and head::tail cons cells. Each node keeps in labels the set of names it binds, and
 * compound nodes reject a name that appears twice while they are being built. At run time, bind
 * walks the node tree alongside the value, stores each name's value into the given Context and
 * throws BindException on a shape or constant mismatch.
 */
package rich.miffs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import rich.miffs.value.Unit;
import rich.miffs.value.Value;
import rich.miffs.value.ValueComplex;
import rich.miffs.value.ValueList;
import rich.miffs.value.ValueTuple;
import rich.util.SetOperations;

public abstract class AtPat {	
	/**
	 * Names bound by this pattern; every subclass constructor sets it, and compound nodes union
	 * their children's sets into it.
	 */
	Set labels;

	public static AtPat makeAtPat(TokenIterator in, ParseContext ctx) throws ParseException {
		AtPat first = makeNonConsAtPat(in, ctx);
		// The recursive call makes :: right associative, so a::b::c parses as a::(b::c).
		if (in.tryMatchString("::")) {
			return new AtPat_Cons(first, makeAtPat(in, ctx)); 
		}
		else {
			return first;
		}
	}

	/**
	 * Tries the token forms in order. A leading "-" is only accepted directly before a numeric
	 * constant, which is negated at parse time, so -3 becomes a constant pattern.
	 */
	private static AtPat makeNonConsAtPat(TokenIterator in, ParseContext ctx) throws ParseException {
		if (ctx.isIdentifier(in.peekToken())) {
			return new AtPat_Varname((String)in.readToken());
		}
		if (in.tryMatchString("_")) {
			return new AtPat_Wildcard();
		}
		if (in.tryMatchString("(")) {
			return makeAtPat_TupleOrList(true, in, ctx);
		}
		if (in.tryMatchString("[")) {
			return makeAtPat_TupleOrList(false, in, ctx);
		}
		if (in.isValue()) {
			return new AtPat_Const((Value)in.readToken());
		}
		if (in.tryMatchString("-")) {
			if (!in.isValue() || 
					!(in.peekToken() instanceof ValueComplex)) {
				throw ParseException.expecting("number", in);
			}
			ValueComplex vc = (ValueComplex)in.readToken();
			try {
				return new AtPat_Const(vc.negate());
			} catch (EvalException e) {
				throw new ParseException(
					"Unable to negate constant at " + 
					in.getCurrentLocationString());
			}
		}
		throw ParseException.expecting("AtPat", in);
	}

	private static ParseException getMultiplyBoundLabelException(Object label) {
		return new ParseException(
				"The label '" + label + "' is bound more than once in the same pattern");
	}

	private static AtPat makeAtPat_TupleOrList(boolean isTupleNotList, TokenIterator in, ParseContext ctx) throws ParseException {
		// An empty () or [] becomes a constant pattern for unit or the empty list, so it binds no
		// names.
		if (in.tryMatchString(isTupleNotList ? ")" : "]")) {
			if (isTupleNotList)
				return AtPat_Const.UNIT;
			else
				return AtPat_Const.NULL_LIST;
		}
		ParseContext childCtx = ctx.getNoSemiReservedWordsChildContext();
		ArrayList atpats = new ArrayList();
		atpats.add(makeAtPat(in, childCtx));
		while(true) {
			if (in.tryMatchString(isTupleNotList ? ")" : "]")) {
				// A single pattern in parentheses is only grouping, so (x) returns x itself; a
				// one-element list pattern [x] still builds a list node.
				if (isTupleNotList && atpats.size() == 1)
					return (AtPat)atpats.get(0);
				else {
					return new AtPat_TupleOrList(isTupleNotList, (AtPat[])atpats.toArray(new AtPat[atpats.size()]));
				}
			}
			in.forceMatchString(",");
			atpats.add(makeAtPat(in, childCtx));
		}
	}

	public abstract void bind(Value val, Context cont) throws BindException;
	public abstract String toXMLString();

	private static class AtPat_Varname extends AtPat {
		String name;
		public AtPat_Varname(String name) {
			this.name = name;
			labels = Collections.singleton(name);
		}
		public void bind(Value val, Context cont) throws BindException {
			// With a null context, the name matches anything and nothing is stored.
			if (cont != null) {
				if (val instanceof Unit) {
					cont.putVal(name, Unit.name((Unit)val, name));
				}
				else {
					cont.putVal(name, val);
				}
			}
		}
		public String toXMLString() {
			return "<atpat_name>" + name + "</atpat_name>";
		}
	}

	private static class AtPat_Wildcard extends AtPat {
		public AtPat_Wildcard() {
			labels = Collections.EMPTY_SET;
		}
		public void addLabels(Set labels) throws ParseException {}
		public void bind(Value val, Context cont) throws BindException {
			return;
		}
		public String toXMLString() {
			return "<atpat_wildcard/>";
		}
	}

	private static class AtPat_TupleOrList extends AtPat {
		final AtPat[] ats;
		final boolean isTupleNotList;
		public AtPat_TupleOrList(boolean isTupleNotList, AtPat[] ats) throws ParseException {
			this.ats = ats;
			this.isTupleNotList = isTupleNotList;
			// Each child's labels are checked against the names collected so far before being
			// added, so (x, x) fails at parse time.
			labels = new TreeSet();
			for (int i=0; i<ats.length; i++) {
				Object o = SetOperations.getElementFromIntersection(labels, ats[i].labels);
				if (o != null) {
					throw getMultiplyBoundLabelException(o);
				}
				labels.addAll(ats[i].labels);
			}
		}

		public void bind(Value val, Context cont) throws BindException {
			Value[] arrayToBindTo;
			if (isTupleNotList) {
				if (!(val instanceof ValueTuple)) {
					throw new BindException("Unable to bind tuple to " + val.toTypedString());
				}
				arrayToBindTo = ((ValueTuple)val).vals;
				if (arrayToBindTo.length != ats.length) {
					throw new BindException("Unable to bind tuple of length " + ats.length +
							" to " + val.toTypedString());
				}
			}
			else {
				if (!(val instanceof ValueList)) {
					throw new BindException("Unable to bind list to " + val.toTypedString());
				}
				ValueList theList = (ValueList)val;
				// Copies exactly ats.length elements off the list. A list that runs out makes head
				// or tail throw, which is reported as too short. Whatever remains must be the
				// empty-list object itself, or the list is too long. For example, [a, b] against
				// [1, 2, 3] leaves [3] and fails.
				arrayToBindTo = new Value[ats.length];
				try {
					for (int i=0; i<ats.length; i++) {
						arrayToBindTo[i] = theList.head();
						theList = theList.tail();
					}
				}
				catch (EvalException e) {
					throw new BindException("List to be bound is shorter than pattern.");
				}
				if (theList != ValueList.NULL_LIST) {
					throw new BindException("List to be bound is longer than pattern.");
				}
			}
			// Children bind left to right only after the whole shape has been checked. A child
			// failing midway leaves the earlier children's names already stored in cont.
			for (int i=0; i<ats.length; i++) {
				ats[i].bind(arrayToBindTo[i], cont);
			}
		}
		public String toXMLString() {
			String tagName = isTupleNotList ? "atpat_tuple" : "atpat_list";
			StringBuffer acc = new StringBuffer().append('<').append(tagName).append('>');
			for (int i=0; i<ats.length; i++) {
				acc.append(ats[i].toXMLString());
			}
			return acc.append("</").append(tagName).append('>').toString();
		}
	}

	private static class AtPat_Cons extends AtPat {
		final AtPat first;
		final AtPat second;
		public AtPat_Cons(AtPat first, AtPat second) throws ParseException {
			labels = new TreeSet();
			this.first = first;
			labels.addAll(first.labels);
			Object o = SetOperations.getElementFromIntersection(labels, second.labels);
			if (o != null)
				throw getMultiplyBoundLabelException(o);
			this.second = second;
			labels.addAll(second.labels);
		}
		/**
		 * Splits off the first element for first and hands the rest to second. For example,
		 * x::y::z against [1, 2, 3] binds x=1, y=2 and z=[3]. An empty list makes head or tail
		 * throw, which is rewrapped as a BindException.
		 */
		public void bind(Value val, Context cont) throws BindException {
			try {
				if (!(val instanceof ValueList)) {
					throw new BindException("Unable to bind cons to " + val.toTypedString());
				}
				ValueList lt = (ValueList)val;
				first.bind(lt.head(), cont);
				second.bind(lt.tail(), cont);
			}
			catch (EvalException e) {
				throw new BindException("[" + e + "] occurred while binding a list");
			}
		}
		public String toXMLString() {
			return "<atpat_cons><head>" + first.toXMLString() + "</head><tail>" +
					second.toXMLString() + "</tail></atpat_cons>";
		}
	}

	private static class AtPat_Const extends AtPat {
		public static final AtPat_Const UNIT = new AtPat_Const(ValueTuple.UNIT);
		public static final AtPat_Const NULL_LIST = new AtPat_Const(ValueList.NULL_LIST);

		final Value val;
		public AtPat_Const(Value val) {
			this.val = val;
			labels = Collections.EMPTY_SET;
		}
		public void addLabels(Set labels) {}
		/**
		 * Binds no names; the only effect is the equality check, whose own evaluation errors are
		 * rewrapped as BindException.
		 */
		public void bind(Value val, Context cont) throws BindException {
			try {
				if (!this.val.equals(val)) {
					throw new BindException("Constants not equal in bind.");
				}
			}
			catch (EvalException e) {
				throw new BindException("[" + e + "] occurred while binding a constant");
			}
		}
		public String toXMLString() {
			return "<atpat_const>" + val.toTypedString() + "</atpat_const>";
		}
	}
}
