/* Stand-in for JavaILP (net.sf.javailp), written for this project; problems are solved through ojAlgo. */
package net.sf.javailp;

/** Creates solvers with a common set of parameters. */
public interface SolverFactory {

	/**
	 * @param key a parameter key, such as {@link Solver#TIMEOUT}
	 * @param value its value
	 */
	void setParameter(Object key, Object value);

	/** @return a new solver using the current parameters */
	Solver get();
}
