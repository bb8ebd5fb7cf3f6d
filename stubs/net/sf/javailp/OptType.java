/* Stand-in for JavaILP (net.sf.javailp), written for this project; problems are solved through ojAlgo. */
package net.sf.javailp;

/** Direction of an objective. */
public enum OptType {
	/** Minimise the objective. */
	MIN,
	/** Maximise the objective. */
	MAX
}
