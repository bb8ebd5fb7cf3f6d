package wellerix.gui.view;

import wellerix.History;
import wellerix.MainFrame;
import wellerix.data.Constraint;
import wellerix.gui.dialogs.EditConstraintDialog;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/** View of a constraint. A constraint has no shape on the diagram: it is reached from the tree,
 * and its effect shows on the constrained association ends.
 */
public class ConstraintView extends SelectableObject {
	protected Constraint constraint;

	public ConstraintView(Constraint c) {
		// Editable, so a double-click opens edit().
		super(true);
		constraint = c;
	}

	/** opens the edit dialog, then shows the changed constrained maxima */
	public void edit() {
		// The undo entry is taken before the dialog opens, so it holds the old state, and it is
		// recorded even when the dialog changes nothing.
		MainFrame.getInstance().getDomain().getHistory().addUndo(this, History.Operation.CHANGE, "Constraint changed");
		new EditConstraintDialog(constraint).setVisible(true);
		// Redraws the diagram so the changed constrained maxima show on the association ends.
		constraint.getSpecification().getView().getDiagram().applyChanges();
	}

	/** removes the constraint from its specification */
	public void delete() {
		MainFrame.getInstance().getDomain().getHistory().addUndo(this, History.Operation.DELETE, "Constraint deleted");
		constraint.getSpecification().delete(constraint);
		constraint.getSpecification().getView().getDiagram().applyChanges();
	}

	public void draw(Graphics2D g) { }

	/**
	 * No area in an export.
	 */
	public Rectangle getPrintBounds() { return null; }

	/**
	 * Never found under the mouse, so the diagram can never pick, click or drag it.
	 */
	public boolean contains(Point2D p) { return false; }

	public boolean setOver(boolean isOver) { return false; }

	public boolean isOver() { return false; }

	public void mark() { }

	public void unmark() { }

	public void clicked(Point2D p) { }

	public void release() { }

	public void rightClicked(Point2D p) { }
}
