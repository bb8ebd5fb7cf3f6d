package wellerix.gui.view;

import java.awt.geom.Point2D;

/**
 * A view the diagrams work with: it can be found under the mouse, highlighted, selected, clicked,
 * edited and deleted.
 */
public abstract class SelectableObject extends ViewObject {

	protected boolean isSelected;

	protected boolean isEditable;

	/**
	 * By default, an object is not editable.
	 */
	public SelectableObject() {
		this(false);
	}

	/**
	 * @param editable whether a double-click edits this object.
	 */
	public SelectableObject(boolean editable) {
		isEditable = editable;
		isSelected = false;
	}

	/** Tells whether the point lies on this object. */
	public abstract boolean contains(Point2D p);

	/** Sets the mouse-over state and tells whether the look changed. */
	public abstract boolean setOver(boolean isOver);

	public abstract boolean isOver();

	/**
	 * Shows the object as marked. Which colour is used is up to each view.
	 */
	public abstract void mark();

	public abstract void unmark();

	/** Called when the left mouse button is pressed on this object. */
	public abstract void clicked(Point2D p);

	/** Called when the mouse button is released after a click on this object. */
	public abstract void release();

	public abstract void rightClicked(Point2D p);

	public abstract void edit();

	public abstract void delete();

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Sets only the flag. The diagrams call mark() or unmark() separately to change the look.
	 */
	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public boolean isEditable() {
		return isEditable;
	}
}
