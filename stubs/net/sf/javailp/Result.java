/* Stand-in for JavaILP (net.sf.javailp), written for this project; problems are solved through ojAlgo. */
package net.sf.javailp;

import java.util.Map;

/** A solution: one whole-number value per variable of the solved problem. */
public class Result {

	private final Map<Object, Number> values;

	Result(Map<Object, Number> values) {
		this.values = values;
	}

	/**
	 * @param variable a variable of the problem
	 * @return its value (a Long), or null if the variable was not in the problem
	 */
	public Number get(Object variable) {
		return values.get(variable);
	}

	/**
	 * @param variable a variable
	 * @return true if the solved problem had this variable
	 */
	public boolean containsVar(Object variable) {
		return values.containsKey(variable);
	}
}
