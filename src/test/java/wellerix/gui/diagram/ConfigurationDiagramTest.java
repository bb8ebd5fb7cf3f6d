/*
 * Tests the object diagram of a configuration. Classes are made on the specification, then a
 * configuration is added with the menu; instances come from classes dropped on the panel, links
 * from two Ctrl+clicks on instances, and moves from mouse drags. dragFromTree produces the Class a
 * real drag from the domain tree would carry, and redPixels measures from a painted image whether
 * inconsistent instances are drawn red.
 */
package wellerix.gui.diagram;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;
import org.junit.Test;

import wellerix.TestFrame;
import wellerix.data.Class;
import wellerix.data.*;
import wellerix.env.Environment;
import wellerix.gui.*;

/** Configurations, their instances and links, edited on the object diagram. */
public class ConfigurationDiagramTest extends UserSession {

	private Configuration newConfiguration() {
		menu("New configuration");
		// Assumes the menu appends the new configuration at the end of the list.
		return mf.getDomain().getConfigurations().get(mf.getDomain().getConfigurations().size() - 1);
	}

	/** Selects the class in the tree and returns what the tree hands to a drop when it is dragged. */
	private Class dragFromTree(Class c) throws Exception {
		DomainTree tree = mf.getDomainTree();
		tree.setSelectionPath(new TreePath(new Object[] {mf.getDomain(), spec(), c}));
		Clipboard clip = new Clipboard("drag");
		// Exporting to a private clipboard with COPY runs the tree's transfer handler as a drag
		// would, without a real drag gesture.
		tree.getTransferHandler().exportToClipboard(tree, clip, TransferHandler.COPY);
		return (Class) clip.getContents(null).getTransferData(DomainTree.CLASS_FLAVOR);
	}

	/** Paints the panel and counts its clearly red pixels. */
	private int redPixels() {
		BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		panel.paint(img.createGraphics());
		// A pixel counts when red exceeds 200 and green and blue are both below 80: 0xE01010
		// counts, while white 0xFFFFFF and black do not.
		return (int) Arrays.stream(img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth()))
				.filter(rgb -> (rgb >> 16 & 255) > 200 && (rgb >> 8 & 255) < 80 && (rgb & 255) < 80).count();
	}

	@Test
	public void newConfigurationMenuShowsItsDiagramAndTheTreeListsIt() throws Exception {
		TestFrame.onEdt(() -> {
			Configuration c = newConfiguration();
			assertSame(c.getView().getDiagram(), panel.getDiagram());
			assertTrue(treeShows(mf.getDomain(), c));
			// Adding a configuration is one undoable step.
			assertEquals(1, undoEntries());
			assertNotEquals("a second configuration gets another name", c.getName(), newConfiguration().getName());
		});
	}

	@Test
	public void classesDraggedFromTheTreeBecomeInstancesThatCtrlClickLinksAndDraggingMovesWithTheLink() throws Exception {
		TestFrame.onEdt(() -> {
			Class a = newClassAt(40, 40);
			Class b = newClassAt(300, 40);
			Configuration c = newConfiguration();
			panel.classDroped(dragFromTree(a), new Point(100, 100));
			panel.classDroped(dragFromTree(b), new Point(300, 100));
			// A drop without a class adds nothing to a configuration, so two instances remain.
			panel.classDroped(null, new Point(500, 100));
			assertEquals(2, c.getInstances().size());
			assertEquals(2, c.getView().getInstances().size());
			Instance ia = c.getInstances().get(0);
			Instance ib = c.getInstances().get(1);
			assertSame(a, ia.getType());
			// The drop point becomes the instance's centre.
			assertEquals(new Point(100, 100), ia.getView().getCenter());
			ctrlClick(100, 100);
			ctrlClick(100, 100); // a second Ctrl+click unselects
			// After selecting and unselecting ia, only ib is selected, so no link is made yet.
			ctrlClick(300, 100);
			assertTrue(c.getLinks().isEmpty());
			// Clicking ia while ib is selected links the two and clears both selections.
			ctrlClick(100, 100);
			assertEquals(1, c.getLinks().size());
			Link l = c.getLinks().get(0);
			assertTrue(l.getInstances().contains(ia) && l.getInstances().contains(ib));
			assertSame(l.getView(), c.getView().getLinks().get(0));
			assertFalse(ia.getView().isSelected() || ib.getView().isSelected());
			redPixels(); // the diagram is painted before and after the drag
			// Dragging from the centre moves the instance by (60, 80), so its centre lands on
			// (160, 180).
			drag(100, 100, 160, 180, MouseEvent.BUTTON1);
			assertEquals(new Point(160, 180), ia.getView().getCenter());
			redPixels();
			Line2D line = l.getView().getLine();
			// The line end that belongs to ia is P1 when ia is the link's left instance, otherwise
			// P2.
			assertTrue("the link follows the moved instance", (l.getLeft() == ia ? line.getP1() : line.getP2()).distance(160, 180) < 1);
		});
	}

	@Test
	public void instanceMissingARequiredLinkIsRedWithItsConflictAsToolTipUntilLinked() throws Exception {
		TestFrame.onEdt(() -> {
			Class a = newClassAt(40, 40);
			Class b = newClassAt(300, 40);
			Association as = spec().associate(a, b);
			spec().getView().addNewAssociationView(as);
			// Each A needs at least one B and each B at least one A.
			as.setCards(1, Environment.CARDINALITY_STAR, 1, Environment.CARDINALITY_STAR);
			spec().applyChanges();
			Configuration c = newConfiguration();
			panel.classDroped(a, new Point(100, 100));
			panel.classDroped(b, new Point(300, 100));
			move(600, 400);
			assertFalse(c.getInstances().get(0).isConsistent());
			// More than 20 red pixels means the unlinked instances are drawn in red.
			assertTrue("an inconsistent instance is drawn red", redPixels() > 20);
			move(100, 100);
			String tip = panel.getToolTipText();
			// Hovering over the instance shows its conflict, naming the association and its [1..*]
			// cardinality.
			assertTrue("tool tip: " + tip, tip != null && tip.contains(as.getName()) && tip.contains("[1..*]"));
			move(600, 400);
			assertNull("no tool tip away from the instance", panel.getToolTipText());
			ctrlClick(100, 100);
			// Linking the two instances satisfies both ends.
			ctrlClick(300, 100);
			move(600, 400);
			assertTrue(c.getInstances().get(0).isConsistent() && c.getInstances().get(1).isConsistent());
			assertEquals("nothing red once linked", 0, redPixels());
			move(100, 100);
			assertNull(panel.getToolTipText());
		});
	}
}
