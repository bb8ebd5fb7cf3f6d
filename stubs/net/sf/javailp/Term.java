/* Stand-in for JavaILP (net.sf.javailp), written for this project; problems are solved through ojAlgo. */
package net.sf.javailp;

/** One term of a linear expression: a coefficient times a variable. */
public class Term {

	private final Number coefficient;
	private final Object variable;

	Term(Number coefficient, Object variable) {
		this.coefficient = coefficient;
		this.variable = variable;
	}

	/** @return the coefficient */
	public Number getCoefficient() {
		return coefficient;
	}

	/** @return the variable */
	public Object getVariable() {
		return variable;
	}
}
