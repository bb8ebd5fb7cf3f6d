package wellerix.data;

import static org.junit.Assert.*;

import java.awt.Point;

import org.junit.Test;

import wellerix.Domain;
import wellerix.MainFrame;
import wellerix.TestFrame;

/** Minimal configuration and extending a configuration to a valid one. */
public class ConfigurationTest {

	/** At least 2 A; each A linked to exactly 3 B, each B to exactly 1 A. */
	private static Class[] spec(Domain d) {
		Class a = d.addNewClass();
		a.setMinObj(2);
		Class b = d.addNewClass();
		// Each B has exactly 1 A, and each A has exactly 3 B.
		d.getSpecification().associate(a, b).setCards(1, 1, 3, 3);
		d.getSpecification().applyChanges();
		assertTrue(d.getSpecification().isConsistent());
		return new Class[] { a, b };
	}

	private static long count(Configuration c, Class k) {
		// The type is compared by identity.
		return c.getInstances().stream().filter(i -> i.getType() == k).count();
	}

	private static void assertAllConsistent(Configuration c) {
		for (Instance i : c.getInstances()) {
			assertTrue(i.getName() + ": " + i.reportConflicts(), i.isConsistent());
		}
	}

	@Test
	public void minimalConfigurationHoldsTheMinimalModel() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			Class[] ab = spec(d);
			d.addNewMinimalConfiguration();
			assertEquals(1, d.getConfigurations().size());
			Configuration c = d.getConfigurations().get(0);
			assertEquals(2, count(c, ab[0]));
			// 2 A, each with 3 B of its own, make 6 B, 8 instances and 6 links.
			assertEquals(6, count(c, ab[1]));
			assertEquals(8, c.getView().getInstances().size());
			assertEquals(6, c.getLinks().size());
			assertEquals(6, c.getView().getLinks().size());
			assertAllConsistent(c);

			// with an ALL_SAME B end each A sends its 3 links to one B
			d.getSpecification().getAssociations().get(0).setTypes(AssociationAttribute.UNIQUE, AssociationAttribute.ALL_SAME);
			d.addNewMinimalConfiguration();
			c = d.getConfigurations().get(1);
			// One shared B per A gives 2 B.
			assertEquals(2, count(c, ab[1]));
			assertAllConsistent(c);
		});
	}

	@Test
	public void extendAddsPartnersAndCountsExistingLinksPerInstance() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			Class[] ab = spec(d);
			Configuration c = d.addNewConfiguration();
			Instance a1 = c.getView().addDropInstance(ab[0], new Point(100, 100));
			Instance b1 = c.getView().addDropInstance(ab[1], new Point(200, 100));
			Link l = c.link(a1, b1);
			c.getView().addNewLinkView(l);
			// a1 has 1 of its 3 B, so it is not consistent.
			assertFalse(a1.isConsistent());
			// extendConfiguration takes no configuration, so this makes sure c is the one shown.
			assertSame(c.getView().getDiagram(), mf.getDiagramPanel().getDiagram());

			d.extendConfiguration();
			// There are 2 A and 6 B, and the hand-made link is kept.
			assertEquals(8, c.getInstances().size());
			assertEquals(6, c.getLinks().size());
			assertTrue(c.getLinks().contains(l));
			// a1 already has one B, so it needs 2 more; the other A needs 3
			assertAllConsistent(c);
		});
	}

	@Test
	public void extendGivesEveryInstanceItsMinimumWhenTheLinksDoNotSpreadEvenly() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			Class a = d.addNewClass();
			Class b = d.addNewClass();
			// each B has 2 A, each A 1 or 2 B: 3 A need 2 B and 4 links
			d.getSpecification().associate(a, b).setCards(2, 2, 1, 2);
			d.getSpecification().applyChanges();
			Configuration c = d.addNewConfiguration();
			for (int i = 0; i < 3; i++) {
				c.getView().addDropInstance(a, new Point(100 * i, 100));
			}
			d.extendConfiguration();
			// 3 A × 1..2 B: 4 links fit in 2 B with 2 A each.
			assertEquals(2, count(c, b));
			assertEquals(4, c.getLinks().size());
			assertAllConsistent(c);
		});
	}
}
