package wellerix.gui;

import wellerix.gui.diagram.DiagramPanel;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;

/**
 * The drop target of a diagram panel. It accepts classes dragged from the
 * domain tree and passes them with the drop location to the panel.
 */
public class PanelDropTarget extends DropTarget {

	private static final long serialVersionUID = -6405530658322740815L;

	/** The panel receiving the dropped classes. */
	protected DiagramPanel panel;

	/**
	 * Creates the drop target and installs it on the given panel.
	 * @param p the panel receiving the dropped classes.
	 */
	public PanelDropTarget(DiagramPanel p) {
		// The listener is null because this subclass handles the drag events itself.
		super(p, DnDConstants.ACTION_COPY, null);
		panel = p;
	}

	/**
	 * Accepts the drag if it carries a class.
	 * @see java.awt.dnd.DropTarget#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public synchronized void dragEnter(DropTargetDragEvent dtde) {
		// The super call keeps DropTarget's own handling, such as autoscrolling, running.
		super.dragEnter(dtde);
		acceptClass(dtde);
	}

	/**
	 * Accepts the drag if it carries a class.
	 * @see java.awt.dnd.DropTarget#dragOver(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public synchronized void dragOver(DropTargetDragEvent dtde) {
		super.dragOver(dtde);
		// Checked on every move, because each drag event needs its own accept or reject.
		acceptClass(dtde);
	}

	/**
	 * Accepts the drag as copy if it carries a class, rejects it otherwise.
	 * @param dtde the drag event.
	 */
	protected void acceptClass(DropTargetDragEvent dtde) {
		if (dtde.isDataFlavorSupported(DomainTree.CLASS_FLAVOR)) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		} else {
			dtde.rejectDrag();
		}
	}

	/**
	 * Passes a dropped class and the drop location to the panel.
	 * @see java.awt.dnd.DropTarget#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	@Override
	public synchronized void drop(DropTargetDropEvent dtde) {
		if (!dtde.isDataFlavorSupported(DomainTree.CLASS_FLAVOR)) {
			dtde.rejectDrop();
			return;
		}
		// The drop must be accepted before getTransferData is called.
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			// With the JVM-local flavor, this is the tree's Class object itself.
			wellerix.data.Class c = (wellerix.data.Class) dtde.getTransferable()
					.getTransferData(DomainTree.CLASS_FLAVOR);
			panel.classDroped(c, dtde.getLocation());
			// Every path after acceptDrop calls dropComplete, which ends the drag.
			dtde.dropComplete(true);
		} catch (UnsupportedFlavorException | IOException e) {
			e.printStackTrace();
			dtde.dropComplete(false);
		}
	}
}
