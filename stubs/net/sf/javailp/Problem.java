/* Stand-in for JavaILP (net.sf.javailp), written for this project; problems are solved through ojAlgo. */
package net.sf.javailp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/** An integer linear problem: constraints and an optional objective over non-negative variables. */
public class Problem {

	private final List<Constraint> constraints = new ArrayList<>();
	private Linear objective;
	private OptType optType;

	/** Creates an empty problem. */
	public Problem() {
	}

	/**
	 * Adds the constraint "lhs op rhs".
	 * @param lhs the left-hand side
	 * @param operator "&gt;=", "&lt;=" or "="
	 * @param rhs the right-hand side
	 */
	public void add(Linear lhs, String operator, Number rhs) {
		add(new Constraint(lhs, operator, rhs));
	}

	/** @param constraint the constraint to add */
	public void add(Constraint constraint) {
		constraints.add(constraint);
	}

	/** @return the constraints, in insertion order (read-only) */
	public List<Constraint> getConstraints() {
		return Collections.unmodifiableList(constraints);
	}

	/** @return the number of constraints */
	public int getConstraintsCount() {
		return constraints.size();
	}

	/** @return the direction given with the objective, or null if none was given */
	public OptType getOptType() {
		return optType;
	}

	/** @return every variable of the constraints and the objective, in order of first appearance */
	public Collection<Object> getVariables() {
		LinkedHashSet<Object> vars = new LinkedHashSet<>();
		for (Constraint c : constraints)
			collect(c.getLhs(), vars);
		if (objective != null)
			collect(objective, vars);
		return vars;
	}

	/**
	 * Sets a variable's type. Every variable is solved as an integer anyway, so this does nothing.
	 * @param variable the variable
	 * @param type the type
	 */
	public void setVarType(Object variable, VarType type) {
	}

	/**
	 * Sets the objective; it is minimised unless the type is MAX.
	 * @param objective the expression to optimise
	 * @param optType MIN or MAX (null counts as MIN)
	 */
	public void setObjective(Linear objective, OptType optType) {
		this.objective = objective;
		this.optType = optType;
	}

	Linear getObjective() {
		return objective;
	}

	private static void collect(Linear linear, Collection<Object> vars) {
		for (int i = 0; i < linear.size(); i++)
			vars.add(linear.get(i).getVariable());
	}
}
