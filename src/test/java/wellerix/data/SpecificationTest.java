package wellerix.data;

import static org.junit.Assert.*;

import org.junit.Test;

import wellerix.Domain;
import wellerix.MainFrame;
import wellerix.TestFrame;

/** The consistency check and the minimal model of a specification. */
public class SpecificationTest {

	@Test
	public void minimalModelFollowsCardinalitiesInBothDirections() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			Specification s = d.getSpecification();
			Class a = d.addNewClass();
			a.setMinObj(2);
			Class b = d.addNewClass();
			// A left, B right: the right end (at B) says how many B each A links to
			Association ab = s.associate(a, b);
			// Each A links to 3 B and each B to 1 A. With at least 2 A, the minimum is 2 * 3 = 6
			// B.
			ab.setCards(1, 1, 3, 3);
			s.applyChanges();
			assertTrue(s.isConsistent());
			assertEquals(2, a.getMinModelObj());
			assertEquals(6, b.getMinModelObj());

			// as drawn in the GUI: B left, A right, left end 3..3, right end 1..1
			s.delete(ab);
			Association ba = s.associate(b, a);
			ba.setCards(3, 3, 1, 1);
			// Clears the computed minima, so the second check cannot pass on values left from the
			// first.
			a.setMinModelObj(0);
			b.setMinModelObj(0);
			s.applyChanges();
			assertTrue(s.isConsistent());
			assertEquals(2, a.getMinModelObj());
			assertEquals(6, b.getMinModelObj());
		});
	}

	@Test
	public void allSameEndBoundsThePartnerCount() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			Specification s = d.getSpecification();
			Class l = d.addNewClass(), r = d.addNewClass();
			l.setMinObj(3);
			// each L links to exactly one R, each R to one or two distinct L
			Association lr = s.associate(l, r);
			lr.setTypes(AssociationAttribute.UNIQUE, AssociationAttribute.ALL_SAME);
			// Each R takes at most 2 L, so 3 L need at least ceil(3 / 2) = 2 R.
			lr.setCards(1, 2, 1, 1);
			s.applyChanges();
			assertTrue(s.isConsistent());
			assertEquals(3, l.getMinModelObj());
			assertEquals(2, r.getMinModelObj());

			// a NON_UNIQUE end without a maximum sets no upper bound
			lr.setTypes(AssociationAttribute.NON_UNIQUE, AssociationAttribute.ALL_SAME);
			lr.setCards(0, -1, 1, 1);
			l.setMinObj(4);
			s.applyChanges();
			assertTrue(s.isConsistent());
			assertEquals(4, l.getMinModelObj());
		});
	}

	@Test
	public void impossibleCycleMarksItsClassesOnly() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			Specification s = d.getSpecification();
			Class a = d.addNewClass(), b = d.addNewClass(), c = d.addNewClass(), off = d.addNewClass();
			// each A to exactly 2 B, each B to exactly 2 C, each C to exactly 2 A: A = 8A
			s.associate(a, b).setCards(1, 1, 2, 2);
			s.associate(b, c).setCards(1, 1, 2, 2);
			Association ca = s.associate(c, a);
			ca.setCards(1, 1, 2, 2);
			// Cardinalities of 0..* on both ends demand nothing, so off stays consistent while the
			// cycle through a fails.
			s.associate(off, a).setCards(0, -1, 0, -1);
			s.applyChanges();
			assertFalse(s.isConsistent());
			assertFalse(a.isConsistent());
			assertFalse(b.isConsistent());
			assertFalse(c.isConsistent());
			assertTrue(off.isConsistent());
			assertFalse(ca.isConsistent());

			// each A to exactly 4 C, each C to exactly 1 A: C = 4A fits B = 2A, C = 2B
			ca.setCards(4, 4, 1, 1);
			// With one A, the chain gives 2 B and 4 C, which is what the direct A–C end asks for.
			a.setMinObj(1);
			s.applyChanges();
			assertTrue(s.isConsistent());
			for (Class k : s.getClasses()) {
				assertTrue(k.getName(), k.isConsistent());
			}
			assertTrue(ca.isConsistent());
			assertEquals(1, a.getMinModelObj());
			assertEquals(4, c.getMinModelObj());
		});
	}
}
