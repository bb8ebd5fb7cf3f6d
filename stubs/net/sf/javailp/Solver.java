/* Stand-in for JavaILP (net.sf.javailp), written for this project; problems are solved through ojAlgo. */
package net.sf.javailp;

/** Solves problems; parameter keys are given to {@link SolverFactory#setParameter}. */
public interface Solver {

	/** Parameter key for the verbosity level (accepted, no effect). */
	int VERBOSE = 0;

	/** Parameter key for the time limit in seconds. */
	int TIMEOUT = 1;

	/**
	 * @param problem the problem
	 * @return a solution, or null if the problem is infeasible or unbounded
	 */
	Result solve(Problem problem);
}
