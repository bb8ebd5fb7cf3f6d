package wellerix.gui;

import wellerix.Domain;
import wellerix.History;
import wellerix.MainFrame;
import wellerix.env.Environment;
import wellerix.export.DomainXMLExport;
import wellerix.export.DomainXMLImport;
import wellerix.export.SpecificationILPExport;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Stack;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.sf.javailp.OptType;

/**
 * The menu bar of the main frame with the file, edit, specification,
 * configuration and view menus.
 */
public class MainMenu extends JMenuBar {

	private static final long serialVersionUID = -3271846349264019523L;

	/** The applications main frame. */
	protected MainFrame mainFrame;

	/** The undo menu item. */
	protected JMenuItem undoItem;

	/** The redo menu item. */
	protected JMenuItem redoItem;

	/**
	 * Creates the menu bar.
	 * @param frame the main frame of the application.
	 */
	public MainMenu(MainFrame frame) {
		mainFrame = frame;

		JMenu file = addMenu("File", KeyEvent.VK_F);
		addItem(file, "New", e -> newDomain());
		addItem(file, "Open...", e -> open()).setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
		addItem(file, "Save", e -> save()).setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		addItem(file, "Save As...", e -> saveAs());
		file.addSeparator();
		addItem(file, "Export diagram...", e -> exportDiagram());
		file.addSeparator();
		addItem(file, "Exit", e -> {
			// The history is cleared on exit, as it is on start.
			MainFrame.clearHistory();
			System.exit(0);
		});

		JMenu edit = addMenu("Edit", KeyEvent.VK_E);
		undoItem = addItem(edit, "Undo", e -> {
			mainFrame.getDomain().getHistory().doUndo();
			mainFrame.update();
		});
		undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
		redoItem = addItem(edit, "Redo", e -> {
			mainFrame.getDomain().getHistory().doRedo();
			mainFrame.update();
		});
		redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));

		JMenu spec = addMenu("Specification", KeyEvent.VK_S);
		addItem(spec, "New class", e -> {
			mainFrame.getDomain().addNewClass();
			mainFrame.update();
		});
		addItem(spec, "New constraint", e -> {
			mainFrame.getDomain().addNewConstraint();
			mainFrame.update();
		});
		addItem(spec, "Show ILP", e -> showILP());

		JMenu config = addMenu("Configuration", KeyEvent.VK_C);
		addItem(config, "New configuration", e -> {
			mainFrame.getDomain().addNewConfiguration();
			mainFrame.update();
		});
		addItem(config, "Minimal configuration", e -> {
			mainFrame.getDomain().addNewMinimalConfiguration();
			mainFrame.update();
		});
		addItem(config, "Extend to instance", e -> {
			mainFrame.getDomain().extendConfiguration();
			mainFrame.update();
		});

		JMenu view = addMenu("View", KeyEvent.VK_V);
		addViewItem(view, "Zoom in", () -> mainFrame.getDiagramPanel().zoomIn());
		addViewItem(view, "Zoom out", () -> mainFrame.getDiagramPanel().zoomOut());
		addViewItem(view, "Move left", () -> mainFrame.getDiagramPanel().moveLeft());
		addViewItem(view, "Move right", () -> mainFrame.getDiagramPanel().moveRight());
		addViewItem(view, "Move up", () -> mainFrame.getDiagramPanel().moveUp());
		addViewItem(view, "Move down", () -> mainFrame.getDiagramPanel().moveDown());
		addViewItem(view, "Reset view", () -> mainFrame.getDiagramPanel().resetView());
		view.addSeparator();
		// The detail level is a static setting shared by all diagrams.
		addViewItem(view, "Details all", () -> Environment.VIEW_DETAILS = Environment.ViewDetails.ALL);
		addViewItem(view, "Details some", () -> Environment.VIEW_DETAILS = Environment.ViewDetails.SOME);
		addViewItem(view, "Details none", () -> Environment.VIEW_DETAILS = Environment.ViewDetails.NO);

		// Sets the items' first state, disabled while the frame has no domain.
		refreshUnRedo();
	}

	/**
	 * Enables the undo and redo items only while there is something to undo or redo
	 * and shows the operation in their text.
	 */
	public void refreshUnRedo() {
		// Called from the domain's constructor before the frame knows the domain.
		History h = (mainFrame.getDomain() == null) ? null : mainFrame.getDomain().getHistory();
		refreshItem(undoItem, "Undo", (h == null) ? null : h.getUndoStack());
		refreshItem(redoItem, "Redo", (h == null) ? null : h.getRedoStack());
	}

	/**
	 * Sets the text and enabled state of the undo or redo item.
	 * @param item the undo or redo item.
	 * @param text the plain text of the item.
	 * @param stack the undo or redo stack, may be <code>null</code>.
	 */
	protected void refreshItem(JMenuItem item, String text, Stack<History.HistoryObject> stack) {
		// Disabled both when there is no history and when the stack is empty.
		boolean any = stack != null && !stack.isEmpty();
		item.setEnabled(any);
		// peek() is only reached when the stack is non-empty. The text shows the top entry's
		// toString, the step undone or redone next.
		item.setText(any ? text + " " + stack.peek() : text);
	}

	/**
	 * Adds a menu to this menu bar.
	 * @param text the text of the menu.
	 * @param mnemonic the mnemonic key of the menu.
	 * @return the added menu.
	 */
	protected JMenu addMenu(String text, int mnemonic) {
		JMenu menu = new JMenu(text);
		menu.setMnemonic(mnemonic);
		add(menu);
		return menu;
	}

	/**
	 * Adds an item to a menu.
	 * @param menu the menu.
	 * @param text the text of the item.
	 * @param action the action of the item.
	 * @return the added item.
	 */
	protected JMenuItem addItem(JMenu menu, String text, ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(action);
		menu.add(item);
		return item;
	}

	/**
	 * Adds an item to a menu that runs the action and repaints the diagram panel.
	 * @param menu the menu.
	 * @param text the text of the item.
	 * @param action the action of the item.
	 */
	protected void addViewItem(JMenu menu, String text, Runnable action) {
		addItem(menu, text, e -> {
			action.run();
			mainFrame.getDiagramPanel().repaint();
		});
	}

	/**
	 * Lets the user choose a file.
	 * @param save <code>true</code> for a save dialog, <code>false</code> for an open dialog.
	 * @param description the description of the file filter.
	 * @param endings the file endings of the file filter.
	 * @return the chosen file, or <code>null</code> if the dialog was cancelled.
	 */
	protected File chooseFile(boolean save, String description, String... endings) {
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileNameExtensionFilter(description, endings));
		int res = save ? fc.showSaveDialog(mainFrame) : fc.showOpenDialog(mainFrame);
		// Cancel, closing the dialog and a dialog error all give null.
		return (res == JFileChooser.APPROVE_OPTION) ? fc.getSelectedFile() : null;
	}

	/**
	 * Shows an error message.
	 * @param text the message.
	 */
	protected void showError(String text) {
		JOptionPane.showMessageDialog(mainFrame, text, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Replaces the domain by a new and empty one.
	 */
	protected void newDomain() {
		Domain d = mainFrame.getDomain();
		d.newDomain();
		// Without a path, the next Save asks for a file.
		d.setPath(null);
		// Undo cannot step back into the previous domain.
		d.getHistory().clearUndoRedo();
		mainFrame.update();
	}

	/**
	 * Loads a domain chosen by the user.
	 */
	protected void open() {
		File f = chooseFile(false, "Domain (*." + Environment.DOMAIN_ENDING + ")",
				Environment.DOMAIN_ENDING);
		if (f == null) {
			return;
		}
		String path = f.getAbsolutePath();
		DomainXMLImport dxi = new DomainXMLImport();
		// The file is read completely before the current domain is touched, so a failed load
		// leaves it unchanged.
		if (!dxi.loadFromDisk(path)) {
			showError("Could not open " + path);
			return;
		}
		Domain d = mainFrame.getDomain();
		d.newDomain(false);
		d.setPath(path);
		d.setConfigurations(dxi.getConfigurations());
		d.setSpecification(dxi.getSpecification());
		// Set last, after the specification and configurations whose diagrams it names are in
		// place.
		d.setActiveDiagram(dxi.getActive());
		// Loading is not an undoable step.
		d.getHistory().clearUndoRedo();
		mainFrame.update();
	}

	/**
	 * Saves the domain to its file, or asks for a file if it has none.
	 */
	protected void save() {
		String path = mainFrame.getDomain().getPath();
		// A domain with no file yet is saved through Save As.
		if (path == null) {
			saveAs();
		} else {
			saveTo(path);
		}
	}

	/**
	 * Saves the domain to a file chosen by the user.
	 */
	protected void saveAs() {
		File f = chooseFile(true, "Domain (*." + Environment.DOMAIN_ENDING + ")",
				Environment.DOMAIN_ENDING);
		if (f == null) {
			return;
		}
		String path = f.getAbsolutePath();
		// The ending is appended when missing, so "model" becomes "model." + DOMAIN_ENDING. The
		// test is case-sensitive.
		if (!path.endsWith("." + Environment.DOMAIN_ENDING)) {
			path += "." + Environment.DOMAIN_ENDING;
		}
		saveTo(path);
	}

	/**
	 * Saves the domain to the given file.
	 * @param path the path of the domain file.
	 */
	protected void saveTo(String path) {
		// A failure is shown to the user, not thrown.
		if (!new DomainXMLExport(mainFrame.getDomain()).saveToDisk(path)) {
			showError("Could not save " + path);
		}
	}

	/**
	 * Exports the current diagram to a PNG or EPS file chosen by the user.
	 */
	protected void exportDiagram() {
		File f = chooseFile(true, "PNG or EPS image (*.png, *.eps)", "png", "eps");
		if (f != null && !mainFrame.getDiagramPanel().export(f.getAbsolutePath(), false)) {
			showError("Could not export " + f.getAbsolutePath());
		}
	}

	/**
	 * Translates the specification to an ILP, solves it and shows the problem
	 * in the text output.
	 */
	protected void showILP() {
		// Each call builds a new problem from the current specification.
		SpecificationILPExport ilp = new SpecificationILPExport(mainFrame.getDomain().getSpecification());
		ilp.export();
		// The solver looks for the smallest objective value.
		ilp.setObjective(OptType.MIN);
		ilp.solve();
		ilp.printProblem();
	}
}
