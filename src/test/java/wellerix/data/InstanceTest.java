/*
 * Checks how an instance judges its links against the cardinality and kind of the association end
 * on the far side, and what conflict text it reports. Each scenario builds classes, an association
 * and a configuration inside TestFrame.onEdt, drops instances through the configuration view and
 * links them with the link helper, then reads isConsistent and reportConflicts. The second test
 * shows that deleting the association, or a class together with its instances, removes the
 * conflicts.
 */
package wellerix.data;

import static org.junit.Assert.*;

import java.awt.Point;

import org.junit.Test;

import wellerix.Domain;
import wellerix.MainFrame;
import wellerix.TestFrame;

/** Instances that break a cardinality report their conflicts. */
public class InstanceTest {

	/**
	 * Creates the link in the configuration and also registers its view, so the link is drawn and
	 * can later be deleted through the diagram.
	 */
	private static Link link(Configuration c, Instance i1, Instance i2) {
		Link l = c.link(i1, i2);
		c.getView().addNewLinkView(l);
		return l;
	}

	@Test
	public void conflictsFollowTheKindOfTheAssociationEnd() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			Class a = d.addNewClass(), b = d.addNewClass();
			Association ab = d.getSpecification().associate(a, b);
			// each A to exactly 2 B, each B to any number of A
			ab.setCards(0, -1, 2, 2);

			Configuration c = d.addNewConfiguration();
			Instance a1 = c.getView().addDropInstance(a, new Point(50, 50));
			Instance b1 = c.getView().addDropInstance(b, new Point(150, 50));
			Instance b2 = c.getView().addDropInstance(b, new Point(250, 50));
			// With no links a1 has 0 of the 2 required B objects.
			assertFalse(a1.isConsistent());
			assertTrue(a1.reportConflicts(), a1.reportConflicts().startsWith("<html>") && a1.reportConflicts().contains("[2..2] UNIQUE to " + b.getName() + "; Current: 0 link"));
			// B's end allows 0 to any number of A, so b1 reports an empty string.
			assertEquals("", b1.reportConflicts());
			link(c, a1, b1);
			link(c, a1, b1);
			// Under UNIQUE, two links to the same b1 count as one distinct object.
			assertTrue(a1.reportConflicts(), a1.reportConflicts().contains("Current: 1 unique object"));
			link(c, a1, b2);
			// b1 and b2 are two distinct objects, which matches [2..2].
			assertTrue(a1.reportConflicts(), a1.isConsistent());

			ab.setTypes(AssociationAttribute.NON_UNIQUE, AssociationAttribute.NON_UNIQUE);
			// A fresh configuration, so the links made under UNIQUE do not count here.
			c = d.addNewConfiguration();
			a1 = c.getView().addDropInstance(a, new Point(50, 50));
			b1 = c.getView().addDropInstance(b, new Point(150, 50));
			link(c, a1, b1);
			assertTrue(a1.reportConflicts(), a1.reportConflicts().contains("[2..2] NON_UNIQUE to " + b.getName() + "; Current: 1 link"));
			link(c, a1, b1);
			assertTrue(a1.reportConflicts(), a1.isConsistent());
			link(c, a1, b1);
			// NON_UNIQUE counts every link, so the third one exceeds the maximum of 2.
			assertTrue(a1.reportConflicts(), a1.reportConflicts().contains("Current: 3 links"));

			ab.setTypes(AssociationAttribute.ALL_SAME, AssociationAttribute.ALL_SAME);
			c = d.addNewConfiguration();
			a1 = c.getView().addDropInstance(a, new Point(50, 50));
			b1 = c.getView().addDropInstance(b, new Point(150, 50));
			b2 = c.getView().addDropInstance(b, new Point(250, 50));
			link(c, a1, b1);
			Link other = link(c, a1, b2);
			// ALL_SAME requires every link to go to one object; links to b1 and b2 differ.
			assertTrue(a1.reportConflicts(), a1.reportConflicts().contains("Not all the same"));
			c.getView().delete(other.getView());
			// With one link left, the count falls below 2.
			assertTrue(a1.reportConflicts(), a1.reportConflicts().contains("Current: 1 link"));
			link(c, a1, b1);
			assertTrue(a1.reportConflicts(), a1.isConsistent());
		});
	}

	@Test
	public void deletedAssociationGivesNoConflict() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			Specification s = d.getSpecification();
			Class a = d.addNewClass(), b = d.addNewClass();
			Association ab = s.associate(a, b);
			// Each A to exactly 2 B and each B to exactly 1 A, so both lone instances are
			// inconsistent.
			ab.setCards(1, 1, 2, 2);
			// The association gets a view so it can be deleted through the specification diagram
			// below.
			s.getView().addNewAssociationView(ab);
			Configuration c = d.addNewConfiguration();
			Instance a1 = c.getView().addDropInstance(a, new Point(50, 50));
			Instance b1 = c.getView().addDropInstance(b, new Point(150, 50));
			assertFalse(a1.isConsistent());
			assertFalse(b1.isConsistent());

			// Deleting the association through its view removes its cardinality from both
			// instances.
			s.getView().delete(ab.getView());
			assertTrue(a1.reportConflicts(), a1.isConsistent());
			assertTrue(b1.reportConflicts(), b1.isConsistent());

			// a deleted class takes its instances and their links along
			ab = s.associate(a, b);
			s.getView().addNewAssociationView(ab);
			c.getView().addNewLinkView(c.link(a1, b1));
			// Deleting b's class view leaves only a1 and no link views.
			s.getView().delete(b.getView());
			assertEquals(1, c.getInstances().size());
			assertEquals(0, c.getView().getLinks().size());
			d.extendConfiguration();
			assertTrue(a1.isConsistent());
		});
	}
}
