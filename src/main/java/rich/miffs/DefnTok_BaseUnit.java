/*
 * Evaluating it binds each listed label in the context to a new base unit made from that label's
 * own name.
 */
package rich.miffs;

import rich.miffs.value.Unit;
import rich.miffs.value.Value;

	class DefnTok_BaseUnit extends DefnTok {
		final String[] labs;
		public DefnTok_BaseUnit(String[] labs) {
			this.labs = labs;
		}

		public Value eval(Context c) throws EvalException {
			for (int i=0; i<labs.length; i++) {
				c.putVal(labs[i], Unit.makeBaseUnit(labs[i]));
			}
			return null;
		}

		/**
		 * Holds no expressions, so it has nothing to rewrite and returns itself from
		 * getContextlessCopy.
		 */
		public void renderContextless(Context c) throws EvalException {}

		public InputTok getContextlessCopy(Context c) throws EvalException {
			return this;
		}
		public String toXMLString() {
			StringBuffer acc = new StringBuffer("<defn_baseunit>");
			for (int i=0; i<labs.length; i++) {
				acc.append("<label>").append(labs[i]).append("</label>");
			}
			return acc.append("</defn_baseunit>").toString();
		}
	}
