/*
 * Represents a pattern as one or more atomic patterns plus the set of labels they bind.
 * makePattern parses atomic patterns greedily, and the constructor rejects any label bound twice.
 */
package rich.miffs;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import rich.util.SetOperations;

public class Pattern {

	public AtPat[] ats;
	public Set labels;

	public Pattern(AtPat[] ats) throws ParseException {
		this.ats = ats;
		this.labels = new TreeSet();
		// For example, if a first atom binds x and a later atom binds x again, the intersection is
		// non-empty and a ParseException is raised.
		for (int i = 0; i < ats.length; i++) {
			Object o = SetOperations.getElementFromIntersection(
				this.labels, ats[i].labels);
			if (o != null)
				throw new ParseException("The label '"+o+"' is bound "
					+ "more than once in the same pattern");
			this.labels.addAll(ats[i].labels);
		}
	}

	// <pattern> ::= <atPat>+
	public static Pattern makePattern(TokenIterator in, ParseContext ctx)
	throws ParseException {
		ArrayList ats = new ArrayList();
		ats.add(AtPat.makeAtPat(in, ctx));

		// The first atom is required. Before each further attempt the mark is set at the current
		// position, so a failed attempt rewinds to just after the last successful atom.
		Object ticket = in.mark();
		try {
			while (true) {
				in.mark(ticket);
				ats.add(AtPat.makeAtPat(in, ctx));
			}
		}
		catch (ParseException e)
		{
			in.reset(ticket);
			in.revoke(ticket);
			return new Pattern(
				(AtPat[])ats.toArray(new AtPat[ats.size()]));
		}
	}

	public String toXMLString() {
		StringBuffer acc = new StringBuffer("<pattern>");
		for (int i = 0; i < ats.length; i++) {
			acc.append(ats[i].toXMLString());
		}
		acc.append("</pattern>");
		return acc.toString();
	}


}
