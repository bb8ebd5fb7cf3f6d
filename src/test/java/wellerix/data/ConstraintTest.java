package wellerix.data;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

import wellerix.Domain;
import wellerix.MainFrame;
import wellerix.TestFrame;
import wellerix.gui.view.AssociationView;

/** Path constraints narrow the maximum of an association end. */
public class ConstraintTest {

	/**
	 * These fields are set by triangle().
	 */
	private Class a, c;
	private Association ab, bc, ac;

	/** A, B, C with each A to 2..3 B, each B to 1..2 C and each A to 0..10 C. */
	private Specification triangle(Domain d) {
		Specification s = d.getSpecification();
		a = d.addNewClass();
		Class b = d.addNewClass();
		c = d.addNewClass();
		b.getView().setLocation(200, 300);
		c.getView().setLocation(400, 0);
		a.getView().setLocation(0, 0);
		(ab = s.associate(a, b)).setCards(1, 1, 2, 3);
		(bc = s.associate(b, c)).setCards(0, -1, 1, 2);
		(ac = s.associate(a, c)).setCards(0, -1, 0, 10);
		// Only ac's view is added, and it is the one red() draws.
		s.getView().addNewAssociationView(ac);
		return s;
	}

	/** Red pixels of the drawn association: its constrained maximum is drawn in red. */
	private static int red(AssociationView v) {
		int n = 0;
		for (int p : TestFrame.drawn(v)) {
			// Only exactly-red pixels count.
			n += p == Color.RED.getRGB() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void constraintLowersMaximumUntilDeactivatedOrDeleted() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Specification s = triangle(mf.getDomain());
			// With no constraint, the maximum is drawn without red.
			assertEquals(0, red(ac.getView()));
			// A -ab-> B -bc-> C = A -ac-> C: each A reaches at most 3 * 2 = 6 C
			Constraint k = s.addNewConstraint();
			k.addLhsPart(ab, false);
			k.addLhsPart(bc, false);
			k.addRhsPart(ac, false);
			// ab ends at B where bc starts, so the two parts chain.
			assertTrue(k.match(k.getLhs().get(0), k.getLhs().get(1)));
			assertTrue(k.computeResultingInterval());
			// The maximum of ac's right end drops from 10 to 6. The left end stays -1, and ab's
			// right end keeps its own maximum of 3.
			assertEquals(6, ac.getConstrainedMaxRight());
			assertEquals(-1, ac.getConstrainedMaxLeft());
			assertEquals(3, ab.getConstrainedMaxRight());
			assertTrue(red(ac.getView()) > 0);

			// Deactivating restores the unconstrained 10 and removes the red.
			k.setActive(false);
			assertEquals(10, ac.getConstrainedMaxRight());
			assertEquals(0, red(ac.getView()));
			k.setActive(true);
			assertEquals(6, ac.getConstrainedMaxRight());
			// edited again, as the dialog does it: the parts are built anew
			k.clear();
			k.addLhsPart(ab, false);
			k.addLhsPart(bc, false);
			k.addRhsPart(ac, false);
			assertTrue(k.computeResultingInterval());
			// Deleting the constraint also restores 10.
			s.delete(k);
			assertEquals(10, ac.getConstrainedMaxRight());
			assertFalse(s.getConstraints().contains(k));

			// the same with C -ca-> A in place of ac, read backwards on the right hand side
			s.delete(ac);
			Association ca = s.associate(c, a);
			ca.setCards(0, 10, 0, -1);
			Constraint inv = s.addNewConstraint();
			inv.addLhsPart(ab, false);
			inv.addLhsPart(bc, false);
			// With ca read backwards, its left end is the one narrowed to 6.
			inv.addRhsPart(ca, true);
			assertTrue(inv.computeResultingInterval());
			assertEquals(6, ca.getConstrainedMaxLeft());
			assertEquals(-1, ca.getConstrainedMaxRight());
		});
	}

	@Test
	public void nonMatchingSidesGiveFalseAndAMessage() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Specification s = triangle(mf.getDomain());
			Constraint k = s.addNewConstraint();
			k.addLhsPart(ab, false);
			k.addLhsPart(ac, false);
			// ab ends at B but ac starts at A, so the path breaks.
			assertFalse(k.match(k.getLhs().get(0), k.getLhs().get(1)));
			assertFalse(k.computeResultingInterval());
			assertEquals("Left hand side and right hand side do not match", k.getErrorMessage());

			// ranges that cannot meet: the path gives 2..6 C per A, ac asks for 7..10
			k.clear();
			k.addLhsPart(ab, false);
			k.addLhsPart(bc, false);
			k.addRhsPart(ac, false);
			// The cards are changed after the parts are built, and computeResultingInterval uses
			// the current ones.
			ac.setCards(0, -1, 7, 10);
			assertFalse(k.computeResultingInterval());
			assertTrue(k.getErrorMessage(), k.getErrorMessage().contains("not satisfiable"));
			// A failed constraint leaves the maximum at 10.
			assertEquals(10, ac.getConstrainedMaxRight());

			// the kinds differ between the sides
			ac.setCards(0, -1, 0, 10);
			ac.setTypes(AssociationAttribute.NON_UNIQUE, AssociationAttribute.NON_UNIQUE);
			assertFalse(k.computeResultingInterval());
			// Differing kinds give the same message as a broken path.
			assertEquals("Left hand side and right hand side do not match", k.getErrorMessage());

			// ALL_SAME paths have no bounds: the user must get a message, not a crash
			for (Association x : s.getAssociations()) {
				x.setTypes(AssociationAttribute.ALL_SAME, AssociationAttribute.ALL_SAME);
			}
			assertFalse(k.computeResultingInterval());
			assertTrue(k.getErrorMessage() != null && !k.getErrorMessage().isEmpty());
		});
	}
}
