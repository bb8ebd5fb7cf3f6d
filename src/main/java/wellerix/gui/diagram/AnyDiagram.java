package wellerix.gui.diagram;

import wellerix.MainFrame;
import wellerix.env.Environment;
import wellerix.gui.view.PickableObject;
import wellerix.gui.view.SelectableObject;
import wellerix.gui.view.ViewObject;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * A diagram shown by the diagram panel: it holds the view transform and edits its view's objects
 * with the mouse.
 */
public abstract class AnyDiagram implements MouseListener, MouseMotionListener {

	/** The view transformation (zoom and pan). */
	protected AffineTransform transform = new AffineTransform();

	/** The shift that brings the whole drawing into an export. */
	protected AffineTransform printShift = new AffineTransform();

	/** The object under the mouse, or null. */
	protected SelectableObject over;

	/** The object the left button was pressed on, or null. */
	protected SelectableObject picked;

	/** The objects moved by the current drag. */
	protected ArrayList<PickableObject> dragList = new ArrayList<PickableObject>();

	/** True while a press began on no object, so its release without a drag clears the selection. */
	protected boolean pressedOnNothing;

	/** True when the mouse was dragged since the last press. */
	protected boolean dragged;

	/** Returns the name of this diagram. */
	public abstract String getName();

	/** Returns the view drawn by this diagram. */
	protected abstract ViewObject getView();

	/** Returns the objects of this diagram in the order they are drawn, the topmost last. */
	protected abstract ArrayList<SelectableObject> getObjects();

	/** Called when an object is clicked while the control key is held. */
	protected abstract void controlClicked(SelectableObject o);

	/** Applies the changes of the view to the model. */
	protected abstract void applyViewChanges();

	public AffineTransform getTransform() {
		return transform;
	}

	public void setTransform(AffineTransform t) {
		transform = t;
	}

	public AffineTransform getInverseTransform() {
		try {
			// A scale of 0 cannot be inverted. The identity is returned instead, so points then
			// pass through unchanged.
			return transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			return new AffineTransform();
		}
	}

	/**
	 * Sets the view transform to the given scale and translation.
	 */
	public void setTransformParameter(double scale, double tx, double ty) {
		// Translate, then scale: a diagram x is drawn at scale * x + tx. Scale 2 and tx 10 put x =
		// 5 at 20.
		transform = AffineTransform.getTranslateInstance(tx, ty);
		transform.scale(scale, scale);
	}

	public AffineTransform getPrintShift() {
		return printShift;
	}

	/** Draws the view of this diagram. */
	public void draw(Graphics2D g) {
		getView().draw(g);
	}

	/**
	 * Applies the view's changes, then refreshes the tree and repaints the frame.
	 */
	public void applyChanges() {
		applyViewChanges();
		MainFrame mf = MainFrame.getInstance();
		if (mf.getDomainTree() != null) {
			// Makes the tree read its model again, so it shows new or renamed elements.
			mf.getDomainTree().updateUI();
		}
		mf.repaint();
	}

	/**
	 * Returns the size of the whole drawing and sets the print shift so that an export shows all
	 * of it.
	 */
	public Dimension setUpPrint() {
		Rectangle all = null;
		for (SelectableObject o : getObjects()) {
			Rectangle r = o.getPrintBounds();
			if (r != null) {
				// Copying the first rectangle keeps grow() below from changing any object's own
				// bounds.
				all = (all == null) ? new Rectangle(r) : all.union(r);
			}
		}
		if (all == null) {
			// With nothing to print, the size is just the margin: 2 * PRINT_SPACING on each side,
			// around the origin.
			all = new Rectangle();
		}
		all.grow(Environment.PRINT_SPACING, Environment.PRINT_SPACING);
		// Moves the top-left corner to 0,0. Bounds at (50, 30) with spacing 10 give a shift of
		// (-40, -20).
		printShift = AffineTransform.getTranslateInstance(-all.x, -all.y);
		return all.getSize();
	}

	/** Tells whether the mouse is over an object. */
	public boolean isOverObject() {
		return over != null;
	}

	/** Tells whether any object is selected. */
	public boolean hasSelection() {
		return !getSelected().isEmpty();
	}

	protected ArrayList<SelectableObject> getSelected() {
		ArrayList<SelectableObject> ret = new ArrayList<SelectableObject>();
		for (SelectableObject o : getObjects()) {
			if (o.isSelected()) {
				ret.add(o);
			}
		}
		return ret;
	}

	/** Unselects all objects. */
	public void clearSelection() {
		// Iterates over a fresh list, so clearing the flags does not disturb the loop.
		for (SelectableObject o : getSelected()) {
			o.setSelected(false);
			o.unmark();
		}
	}

	public void clearDragList() {
		dragList.clear();
	}

	/**
	 * Selects the pickable objects inside the rectangle.
	 * @param r the rectangle in diagram coordinates.
	 */
	public void select(Rectangle r) {
		clearSelection();
		for (SelectableObject o : getObjects()) {
			// Only pickable objects lying fully inside r are selected; partly covered ones are
			// not.
			if (o instanceof PickableObject && r.contains(((PickableObject) o).getBounds())) {
				o.setSelected(true);
				o.mark();
			}
		}
	}

	protected Point2D toDiagram(MouseEvent e) {
		// Mouse points are screen pixels; the inverse transform maps them to diagram coordinates.
		return getInverseTransform().transform(e.getPoint(), null);
	}

	/** Highlights the object under the mouse. */
	public void mouseMoved(MouseEvent e) {
		Point2D p = toDiagram(e);
		SelectableObject now = null;
		ArrayList<SelectableObject> objects = getObjects();
		// Searches from the end, so the topmost drawn object wins where objects overlap.
		for (int i = objects.size() - 1; i >= 0 && now == null; i--) {
			if (objects.get(i).contains(p)) {
				now = objects.get(i);
			}
		}
		// Repaints only when the object under the mouse changes.
		if (now != over) {
			if (over != null) {
				over.setOver(false);
				// A selected object gets its selection mark back when the hover ends.
				if (over.isSelected()) {
					over.mark();
				}
			}
			if (now != null) {
				now.setOver(true);
			}
			over = now;
			e.getComponent().repaint();
		}
	}

	/** A left press picks the object under the mouse and starts dragging it with the selected ones. */
	public void mousePressed(MouseEvent e) {
		// Takes the focus so the arrow and zoom keys reach the panel.
		e.getComponent().requestFocusInWindow();
		// Recorded before the early return, so any press on empty space counts when the button is
		// released.
		pressedOnNothing = over == null;
		dragged = false;
		// Control presses are left to mouseClicked, which selects.
		if (over == null || !SwingUtilities.isLeftMouseButton(e) || e.isControlDown()) {
			return;
		}
		Point2D p = toDiagram(e);
		picked = over;
		dragList.clear();
		if (over instanceof PickableObject) {
			// Pressing an unselected object drags it alone and drops the selection. Pressing a
			// selected one drags every selected pickable object.
			if (!over.isSelected()) {
				clearSelection();
				dragList.add((PickableObject) over);
			} else {
				for (SelectableObject o : getSelected()) {
					if (o instanceof PickableObject) {
						dragList.add((PickableObject) o);
					}
				}
			}
			for (PickableObject o : dragList) {
				// Each dragged object gets the press point before any updateLocation.
				o.clicked(p);
			}
		} else {
			// Objects that are not pickable get the press but are never dragged.
			over.clicked(p);
		}
	}

	/** Moves the dragged objects. */
	public void mouseDragged(MouseEvent e) {
		// Set for any button, so the release after a drag does not clear the selection.
		dragged = true;
		if (!dragList.isEmpty() && SwingUtilities.isLeftMouseButton(e)) {
			Point2D p = toDiagram(e);
			for (PickableObject o : dragList) {
				o.updateLocation(p);
			}
			e.getComponent().repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (picked != null) {
			picked.release();
			for (SelectableObject o : dragList) {
				o.release();
			}
			for (SelectableObject o : getSelected()) {
				o.mark();
			}
		} else if (pressedOnNothing && !dragged && !e.isControlDown() && SwingUtilities.isLeftMouseButton(e)) {
			clearSelection();
		}
		picked = null;
		dragList.clear();
		e.getComponent().repaint();
	}

	/** Control-click selects, a double-click edits and a right-click is passed to the object. */
	public void mouseClicked(MouseEvent e) {
		if (over == null) {
			return;
		}
		SelectableObject o = over;
		if (SwingUtilities.isRightMouseButton(e)) {
			// over is cleared before the object opens anything, so it is not left highlighted. The
			// next mouseMoved finds it again.
			over = null;
			o.setOver(false);
			o.rightClicked(toDiagram(e));
		} else if (e.isControlDown()) {
			controlClicked(o);
		} else if (e.getClickCount() == 2 && o.isEditable()) {
			over = null;
			o.setOver(false);
			o.edit();
		}
		e.getComponent().repaint();
	}

	public void mouseEntered(MouseEvent e) { }

	public void mouseExited(MouseEvent e) { }
}
