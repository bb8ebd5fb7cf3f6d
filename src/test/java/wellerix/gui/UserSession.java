package wellerix.gui;

import java.awt.event.MouseEvent;
import javax.swing.JMenu;
import javax.swing.tree.TreePath;
import org.junit.Before;

import wellerix.MainFrame;
import wellerix.TestFrame;
import wellerix.data.Class;
import wellerix.data.Specification;
import wellerix.gui.diagram.DiagramPanel;

/** Base of the GUI tests: a fresh empty domain in the started frame, driven as a user drives it. */
public abstract class UserSession {

	protected MainFrame mf;
	protected DiagramPanel panel;

	/**
	 * Runs before every test, so each test starts with an empty domain in the frame.
	 */
	@Before
	public void newDomain() throws Exception {
		mf = TestFrame.newDomain();
		panel = mf.getDiagramPanel();
	}

	protected Specification spec() {
		return mf.getDomain().getSpecification();
	}

	protected int undoEntries() {
		return mf.getDomain().getHistory().getUndoStack().size();
	}

	/** Adds a class with the menu and puts its top left corner at (x, y). */
	protected Class newClassAt(int x, int y) {
		menu("New class");
		// The menu appends the new class, so it is the last one in the list.
		Class c = spec().getClasses().get(spec().getClasses().size() - 1);
		c.getView().setLocation(x, y);
		return c;
	}

	/** Clicks the menu item with the given text in the frame's menu bar. */
	protected void menu(String text) {
		for (int i = 0; i < mf.getMainMenu().getMenuCount(); i++) {
			JMenu m = mf.getMainMenu().getMenu(i);
			for (int j = 0; j < m.getItemCount(); j++) {
				// JMenu.getItem gives null for separators and other non-item entries. Only the
				// first item with a matching text is clicked.
				if (m.getItem(j) != null && text.equals(m.getItem(j).getText())) {
					m.getItem(j).doClick();
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	protected boolean treeShows(Object... path) {
		// getRowForPath gives -1 for a path that is not shown, for example one under a collapsed
		// node.
		return mf.getDomainTree().getRowForPath(new TreePath(path)) >= 0;
	}

	private void mouse(int id, int mods, int x, int y, int button) {
		// The event goes straight to the panel, so neither the focus nor the real pointer position
		// matters.
		panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), mods, x, y, 1, false, button));
	}

	protected void move(int x, int y) {
		mouse(MouseEvent.MOUSE_MOVED, 0, x, y, MouseEvent.NOBUTTON);
	}

	/** Moves to (x1,y1), presses the button, drags in two steps to (x2,y2) and releases it. */
	protected void drag(int x1, int y1, int x2, int y2, int button) {
		// Any button other than button 1 is sent with the button 3 mask.
		int held = (button == MouseEvent.BUTTON1) ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
		move(x1, y1);
		mouse(MouseEvent.MOUSE_PRESSED, held, x1, y1, button);
		// An intermediate drag through the midpoint, e.g. (130,140) on the way from (100,100) to
		// (160,180).
		mouse(MouseEvent.MOUSE_DRAGGED, held, (x1 + x2) / 2, (y1 + y2) / 2, MouseEvent.NOBUTTON);
		mouse(MouseEvent.MOUSE_DRAGGED, held, x2, y2, MouseEvent.NOBUTTON);
		// The release carries no button mask because the button is already up.
		mouse(MouseEvent.MOUSE_RELEASED, 0, x2, y2, button);
	}

	/** Moves to (x,y) and clicks the left button there while Ctrl is held. */
	protected void ctrlClick(int x, int y) {
		int ctrl = MouseEvent.CTRL_DOWN_MASK;
		move(x, y);
		mouse(MouseEvent.MOUSE_PRESSED, ctrl | MouseEvent.BUTTON1_DOWN_MASK, x, y, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, ctrl, x, y, MouseEvent.BUTTON1);
		// The click follows the press and the release, in the order AWT sends them.
		mouse(MouseEvent.MOUSE_CLICKED, ctrl, x, y, MouseEvent.BUTTON1);
	}
}
