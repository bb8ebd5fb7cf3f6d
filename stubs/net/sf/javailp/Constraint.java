/* Stand-in for JavaILP (net.sf.javailp), written for this project; problems are solved through ojAlgo. */
package net.sf.javailp;

/** A linear constraint "lhs op rhs", with op one of "&gt;=", "&lt;=" or "=". */
public class Constraint {

	private final Linear lhs;
	private final String operator;
	private final Number rhs;

	/**
	 * @param lhs the left-hand side
	 * @param operator "&gt;=", "&lt;=" or "="
	 * @param rhs the right-hand side
	 */
	public Constraint(Linear lhs, String operator, Number rhs) {
		this.lhs = lhs;
		this.operator = operator;
		this.rhs = rhs;
	}

	/** @return the left-hand side */
	public Linear getLhs() {
		return lhs;
	}

	/** @return the operator: "&gt;=", "&lt;=" or "=" */
	public String getOperator() {
		return operator;
	}

	/** @return the right-hand side */
	public Number getRhs() {
		return rhs;
	}

	/** @return the inequality, e.g. "1*|A| -3*|B| &lt;= 0" */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lhs.size(); i++) {
			Term t = lhs.get(i);
			if (i > 0)
				sb.append(t.getCoefficient().doubleValue() < 0 ? " " : " +");
			sb.append(t.getCoefficient()).append('*').append(t.getVariable());
		}
		if (lhs.size() == 0)
			sb.append('0');
		return sb.append(' ').append(operator).append(' ').append(rhs).toString();
	}
}
