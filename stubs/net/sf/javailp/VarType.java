/* Stand-in for JavaILP (net.sf.javailp), written for this project; problems are solved through ojAlgo. */
package net.sf.javailp;

/** Type of a variable; every variable is solved as a non-negative integer. */
public enum VarType {
	/** Integer variable. */
	INT
}
