/*
 * Drives the domain's history and checks the Edit menu items, all on the Swing thread. An added
 * class is undone and redone in both data and view. Undoing keeps the path of a saved domain. Undo
 * restores the shown diagram, and a new change drops pending redo.
 */
package wellerix;

import static org.junit.Assert.*;

import java.awt.Component;

import javax.swing.JMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Undo and redo of recorded changes, as the Edit menu offers them. */
public class HistoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Searches menu 1 for the first item whose text starts with the prefix; other components are
	 * skipped, and a missing item fails the test.
	 */
	private static JMenuItem item(MainFrame mf, String prefix) {
		for (Component c : mf.getMainMenu().getMenu(1).getMenuComponents()) {
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(prefix)) {
				return (JMenuItem) c;
			}
		}
		throw new AssertionError("no Edit menu item " + prefix);
	}

	@Test
	public void undoAndRedoNewClass() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			// newDomain cleared the history, so nothing can be undone yet.
			assertFalse(item(mf, "Undo").isEnabled());
			d.addNewClass();
			assertEquals("Undo 'New Class added'", item(mf, "Undo").getText());
			assertTrue(item(mf, "Undo").isEnabled());

			d.getHistory().doUndo();
			assertEquals(0, d.getSpecification().getClasses().size());
			assertEquals(0, d.getSpecification().getView().getClasses().size());
			assertFalse(item(mf, "Undo").isEnabled());
			assertEquals("Redo 'New Class added'", item(mf, "Redo").getText());

			d.getHistory().doRedo();
			assertEquals(1, d.getSpecification().getClasses().size());
			assertEquals(1, d.getSpecification().getView().getClasses().size());
			assertTrue(item(mf, "Undo").isEnabled());
			assertFalse(item(mf, "Redo").isEnabled());
		});
	}

	@Test
	public void snapshotsKeepTheDomainsFile() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		String path = tmp.newFile("d.cld").getAbsolutePath();
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			assertTrue(new wellerix.export.DomainXMLExport(d).saveToDisk(path));
			d.addNewClass();
			d.getHistory().doUndo();
			assertEquals(path, d.getPath());
		});
	}

	@Test
	public void undoRestoresShownDiagramAndNewChangeDropsRedo() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			d.addNewClass();
			d.addNewConfiguration();
			d.getHistory().doUndo();
			assertEquals(0, d.getConfigurations().size());
			assertEquals(1, d.getSpecification().getClasses().size());
			// Undoing the configuration also takes the view back to the specification diagram.
			assertEquals("Specification", mf.getDiagramPanel().getDiagram().getName());
			d.addNewClass();
			assertFalse(item(mf, "Redo").isEnabled());
			// The history held the first class and the configuration; the undo leaves the first
			// class, and the second class adds one more entry, so two remain and redo is empty.
			assertEquals(2, d.getHistory().getUndoStack().size());
			d.getHistory().doUndo();
			d.getHistory().doUndo();
			assertEquals(0, d.getSpecification().getClasses().size());
		});
	}
}
