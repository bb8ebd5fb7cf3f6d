package wellerix.gui.view;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * A selectable object that can be dragged over the diagram.
 */
public abstract class PickableObject extends SelectableObject {

	public PickableObject(boolean editable) {
		super(editable);
	}

	public abstract void setLocation(Point p);

	/**
	 * Builds a new Point on each call and passes it to setLocation(Point).
	 */
	public void setLocation(int x, int y) {
		setLocation(new Point(x, y));
	}

	/** Moves this object while it is dragged to the given point. */
	public abstract void updateLocation(Point2D p);

	/**
	 * The area the object covers on the diagram.
	 */
	public abstract Rectangle getBounds();
}
