/*
 * Base type for parsed top-level input and its list form. makeInput reads definitions and
 * expressions separated by semicolons into an InputTok_List. Each token evaluates against a
 * Context, makes a context-free copy, and renders itself as XML, which writeFormattedXMLString
 * reparses and pretty-prints.
 */
package rich.miffs;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.crimson.tree.XmlDocument;

import rich.miffs.value.Value;

public abstract class InputTok {

	// <input> ::= (<defn> | <exp>) (";" (<defn> | <exp>))*
	public static InputTok makeInput(TokenIterator in, ParseContext ctx)
	throws ParseException {
		ArrayList inputs = new ArrayList();
		// Parsing stops at the first item not followed by ';', or when a ';' ends the input, so a
		// trailing semicolon is accepted: "a; b;" yields two items.
		do {
			if (DefnTok.isDefnStart(in, ctx))
				inputs.add(DefnTok.makeDefn(in, ctx));
			else
				inputs.add(ExpTok.makeExp(in, ctx));
		} while (in.tryMatchString(";") && !in.isDone());

		return new InputTok_List(inputs);
	}

	public abstract Value eval(Context cont) throws EvalException;

	public abstract InputTok getContextlessCopy(Context cont)
	throws EvalException;

	public abstract String toXMLString();

	public void writeFormattedXMLString(OutputStream out)
	throws MiffsException {
		// Any failure, including a parse error on the generated XML, is printed and not rethrown.
		try {
		String xml = this.toXMLString();

		XmlDocument d = (XmlDocument)DocumentBuilderFactory.newInstance()
			.newDocumentBuilder()
			.parse(new ByteArrayInputStream(xml.getBytes()));
		Writer w = new OutputStreamWriter(out);
		d.writeChildrenXml(d.createWriteContext(w, 0));
		w.flush();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public static class InputTok_List extends InputTok {

		private List list;

		public InputTok_List(List list) {
			this.list = list;
		}

		public Value eval(Context c) throws EvalException {
			Value ans = null;
			Iterator it = this.list.iterator();
			// Items run in order in the same context. Each non-null result is bound as ans so
			// later items can use it, and the last item's value is returned even if it is null.
			while (it.hasNext()) {
				ans = ((InputTok)(it.next())).eval(c);
				if (ans != null) {
					c.putVal(Miffs.IT_STRING, ans);
				}
			}
			return ans;
		}

		public InputTok getContextlessCopy(Context c) throws EvalException {
			ArrayList acc = new ArrayList(list.size());
			for (int i = 0; i < list.size(); i++) {
				acc.add(((InputTok)(list.get(i))).getContextlessCopy(c));
			}
			return new InputTok_List(acc);
		}

		public String toXMLString() {
			StringBuffer acc = new StringBuffer("<input>");
			Iterator it = this.list.iterator();
			while (it.hasNext()) {
				acc.append(((InputTok)(it.next())).toXMLString());
			}
			return acc.append("</input>").toString();
		}
	}

}
