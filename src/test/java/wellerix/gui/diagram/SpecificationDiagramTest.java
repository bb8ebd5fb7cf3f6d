/*
 * Tests building a specification through the GUI. Classes come from the New class menu or a drop
 * on the panel, and associations from Ctrl+clicks on classes. Each change is checked against the
 * diagram, the tree and the undo stack. The points clicked lie inside classes placed by
 * newClassAt.
 */
package wellerix.gui.diagram;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import org.junit.Test;

import wellerix.*;
import wellerix.data.Class;
import wellerix.data.*;
import wellerix.env.Environment;
import wellerix.gui.UserSession;
import wellerix.gui.dialogs.EditAssociationDialog;

/** Classes and associations made with the menu and the mouse on the class diagram. */
public class SpecificationDiagramTest extends UserSession {

	/**
	 * Integer centre of the class view's bounds, with halves rounded down.
	 */
	private static Point centre(Class c) {
		Rectangle r = c.getView().getBounds();
		return new Point(r.x + r.width / 2, r.y + r.height / 2);
	}

	@Test
	public void newClassMenuAddsClassShownInTreeAndDraggingMovesIt() throws Exception {
		TestFrame.onEdt(() -> {
			Class c = newClassAt(40, 40);
			assertEquals(1, spec().getClasses().size());
			assertTrue(spec().getView().getClasses().contains(c.getView()));
			assertEquals(1, undoEntries());
			assertTrue("the tree shows the new class", treeShows(mf.getDomain(), spec(), c));
			drag(100, 100, 170, 130, MouseEvent.BUTTON1);
			// The drag offset (70, 30) moves the class from (40, 40) to (110, 70).
			assertEquals(new Point(110, 70), c.getView().getBounds().getLocation());
		});
	}

	@Test
	public void classDroppedOnSpecificationIsAddedCentredAtTheDropPointOfThePannedView() throws Exception {
		TestFrame.onEdt(() -> {
			// On the specification, a drop without a class adds a new class centred on the drop
			// point.
			panel.classDroped(null, new Point(300, 200));
			assertEquals(new Point(300, 200), centre(spec().getClasses().get(0)));
			// the drop point is on the screen: after the view moved right it lies further left in the diagram
			menu("Move right");
			// Dropping an existing class still adds a second class rather than moving the first;
			// Move right shifted the view by 100, so screen x 300 is diagram x 200.
			panel.classDroped(spec().getClasses().get(0), new Point(300, 200));
			assertEquals(2, spec().getClasses().size());
			assertEquals(new Point(200, 200), centre(spec().getClasses().get(1)));
			assertEquals(2, undoEntries());
		});
	}

	@Test
	public void ctrlClickingTwoClassesOrOneTwiceAssociatesThem() throws Exception {
		TestFrame.onEdt(() -> {
			Class a = newClassAt(40, 40);
			Class b = newClassAt(300, 40);
			ctrlClick(100, 100);
			// The two points lie inside a and b; the second click associates them, with the
			// first-clicked class on the left.
			ctrlClick(360, 100);
			assertEquals(1, spec().getAssociations().size());
			Association ab = spec().getAssociations().get(0);
			assertTrue(ab.getLeftClass() == a && ab.getRightClass() == b);
			assertTrue("the association is drawn", spec().getView().getAssociations().contains(ab.getView()));
			// Two classes and one association, each one undo entry.
			assertEquals(3, undoEntries());
			assertFalse(a.getView().isSelected() || b.getView().isSelected());
			// Opened directly on the new association and closed below without OK.
			EditAssociationDialog edit = new EditAssociationDialog(ab);
			edit.dispatchEvent(new WindowEvent(edit, WindowEvent.WINDOW_CLOSING)); // the title bar's close button
			assertNull("a screen export no longer paints the closed dialog", Environment.CURRENT_DIALOG);
			ctrlClick(360, 100);
			// Two Ctrl+clicks on the same class make a self-association.
			ctrlClick(360, 100);
			assertEquals(2, spec().getAssociations().size());
			Association self = spec().getAssociations().get(1);
			assertTrue(self.getLeftClass() == b && self.getRightClass() == b);
			assertEquals(4, undoEntries());
		});
	}

	@Test
	public void ctrlClickingAnAssociatedPairAgainInEitherOrderLeavesAssociationsAndHistoryAsTheyWere() throws Exception {
		TestFrame.onEdt(() -> {
			newClassAt(40, 40);
			newClassAt(300, 40);
			ctrlClick(100, 100);
			ctrlClick(360, 100);
			newClassAt(40, 300);
			// Undoing the third class leaves one entry on the redo stack.
			menu("Undo 'New Class added'");
			History history = mf.getDomain().getHistory();
			assertEquals(1, history.getRedoStack().size());
			int before = undoEntries();
			ctrlClick(360, 100);
			ctrlClick(100, 100);
			ctrlClick(100, 100);
			// Both orders hit the existing pair, so no association, view or undo entry is added
			// and the redo entry survives.
			ctrlClick(360, 100);
			assertEquals(1, spec().getAssociations().size());
			assertEquals(1, spec().getView().getAssociations().size());
			assertEquals(before, undoEntries());
			assertEquals("the undone class can still be redone", 1, history.getRedoStack().size());
		});
	}
}
