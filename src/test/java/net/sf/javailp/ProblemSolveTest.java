package net.sf.javailp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Checks that the JavaILP stand-in really solves small integer problems through ojAlgo. */
public class ProblemSolveTest {
	private static Linear lin(Object... termPairs) {
		Linear l = new Linear();
		for (int i = 0; i < termPairs.length; i += 2)
			l.add((Number) termPairs[i], termPairs[i + 1]);
		return l;
	}

	private static Result solve(Problem p) {
		SolverFactory factory = new SolverFactoryLpSolve();
		factory.setParameter(Solver.VERBOSE, 0);
		factory.setParameter(Solver.TIMEOUT, 100);
		return factory.get().solve(p);
	}

	@Test
	public void solvesIntegerProblems() {
		Problem p = new Problem();
		p.add(lin(1, "|A|"), ">=", 2);
		p.add(lin(3, "|A|", -1, "|B|"), "<=", 0);
		p.add(new Constraint(lin(1, "|B|", -3, "|A|"), "<=", 0));
		p.setObjective(lin(1, "|A|", 1, "|B|"), OptType.MIN);
		assertEquals("3*|A| -1*|B| <= 0", p.getConstraints().get(1).toString());
		Result r = solve(p);
		assertEquals(2, r.get("|A|").intValue());
		assertEquals(6, r.get("|B|").intValue());
		Problem q = new Problem(); // no objective: any integer point will do
		q.add(lin(2, "A"), ">=", 3);
		q.add(lin(1, "A", -2, "B"), "<=", 0);
		r = solve(q);
		long a = r.get("A").longValue(), b = r.get("B").longValue();
		assertTrue(a >= 2 && a <= 2 * b);
		q.add(lin(2, "A", 3, "B"), "<=", 12);
		q.setObjective(lin(3, "A", 4, "B"), OptType.MAX);
		r = solve(q);
		assertEquals(3, r.get("A").intValue());
		assertEquals(2, r.get("B").intValue());
	}

	@Test
	public void infeasibleOrUnboundedGivesNull() {
		Problem p = new Problem();
		p.add(lin(1, "A"), ">=", 3);
		p.add(lin(1, "A"), "<=", 1);
		assertNull(solve(p));
		p = new Problem();
		p.add(lin(1, "A"), ">=", 1);
		p.setObjective(lin(1, "A"), OptType.MAX);
		assertNull(solve(p));
	}
}
