package wellerix;

import wellerix.env.Environment;
import wellerix.export.DomainXMLExport;
import wellerix.export.DomainXMLImport;
import wellerix.gui.view.ClassView;

import java.io.File;
import java.util.Stack;

/**
 * This class implements the undo and redo functionality for all previously
 * performed changes done to a domain.
 * 
 */
public class History {
	
	/**
	 * Only ADD and DELETE reach a per-object handler in doUndo; CHANGE relies solely on the
	 * snapshot restore.
	 */
	public enum Operation {ADD,DELETE,CHANGE}
	
	/**
	 * The stack used to store all performed operations in case of an undo.
	 */
	protected Stack <HistoryObject> undoStack;
	
	/**
	 * The stack used to store all undone operations in case of a redo.
	 */
	protected Stack <HistoryObject> redoStack;
	
	protected MainFrame mainFrame;
	
	/**
	 * Creates a new history.
	 * @param mf the main frame of the application (displays the views).
	 */
	public History(MainFrame mf) {
		mainFrame = mf;
	}
	
	/**
	 * This method is called to undo the last invoked changes to the model.
	 */
	public void doUndo() {
		try {
			// peek on an empty stack throws, which the catch below swallows, leaving both stacks
			// unchanged.
			HistoryObject ho = undoStack.peek();
			File f = File.createTempFile("redo", "."+Environment.DOMAIN_ENDING,
					new File(Environment.HISTORY_PATH));
			f.deleteOnExit();
			DomainXMLExport dxe = new DomainXMLExport(MainFrame.getInstance()
					.getDomain());
			// The current state is saved before restoring, so that file becomes the redo snapshot
			// for this entry.
			dxe.saveToDisk(f.getAbsolutePath(), true);
			switch (ho.operation) {
			case ADD:
				if (ho.object instanceof ClassView) {
					undoAddClass((ClassView) ho.object);
				}
				break;
			case DELETE:
				if (ho.object instanceof ClassView) {
					undoDeleteClass((ClassView) ho.object);
				}
				break;
			default:
				break;
			}
			DomainXMLImport dxi = new DomainXMLImport();
			// Each entry's file holds the domain as it was before the operation, so loading it
			// reverts that operation.
			dxi.loadFromDisk(ho.file.getAbsolutePath());
			// The entry moves to the redo stack and its file is swapped to the state captured just
			// before the undo.
			redoStack.push(undoStack.pop());
			redoStack.peek().file = f;
			mainFrame.getMainMenu().refreshUnRedo();
			Domain d = mainFrame.getDomain();
			String old = d.getPath();
			// Ids are not reset, and the file path is kept across the rebuild so saving still
			// targets the same file.
			d.newDomain(false);
			d.setPath(old);
			d.setConfigurations(dxi.getConfigurations());
			d.setSpecification(dxi.getSpecification());
			d.setActiveDiagram(dxi.getActive());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void undoAddClass(ClassView cv) {
		// TODO: implement undo for add
	}
	
	public void undoDeleteClass(ClassView cv) {
		// TODO: implement undo for delete
	}
	
	/**
	 * This method is called to redo the last invoked changes to the model.
	 */
	public void doRedo() {
		try {
			HistoryObject ho = redoStack.peek();
			// Mirrors doUndo: the entry returns to the undo stack and its file becomes the
			// pre-redo state.
			undoStack.push(redoStack.pop());
			mainFrame.getMainMenu().refreshUnRedo();
			File f = File.createTempFile("undo", "."+Environment.DOMAIN_ENDING,
					new File(Environment.HISTORY_PATH));
			f.deleteOnExit();
			DomainXMLExport dxe = new DomainXMLExport(MainFrame.getInstance()
					.getDomain());
			dxe.saveToDisk(f.getAbsolutePath(), true);
			DomainXMLImport dxi = new DomainXMLImport();
			dxi.loadFromDisk(ho.file.getAbsolutePath());
			undoStack.peek().file = f;
			Domain d = mainFrame.getDomain();
			String old = d.getPath();
			d.newDomain(false);
			d.setPath(old);
			d.setConfigurations(dxi.getConfigurations());
			d.setSpecification(dxi.getSpecification());
			d.setActiveDiagram(dxi.getActive());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the stack of previously performed operation in the model
	 * during this session.
	 * @return the stack of previously performed operation in the model
	 * during this session.
	 */
	public Stack<HistoryObject> getUndoStack() {
		return undoStack;
	}
	
	/**
	 * Returns the stack of undone operation in the model during this session.
	 * @return the stack of undone operation in the model during this session.
	 */
	public Stack<HistoryObject> getRedoStack() {
		return redoStack;
	}
	
	/**
	 * Deletes all redo and undo operations stored for this model.
	 */
	public void clearUndoRedo() {
		// Both stacks are replaced rather than cleared, so references from the getters to the old
		// stacks stop tracking the history.
		undoStack = new Stack<HistoryObject>();
		redoStack = new Stack<HistoryObject>();
		// During construction the frame's menu may not exist yet, so the refresh is skipped.
		if (mainFrame.getMainMenu() != null) {
			mainFrame.getMainMenu().refreshUnRedo();
		}
	}
	
	/**
	 * This method must be called to add a change to the history.
	 * @param obj the modified model element.
	 * @param op the action of the change done to the model element.
	 * @param msg the description of the change done to the model element.
	 */
	public void addUndo(Object obj, Operation op, String msg) {
		try {
			File f = File.createTempFile("undo", "."+Environment.DOMAIN_ENDING,
					new File(Environment.HISTORY_PATH));
			f.deleteOnExit();
			undoStack.push(new HistoryObject(obj, op, msg, f));
			// Any new change discards all redoable entries.
			redoStack = new Stack<HistoryObject>();
			mainFrame.setMessageText(msg + "...");
			mainFrame.getMainMenu().refreshUnRedo();
			DomainXMLExport dxe = new DomainXMLExport(MainFrame.getInstance()
					.getDomain());
			// The snapshot is written after the entry is pushed, so it records the state before
			// the caller applies its change; if writing fails the entry still points at that file.
			dxe.saveToDisk(f.getAbsolutePath(), true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class HistoryObject {
		protected Object object;
		protected Operation operation;
		protected String message;
		protected File file;
		
		public HistoryObject(Object obj, Operation op, String msg, File f) {
			object = obj;
			operation = op;
			message = msg;
			file = f;
			// Messages are wrapped in single quotes for display, e.g. New Class added becomes 'New
			// Class added'; already quoted text is left as it is.
			if (!message.startsWith("'"))
				message = "'" + message;
			if (!message.endsWith("'"))
				message = message + "'";
		}
		
		@Override
		public String toString() {
			return message;
		}
	}
}
