/*
 * Checks that a domain survives two save-and-open round trips through the File menu. The first
 * pass builds two classes, an association, a constraint and a configuration with two linked
 * instances, renames a class and the configuration, then saves and reopens. The second checks what
 * was loaded, adds a class, an instance and a configuration whose ids and names must not clash
 * with loaded ones, and saves and reopens again. The third checks everything from both passes.
 */
package wellerix;

import static org.junit.Assert.*;

import java.awt.Point;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wellerix.data.Association;
import wellerix.data.Class;
import wellerix.data.Configuration;
import wellerix.data.Constraint;
import wellerix.data.Instance;
import wellerix.data.Specification;
import wellerix.gui.MainMenu;
import wellerix.gui.view.ClassView;

/** Save, open, add, save and open again; loaded ids stay unique. */
public class DomainFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Save As, then Open, through the File menu's own steps with the file chooser answered. */
	private static void saveAndOpen(MainFrame mf, File f) {
		// var keeps the anonymous type, so saveThenOpen can be called; chooseFile answers both
		// saving and opening with the same file, so no dialog opens.
		var menu = new MainMenu(mf) {
			protected File chooseFile(boolean save, String description, String... endings) {
				return f;
			}

			void saveThenOpen() {
				saveAs();
				open();
			}
		};
		menu.saveThenOpen();
	}

	/**
	 * Instances are named by getName; anything else, such as classes and configurations, by
	 * toString.
	 */
	private static List<String> names(List<?> l) {
		return l.stream().map(o -> o instanceof Instance ? ((Instance) o).getName() : o.toString())
				.collect(Collectors.toList());
	}

	@Test
	public void reopenedDomainKeepsEverythingAndNewIdsDiffer() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		File file = new File(tmp.getRoot(), "d.cld");
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			Specification s = d.getSpecification();
			Class a = d.addNewClass(), b = d.addNewClass();
			a.getView().setLocation(40, 50);
			a.setMinPartner(1);
			a.setMaxPartner(2);
			a.getView().setSizeFromName();
			b.getView().setLocation(300, 60);
			Association ab = s.associate(a, b);
			ab.setCards(1, 1, 2, 2);
			s.getView().addNewAssociationView(ab);
			Constraint k = s.addNewConstraint();
			k.addLhsPart(ab, false);
			k.addRhsPart(ab, false);
			Configuration c = d.addNewConfiguration();
			Instance a1 = c.getView().addDropInstance(a, new Point(70, 80));
			Instance b1 = c.getView().addDropInstance(b, new Point(170, 90));
			c.getView().addNewLinkView(c.link(a1, b1));
			b.setName("Class3"); // renamed by the user: the next id's default name is taken
			c.setName("Configuration2"); // as after an undone configuration: the same for the next one
			saveAndOpen(mf, file);
		});
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			Specification s = d.getSpecification();
			assertEquals(file.getAbsolutePath(), d.getPath());
			assertEquals(1, s.getAssociations().size());
			assertEquals(1, s.getConstraints().size());
			Configuration c = d.getConfigurations().get(0);
			assertEquals(c.getName(), mf.getDiagramPanel().getDiagram().getName());
			Set<String> loaded = new HashSet<String>(names(s.getClasses()));
			loaded.addAll(names(d.getConfigurations()));
			loaded.addAll(names(c.getInstances()));
			Set<Integer> ids = new HashSet<Integer>();
			// Instance ids go in negated, so an instance id cannot match an equal class id in the
			// one set.
			s.getClasses().forEach(k -> ids.add(k.getId()));
			c.getInstances().forEach(i -> ids.add(-i.getId()));

			Class n = d.addNewClass();
			n.getView().setLocation(500, 70);
			assertFalse(ids.contains(n.getId()));
			assertFalse(loaded.contains(n.getName()));
			// The two first classes took ids 1 and 2, so the new class gets 3; the name Class3 is
			// held by the renamed class, so Class4 is expected.
			assertEquals(3, n.getId());
			assertEquals("Class4", n.getName());
			// A second instance of Class1, expected later as Class1(2).
			Instance ni = c.getView().addDropInstance(s.getClasses().get(0), new Point(270, 100));
			assertFalse(ids.contains(-ni.getId()));
			assertFalse(loaded.contains(ni.getName()));
			Configuration nc = d.addNewConfiguration();
			assertFalse(loaded.contains(nc.getName()));
			// Configuration2 is held by the renamed configuration, so this one is expected as
			// Configuration3, matching its id.
			assertEquals("Configuration" + nc.getId(), nc.getName());
			nc.getView().addDropInstance(n, new Point(90, 95));
			saveAndOpen(mf, file);
		});
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			Specification s = d.getSpecification();
			assertEquals(List.of("Class1", "Class3", "Class4"), names(s.getClasses()));
			ClassView av = s.getClassForName("Class1").getView();
			// The view drawn right after opening must match, pixel for pixel, the view drawn after
			// its title is rebuilt from the loaded class.
			int[] opened = TestFrame.drawn(av);
			av.setSizeFromName(); // the title built again from the class, as the class dialog does
			assertArrayEquals(opened, TestFrame.drawn(av));
			// Class and instance positions from both passes survive the round trips.
			assertEquals(List.of(new Point(40, 50), new Point(300, 60), new Point(500, 70)), s.getClasses().stream()
					.map(k -> k.getView().getBounds().getLocation()).collect(Collectors.toList()));
			Association ab = s.getAssociations().get(0);
			// The reloaded association is attached to the reloaded Class1, and the constraint's
			// first left part names that association.
			assertTrue(s.getClassForName("Class1").getEnds().contains(ab.getRight()));
			assertEquals(ab, s.getConstraints().get(0).getLhs().get(0).association);
			assertEquals(List.of("Configuration2", "Configuration3"), names(d.getConfigurations()));
			Configuration c = d.getConfigurations().get(0);
			assertEquals(List.of("Class1(1)", "Class2(1)", "Class1(2)"), names(c.getInstances()));
			assertEquals(List.of(new Point(70, 80), new Point(170, 90), new Point(270, 100)), c.getInstances().stream()
					.map(i -> i.getView().getCenter()).collect(Collectors.toList()));
			assertEquals(1, c.getView().getLinks().size());
			assertEquals(1, c.getLinks().size());
			assertEquals(1, d.getConfigurations().get(1).getInstances().size());
			// After the second open, the diagram shown is the configuration added last.
			assertEquals("Configuration3", mf.getDiagramPanel().getDiagram().getName());
		});
	}
}
