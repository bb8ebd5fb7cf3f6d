package wellerix.gui.view;

import wellerix.History;
import wellerix.MainFrame;
import wellerix.data.Instance;
import wellerix.env.Environment;
import wellerix.gui.dialogs.EditInstanceDialog;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

/** Drawable view of an instance: a circle around its name.
 *
 */
public class InstanceView extends PickableObject {
	protected Instance instance;
	protected Point center;              // centre of the circle
	protected int radius;
	protected int lastx;                 // offset of the last click to the centre
	protected int lasty;
	protected Color color;
	protected Shape nametext;
	protected boolean positionChanged;   // links rebuild their lines while this is set

	/** Constructor */
	public InstanceView(Instance i, Point c) {
		super(true);
		instance = i;
		// A copy is taken, so moving this view never moves the caller's point.
		center = new Point(c);
		color = Environment.CLASS_COLOR;
		setSizeFromName();
	}

	/** Returns the instance of this view */
	public Instance getInstance() { return instance; }

	/** The radius follows the width of the name */
	public void setSizeFromName() {
		nametext = Environment.getStandardText(instance.getName());
		// The radius is half the name width, at least 20, plus 10. For example, an 80-pixel name
		// gives 50, and any name up to 40 pixels gives 30.
		radius = Math.max(nametext.getBounds().width / 2, 20) + 10;
		// A new radius moves the circle's rim, so links must rebuild their lines.
		positionChanged = true;
	}

	public Point2D getCenter() { return center; }

	public int getRadius() { return radius; }

	public boolean hasPositionChanged() { return positionChanged; }

	public void setPositionChanged() { positionChanged = true; }

	/** Centres the circle at the given point */
	public void setLocation(Point p) {
		// The point is changed in place, so a reference obtained from getCenter() follows the
		// move.
		center.setLocation(p);
		positionChanged = true;
	}

	public Rectangle getBounds() {
		return new Rectangle(center.x - radius, center.y - radius, 2 * radius, 2 * radius);
	}

	/** Draws the circle, in the inconsistent colour while the instance has conflicts */
	public void draw(Graphics2D g) {
		// The composite and transform are saved here and restored at the end, so the following
		// views are drawn unchanged.
		Composite ocomp = g.getComposite();
		AffineTransform save = g.getTransform();
		Shape circle = new Ellipse2D.Double(center.x - radius, center.y - radius, 2 * radius, 2 * radius);
		g.setColor(Environment.CLASS_INTERIOUR_COLOR);
		g.fill(circle);
		// While control is held, an unselected instance's outline and name are translucent. The
		// fill above is already drawn at full strength.
		if(Environment.IS_CONTROL_DOWN && !isSelected)
			g.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, Environment.CLASS_SELECTION_ALPHA));
		// The inconsistent colour replaces only the plain class colour. Mouse-over and marked
		// colours take precedence.
		if(instance.isConsistent() || ! color.equals(Environment.CLASS_COLOR))
			g.setColor(color);
		else g.setColor(Environment.CLASS_COLOR_INCONSISTENT);
		g.draw(circle);
		g.translate(center.x - nametext.getBounds().width / 2, center.y - nametext.getBounds().height / 2);
		g.fill(nametext);
		g.setTransform(save);
		g.setComposite(ocomp);
		// links are drawn before the instances, so they have taken the new position by now
		positionChanged = false;
	}

	public boolean contains(Point2D p) { return center.distance(p) <= radius; }

	public boolean setOver(boolean isOver) {
		Color save = color;
		if(isOver) color = Environment.MOUSE_OVER_CLASS_COLOR;
		else color = Environment.CLASS_COLOR;
		// Colours are compared by reference. setOver(false) also drops a mark colour and reports
		// that as a change.
		return save != color;
	}

	/**
	 * Compares by reference with the constant.
	 */
	public boolean isOver() { return color == Environment.MOUSE_OVER_CLASS_COLOR; }

	public void mark() { color = Environment.MARKED_CLASS_COLOR; }

	public void unmark() { color = Environment.CLASS_COLOR; }

	/** Keeps the offset of the click, so a drag does not make the circle jump */
	public void clicked(Point2D p) {
		// The offset is truncated to int. A centre at (100,100) clicked at (90.7,95) gives offset
		// (10,5); dragging to (200,200) then centres the circle at (210,205).
		lastx = center.x - (int) p.getX();
		lasty = center.y - (int) p.getY();
		color = Environment.MARKED_CLASS_COLOR;
	}

	public void updateLocation(Point2D p) {
		setLocation(new Point(lastx + (int) p.getX(), lasty + (int) p.getY()));
	}

	public void release() { color = Environment.CLASS_COLOR; }

	/** On right click, delete the instance */
	public void rightClicked(Point2D p) {
		// Right-clicking with control held never deletes.
		if(!Environment.IS_CONTROL_DOWN && JOptionPane.showConfirmDialog(MainFrame.getInstance().getDiagramPanel(),
				"Sure you want delete " + instance.getName(), "Delete...",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			delete();
	}

	/** deletes the instance view, the instance and its links */
	public void delete() {
		// The undo entry is recorded before the instance and its links go.
		MainFrame.getInstance().getDomain().getHistory().addUndo(this, History.Operation.DELETE, "Instance deleted");
		instance.getConfiguration().getView().delete(this);
	}

	/** opens the edit dialog for this instance */
	public void edit() {
		// Editing is ignored while control is held.
		if(!Environment.IS_CONTROL_DOWN) {
			MainFrame.getInstance().getDomain().getHistory().addUndo(this, History.Operation.CHANGE, "Instance edited");
			new EditInstanceDialog(instance).setVisible(true);
			MainFrame.getInstance().repaint();
		}
	}

	public Rectangle getPrintBounds() { return getBounds(); }
}
