/* Stand-in for JavaILP (net.sf.javailp), written for this project; problems are solved through ojAlgo. */
package net.sf.javailp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

/**
 * Factory for solvers with lp_solve semantics, solving through ojAlgo: all variables are
 * non-negative integers and the objective is minimised unless MAX is given.
 */
public class SolverFactoryLpSolve implements SolverFactory {

	private final Map<Object, Object> parameters = new HashMap<>();

	/** Creates a factory without parameters. */
	public SolverFactoryLpSolve() {
	}

	/**
	 * Sets a parameter: {@link Solver#TIMEOUT} (seconds) is used, {@link Solver#VERBOSE} has no effect.
	 * @param key the parameter key
	 * @param value its value
	 */
	@Override
	public void setParameter(Object key, Object value) {
		parameters.put(key, value);
	}

	/** @return a solver using a copy of the current parameters */
	@Override
	public Solver get() {
		Object timeout = parameters.get(Solver.TIMEOUT);
		long millis = timeout instanceof Number ? Math.round(((Number) timeout).doubleValue() * 1000) : 0;
		return problem -> solve(problem, millis);
	}

	private static Result solve(Problem problem, long timeoutMillis) {
		// ojAlgo reports an unbounded integer problem as optimal, so the relaxation is tried first:
		// if it is unbounded or infeasible, so is the integer problem.
		Map<Object, Variable> vars = new LinkedHashMap<>();
		if (optimise(problem, false, timeoutMillis, vars) == null)
			return null;
		vars.clear();
		Optimisation.Result r = optimise(problem, true, timeoutMillis, vars);
		if (r == null)
			return null;
		Map<Object, Number> values = new LinkedHashMap<>();
		int i = 0;
		for (Object v : vars.keySet())
			values.put(v, Math.round(r.get(i++).doubleValue()));
		return new Result(values);
	}

	/** Builds and solves the model, filling vars; null if there is no feasible bounded solution. */
	private static Optimisation.Result optimise(Problem problem, boolean integer, long timeoutMillis, Map<Object, Variable> vars) {
		ExpressionsBasedModel model = new ExpressionsBasedModel();
		if (timeoutMillis > 0)
			model.options.time_abort = timeoutMillis;
		for (Object v : problem.getVariables())
			vars.put(v, model.addVariable("x" + vars.size()).lower(0).integer(integer));
		for (Constraint c : problem.getConstraints()) {
			double rhs = c.getRhs().doubleValue();
			if (c.getLhs().size() == 0) {
				// No variables: the constraint is 0 op rhs, which is simply true or false.
				boolean holds = c.getOperator().equals(">=") ? 0 >= rhs : c.getOperator().equals("<=") ? 0 <= rhs : rhs == 0;
				if (!holds)
					return null;
				continue;
			}
			Expression e = expression(model, c.getLhs(), vars);
			if (c.getOperator().equals(">="))
				e.lower(rhs);
			else if (c.getOperator().equals("<="))
				e.upper(rhs);
			else
				e.level(rhs);
		}
		if (problem.getObjective() != null)
			expression(model, problem.getObjective(), vars).weight(1);
		Optimisation.Result r = problem.getOptType() == OptType.MAX ? model.maximise() : model.minimise();
		Optimisation.State state = r.getState();
		return state.isFeasible() && state != Optimisation.State.UNBOUNDED ? r : null;
	}

	private static Expression expression(ExpressionsBasedModel model, Linear linear, Map<Object, Variable> vars) {
		Expression e = model.addExpression();
		for (int i = 0; i < linear.size(); i++) {
			Term t = linear.get(i);
			e.add(vars.get(t.getVariable()), t.getCoefficient().doubleValue());
		}
		return e;
	}
}
