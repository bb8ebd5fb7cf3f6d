package wellerix.gui.view;

import wellerix.History;
import wellerix.MainFrame;
import wellerix.data.Association;
import wellerix.env.Environment;
import wellerix.gui.dialogs.EditAssociationDialog;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;

/** View of an association between two class views.
 *
 */
public class AssociationView extends SelectableObject {
	protected Association assoc;
	protected Color color; 
	protected SpecificationView specificationView;  // contains classes and associations
	protected Rectangle2D outer;        // needed for picking at self joins
	protected Rectangle2D inner;        // needed for picking at self joins
	protected boolean showDetails;

	/** Constructor*/
	public AssociationView(SpecificationView sv, Association a) {
		super(true);
		specificationView = sv;
		assoc = a;
		color = Environment.ASSOCIATION_COLOR;		
		showDetails = true;
		createPickingSelfJoin();
	}

	/** Implementation of IMarkable: color is mouse over color */
	public void mark() { color = Environment.MOUSE_OVER_ASSOCIATION_COLOR; }

	/** Implementation of IMarkable: color is reset to default*/
	public void unmark() { color = Environment.ASSOCIATION_COLOR; }

	/** If show details is set, the association name is drawn when all details are shown */
	public void setShowDetails(boolean show) { showDetails = show; }

	/** Shows whether the association name is drawn when all details are shown */
	public boolean getShowDetails() { return showDetails; }

	/** Implementation of ViewObject drawing*/
	public void draw(Graphics2D g) {
		// STOREG:
		AffineTransform save = g.getTransform();
		// The composite and transform are saved first so the dimming applied while control is held
		// does not leak into views drawn after this one.
		Composite ocomp = g.getComposite();
		if(Environment.IS_CONTROL_DOWN) g.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, Environment.CLASS_SELECTION_ALPHA));

		// get views
		// TODO call these only once (updated)
		Rectangle cv1 = getLeftView().getBounds();
		Rectangle cv2 = getRightView().getBounds();

		// draw line
		if(assoc.isConsistent() || ! color.equals(Environment.ASSOCIATION_COLOR)) g.setColor(color);
		else g.setColor(Environment.CLASS_COLOR_INCONSISTENT);
		// Bounds are compared by reference: both ends resolve to the same ClassView only for a
		// self join, so equal but distinct rectangles still take the line branch.
		if(cv1 != cv2) {
			g.draw(getLine());

			// draw ends
			drawEnd(g, cv1, cv2, assoc.getTypeLeft().name(), getCard(assoc.getMinLeft(), 
					assoc.getMaxLeft(), assoc.getConstrainedMaxLeft()));
			drawEnd(g, cv2, cv1, assoc.getTypeRight().name(), getCard(assoc.getMinRight(), 
					assoc.getMaxRight(), assoc.getConstrainedMaxRight()));
			if(showDetails && Environment.VIEW_DETAILS == Environment.ViewDetails.ALL)
				this.drawName(g, cv1, cv2);
		} else {
			// self join
			g.draw(getSelfRect());
			// The target rectangle is a fake partner placed above the class so the end label is
			// angled along the upper side of the self-join loop; width and height are swapped on
			// purpose to match.
			drawEnd(g, cv1, new Rectangle(cv1.x, cv1.y - 2 * cv1.height, cv1.height, cv1.width), assoc.getTypeLeft().name(), getCard(assoc.getMinLeft(), 
					assoc.getMaxLeft(), assoc.getConstrainedMaxLeft()));
			// Same trick for the second end, with the fake partner placed to the left of the
			// class.
			drawEnd(g, cv1, new Rectangle(cv1.x - 2 * cv1.width, cv1.y, cv1.height, cv1.width), assoc.getTypeRight().name(), getCard(assoc.getMinRight(), 
					assoc.getMaxRight(), assoc.getConstrainedMaxRight()));
		}

		// STORER:
		g.setComposite(ocomp);
		g.setTransform(save);
	}

	/** calculates self join rectangle*/
	protected Rectangle getSelfRect() {
		Rectangle cv1 = getLeftView().getBounds();
		Rectangle cv2 = getRightView().getBounds();
		// The loop rectangle starts one class size up and left and is 1.5 times the class size, so
		// it overlaps the class. Example: class at (100,100) size 80 gives (20,20,120,120).
		return new Rectangle(cv1.x - cv1.width, cv1.y - cv1.height, (cv1.width * 3 / 2), (cv1.height * 3 / 2));
	}

	/** 
	 *  implementation of ViewObject picking test.
	 *  it is important that this test can be performed fast,
	 *  because it will be executed often, while mouse movement.
	 */
	public boolean contains(Point2D mp) {
		if(getLeftView() != getRightView()) {
			if(getLine().ptSegDist(mp) < Environment.ASSOCIATION_PICKING_SENSITVITY)
				return true;
		} else {
			// The picking rectangles are rebuilt on every test because the class may have been
			// dragged since the last one.
			createPickingSelfJoin();
			// Only a band around the loop border picks the self join, not its interior.
			if(outer.contains(mp) && !inner.contains(mp))
				return true;
		}	
		return false;
	}

	/** creates selfjoin picking rectangle */
	protected void createPickingSelfJoin() {
		Rectangle cv1 = getLeftView().getBounds();
		double ps =
			Environment.ASSOCIATION_PICKING_SENSITVITY;
		// The outer rectangle is the loop rectangle grown by the sensitivity on every side; the
		// inner one starts ps inside. Example: loop (20,20,120,120), ps 5 gives outer
		// (15,15,130,130) and inner (25,25,115,115).
		outer = new Rectangle2D.Double(cv1.x - cv1.width - ps, cv1.y - cv1.height - ps, (cv1.width * 3 / 2) + 2*ps, (cv1.height * 3 / 2) + 2*ps);
		inner = new Rectangle2D.Double(cv1.x - cv1.width + ps, cv1.y - cv1.height + ps, (cv1.width * 3 / 2) - ps, (cv1.height * 3 / 2) - ps);
	}

	/** method calculates the association line*/
	public Line2D getLine() {
		Rectangle cv1 = getLeftView().getBounds();
		Rectangle cv2 = getRightView().getBounds();

		return new Line2D.Double(cv1.getCenterX(), cv1.getCenterY(), cv2.getCenterX(), cv2.getCenterY());
	}

	/** convert cardinality numbers to a string */
	protected String getCard(int min, int max, int cmax) {
		// A max of -1 is shown as "*". When the constrained max differs, it is appended in the
		// same form, e.g. min 1, max -1, cmax 3 gives "1..* / 1..3".
		String ret = "" + min + "..";
		if(max == Environment.CARDINALITY_STAR)
			ret += "*";
		else
			ret += max;
		if(cmax != max)
			ret += " / " + getCard(min, cmax, cmax);
		return ret;
	}

	/** unmark and set mouseover flag */
	public boolean setOver(boolean isOver) {
		Color save = color;
		if(isOver) color = Environment.MOUSE_OVER_ASSOCIATION_COLOR;
		else color = Environment.ASSOCIATION_COLOR;
		// Returns true only when the colour actually changed, which tells the caller that a
		// repaint is needed.
		if(save != color) return true;
		return false;
	}

	/**
	 * method calculates line angle between two elements
	 * cv1: Starting entity
	 * cv2: Ending entity
	 * Line is calculated from start to end, so starting entity is on left side!
	 */
	protected double getLineAngle(Rectangle cv1, Rectangle cv2) {
		double dx = cv2.getCenterX() - cv1.getCenterX();
		double dy = cv2.getCenterY() - cv1.getCenterY();
		// Gives an angle in [0, 2π) measured clockwise on screen, since y grows downward.
		// Identical centres give a zero length and a NaN angle.
		double alpha = Math.acos(dx / Math.sqrt(dx * dx + dy * dy ));
		if(dy < 0) alpha = 2 * Math.PI - alpha;
		return alpha;
	}

	/** calculates length of association line */
	protected double getLineLength() {
		Line2D l = getLine();
		return Math.sqrt(Math.pow(l.getX1() - l.getX2(), 2) + Math.pow(l.getY1() - l.getY2(), 2));
	}

	/**
	 * method draws name and arrow for text at position of association
	 * cv1: Starting Entity
	 * cv2: Destination Entity
	 */
	protected void drawName(Graphics2D g, Rectangle cv1, Rectangle cv2) {
		// geometrical tricks
		double alpha = getLineAngle(cv1, cv2);
		Shape name = Environment.getSmallText(assoc.getName());
		AffineTransform save = g.getTransform();
		g.transform(AffineTransform.getTranslateInstance(cv1.getCenterX(), cv1.getCenterY()));
		double shift = getLineLength() / 2 - name.getBounds().width / 2;

		// write name on association line
		int mul = 1;
		int arrowShift = 0;
		g.rotate(alpha);
		// For lines pointing left the text is turned another half turn so it is never drawn upside
		// down; the arrow direction is flipped with mul to still point from left to right class.
		if((alpha >= Math.PI / 2) && (alpha < 3 * Math.PI / 2)) {
			g.rotate(Math.PI);
			// The text sits 17 pixels above the line, centred at the middle of the line.
			g.translate(- shift - name.getBounds().width, - name.getBounds().height - 17);
		} else {
			g.translate(shift, - name.getBounds().height - 17);
			arrowShift = name.getBounds().width;
			mul = -1;
		}
		g.fill(name);

		// draw arrow
		int s = 20;
		// The arrow is placed 25 pixels beyond the text end on the side given by mul.
		g.translate(mul * (- s - 5), 0);
		Polygon p = new Polygon();
		p.addPoint(arrowShift + mul * (s - name.getBounds().height), name.getBounds().height / 2);
		p.addPoint(arrowShift + mul*s, name.getBounds().height);
		p.addPoint(arrowShift + mul*s, 0);
		g.fill(p);

		// return old graphics instance
		g.setTransform(save);
	}

	/**
	 * method draws the specification at position of association ends
	 * cv1: Starting Entity
	 * cv2: Destination Entity
	 * typestr: association end type
	 * cardstr: cardinality text
	 */
	protected void drawEnd(Graphics2D g, Rectangle cv1, Rectangle cv2, String typestr, String cardstr) {
		// symbols
		// STOREG: STORER at end
		AffineTransform save = g.getTransform();
		Color oldcolor = g.getColor();

		// constraint maximum different color
		if(cardstr.contains("/"))
			g.setColor(Environment.ASSOCIATION_CONSTRAINT);
		double alpha = getLineAngle(cv1, cv2);
		g.transform(AffineTransform.getTranslateInstance(cv1.getCenterX(), cv1.getCenterY()));

		// write name on association line
		Shape card = Environment.getStandardText(cardstr);
		typestr = typestr.replace("_", "-");
		Shape type = Environment.getStandardText(typestr.toLowerCase());
		// The offset from the class centre grows from half width + 15 on the axes to about 1.32
		// times that on diagonals, so labels clear the square corners.
		double shift = ((cv1.getWidth() / 2) + 15) * scaleForAngle(alpha);
		int cardtrans = 0;
		if((alpha >= Math.PI / 2) && (alpha < 3 * Math.PI / 2)) {
			g.rotate(Math.PI);
			g.rotate(alpha);
			g.translate(- shift - type.getBounds().width, - type.getBounds().height - 5);
			// Centres the cardinality below the type text; both branches compute the same value.
			cardtrans = (type.getBounds().width - card.getBounds().width - 10) / 2;
		}  else {
			g.rotate(alpha);
			g.translate(shift, - type.getBounds().height - 5);
			cardtrans = (type.getBounds().width - card.getBounds().width - 10) / 2;
		}

		// draw types and cardinalities
		if(Environment.VIEW_DETAILS != Environment.ViewDetails.NO) g.fill(type);
		// The cardinality is always drawn, even when the type is hidden at the lowest detail
		// level.
		g.translate(cardtrans, type.getBounds().height + card.getBounds().height); 
		g.fill(card);

		// restore old graphics instance
		g.setTransform(save);
		g.setColor(oldcolor);
	}

	/**
	 * method calculates scaling for end symbols/cardinalities depending on the line angle
	 * angle: Angle between x-axis and association line
	 */
	public double scaleForAngle(double angle) {
		double delta;
		// delta is the angle within its quarter turn, folded about π/4 and scaled to 0..1.
		// Example: π/4 gives 1 and a scale of √1.75 ≈ 1.32; 0 gives 1.0.
		if(angle <= Math.PI / 2 && angle >= 0) delta = angle - 0;
		else if(angle <= Math.PI && angle >= Math.PI / 2) delta = angle - Math.PI / 2;
		else if(angle <= 3 * Math.PI / 2 && angle >= Math.PI) delta = angle - Math.PI;
		else delta = angle - 3 * Math.PI / 2;
		if(delta > Math.PI / 4) delta = Math.PI / 2 - delta;
		delta /= (Math.PI / 4);
		return (1 + (Math.sqrt(1.75) - 1) * delta);
	}

	/** gets class view of left class*/
	public ClassView getLeftView() {
		return assoc.getLeftClass().getView();
	}

	/** gets class view of right class*/
	public ClassView getRightView() {
		return assoc.getRightClass().getView();
	}

	/** gets the real association object */
	public Association getAssociationObject() {
		return assoc;
	}

	/** Not used (only for abstract methods) */
	public void clicked(Point2D p) { }

	/** on right click, delete association*/
	public void rightClicked(Point2D p) {
		if(!Environment.IS_CONTROL_DOWN) {
			if(JOptionPane.showConfirmDialog(MainFrame.getInstance().getDiagramPanel(), 
					"Sure you want delete "+assoc.getName(), "Delete...", 
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				delete();
		}
	}

	/** Not implemented (only abstract methods) */
	public void release() { };

	/** deletes the association view and the association data */
	public void delete() {
		// The undo record is added before removal so it captures the association while it still
		// exists.
		MainFrame.getInstance().getDomain().getHistory().addUndo(this, History.Operation.DELETE, "Association deleted");
		specificationView.delete(this);
	}

	/** opens edit dialog for this association */
	public void edit() {
		if(!Environment.IS_CONTROL_DOWN) {
			try {
				// add undo record
				MainFrame.getInstance().getDomain().getHistory().addUndo(this, History.Operation.CHANGE, "Association changed");

				// open edit association dialog
				EditAssociationDialog ead = new EditAssociationDialog(assoc);
				ead.setVisible(true);
				// Runs after the dialog closes; this assumes the dialog is modal and setVisible
				// blocks.
				specificationView.getDiagram().applyChanges();
			} catch(Exception e) { }
		}
	}

	/** gets bounding rectangle to print association */
	public Rectangle getPrintBounds() {
		// return bounding rectangle
		Rectangle cv1 = getLeftView().getBounds();
		Rectangle cv2 = getRightView().getBounds();

		// line
		if(cv1 != cv2) {
			Line2D l = getLine();

			int x1 = (int) l.getX1();
			int x2 = (int) l.getX2();
			int y1 = (int) l.getY1();
			int y2 = (int) l.getY2();

			// For a straight line the print bounds span only the two class centres, not the end
			// labels.
			return new Rectangle(Math.min(x1,  x2), Math.min(y1, y2), Math.abs(x1 - x2),
					Math.abs(y1 - y2));
		}

		return getSelfRect();
	}

	/** For undo manager: checks if association is marked (mouseover) */
	public boolean isOver() {
		if(color == Environment.MOUSE_OVER_ASSOCIATION_COLOR) return true;
		return false;
	}
}
