package wellerix.gui.view;

import wellerix.History;
import wellerix.MainFrame;
import wellerix.env.Environment;
import wellerix.gui.diagram.DiagramPanel;
import wellerix.gui.dialogs.EditClassDialog;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

/** Drawable view of a specification class. 
 *
 */
public class ClassView extends PickableObject {
	private static final long serialVersionUID = -4018680947156296745L;
	protected int lastx;                  // coordinates of last click (relativ)
	protected int lasty;                  
	protected Color color;                            // color to draw the object
	protected SpecificationView specificationView;    // needed for some functions
	protected wellerix.data.Class classObj;
	protected Shape classtext;
	protected Rectangle classRect;

	/** Constructor*/
	public ClassView(SpecificationView sv, wellerix.data.Class c) {
		super(true);
		specificationView = sv;
		classObj = c;
		lasty = -1; lastx = -1;
		color = Environment.CLASS_COLOR;
		isSelected = false;
		classRect = new Rectangle();
		// Must run after classRect exists because it resizes that rectangle.
		setSizeFromName();
		DiagramPanel dp = MainFrame.getInstance().getDiagramPanel();
		// New classes start in the middle of the diagram panel, when one exists.
		if(dp != null) setLocation(dp.getSize().width / 2, dp.getSize().height / 2);
	}

	/** Sets the location of the class rectangle */
	public void setLocation(Point p) { classRect.setLocation(p); }

	/** Returns the class rectangle */
	public Rectangle getBounds() { return classRect; }

	/** calculate sizes */
	public void setSizeFromName() {
		// calculate text
		classtext = null;
		if(classObj.getName() != null) {
			// create text
			String orTxt = "";
			// The "or" constraint is shown only when it differs from the default range 0..*.
			if(classObj.getMinPartner() != 0 || 
					classObj.getMaxPartner() != Environment.CARDINALITY_STAR)
				orTxt = "  {or["+classObj.getMinPartner()+".."+
				classObj.getMaxPartner()+"]}";
			classtext = Environment.getBoldText(classObj.getName() + orTxt);

			// calculate class rectangle size
			int size = Math.max(classtext.getBounds().width, getMinSize()) + 20;
			classRect.setSize(size, size);
		}
	}

	/** Centers the class rectangle at the given point */
	public void setPosFromPosition(Point p) { 
		Point pos = new Point(p.x - classRect.width / 2, p.y - classRect.height / 2); 
		setLocation(pos);
	}

	/** calculate minimum size */
	protected int getMinSize() { return Environment.getSmallText("MinObjects: ").getBounds().width + 20; }   

	/** Implementation of ViewObject drawing. */
	public void draw(Graphics2D g) {
		// STOREG: STORER at the end
		AffineTransform old = g.getTransform();

		// draw interior 
		g.setColor(Environment.CLASS_INTERIOUR_COLOR);
		// The interior is filled before the composite is changed, so it is never dimmed while
		// control is held.
		g.fill(classRect);

		// STOREG: STORER at the end
		Composite ocomp = g.getComposite();
		// Selected classes stay opaque while control is held; all others are dimmed.
		if(Environment.IS_CONTROL_DOWN && !isSelected)
			g.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, Environment.CLASS_SELECTION_ALPHA));

		// draw border
		if(classObj.isConsistent() || ! color.equals(Environment.CLASS_COLOR))
			g.setColor(color);
		else g.setColor(Environment.CLASS_COLOR_INCONSISTENT);
		g.draw(classRect);

		// draw name and attributes
		if(classtext != null) {
			// STOREG: STORER at end
			AffineTransform save = g.getTransform();
			g.transform(AffineTransform.getTranslateInstance(classRect.x + 5, classRect.y + 5));
			g.fill(classtext);

			// draw attribute
			Shape last;
			// Each attribute line is placed relative to the previous one by chaining translations,
			// so reordering these lines shifts all lines below.
			g.transform(AffineTransform.getTranslateInstance(0, 10 + classtext.getBounds().height));
			g.fill(last = Environment.getItalicText("MinObjects: " + classObj.getMinObj()));
			if(Environment.VIEW_DETAILS != Environment.ViewDetails.NO) {
				if(classObj.getMaxObj() != Environment.CARDINALITY_STAR) {
					g.transform(AffineTransform.getTranslateInstance(0, last.getBounds().height));
					g.fill(Environment.getItalicText("MaxObjects: " + classObj.getMaxObj()));
				}

				g.transform(AffineTransform.getTranslateInstance(0, last.getBounds().height));
				g.fill(Environment.getItalicText("Weight: " + classObj.getWeight()));
				g.transform(AffineTransform.getTranslateInstance(0, last.getBounds().height + 2));
				String text = "MinModel: ";
				// The model minimum is only meaningful when the whole specification is consistent.
				if(specificationView.getSpecification().isConsistent())
					text += classObj.getMinModelObj();				
				else text += "---";
				g.fill(last = Environment.getItalicText(text));
			}

			// restore graphics context
			g.setTransform(save);
		}

		// STORER:
		g.setComposite(ocomp);
		g.setTransform(old);
	}

	/** Implementation of ViewObject clicked interface. */
	public void clicked(Point2D p) {
		// The offset between the click and the rectangle corner is kept so a drag moves the class
		// without jumping to the cursor.
		lastx = classRect.x - (int) p.getX();
		lasty = classRect.y - (int) p.getY();
		color = Environment.MARKED_CLASS_COLOR;
	}

	/** Implementation of IMarkable: color is marked color */
	public void mark() { color = Environment.MARKED_CLASS_COLOR; }

	/** Implementation of IMarkable: color is reset to default*/
	public void unmark() { color = Environment.CLASS_COLOR; }

	/** over color is set */
	public boolean setOver(boolean isOver) {
		Color save = color;
		if(isOver) color = Environment.MOUSE_OVER_CLASS_COLOR;
		else color = Environment.CLASS_COLOR;
		if(save != color) return true;
		return false;
	}

	/** Implementation of ViewObject release interface. */
	public void release() {
		color = Environment.CLASS_COLOR;
	}

	/** Implementation of ViewObject updateLocation interface. */
	public void updateLocation(Point2D p) {
		classRect.setLocation(lastx + (int) p.getX(), lasty + (int) p.getY());
	}

	/** Get color. */
	public Color getColor() {
		return color;
	}

	/** Returns the data class of this view */
	public wellerix.data.Class getClassObject() { return classObj; }

	/** Implementation of ViewObject pick interface */
	public boolean contains(Point2D p) { return classRect.contains(p); }

	/** On right click, delete class*/
	public void rightClicked(Point2D p) {
		if(!Environment.IS_CONTROL_DOWN) {
			if(JOptionPane.showConfirmDialog(MainFrame.getInstance().getDiagramPanel(), 
					"Sure you want delete "+classObj.getName(), "Delete...", 
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				delete();
		}
	}

	/** deletes the class view and the class data */
	public void delete() {
		MainFrame.getInstance().getDomain().getHistory().addUndo(this, History.Operation.DELETE, "Class deleted");
		specificationView.delete(this);
	}

	/** opens edit dialog for this class */
	public void edit() {
		if(!Environment.IS_CONTROL_DOWN) {
			try {
				// add undo record
				MainFrame.getInstance().getDomain().getHistory().addUndo(null, History.Operation.CHANGE, "Class changed");

				// open edit class dialog
				EditClassDialog ecd =	new EditClassDialog(classObj);
				clone(); // UNDO
				ecd.setVisible(true);
				// The name or or-range may have changed in the dialog, so the size is recomputed
				// before the diagram is rebuilt.
				setSizeFromName();
				specificationView.getDiagram().applyChanges();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}	

	/** gets bounding rectangle to print class */
	public Rectangle getPrintBounds() { 
		return getBounds(); 
	}

	/** For undo manager: checks if class is marked */
	public boolean isOver() {
		if(color == Environment.MARKED_CLASS_COLOR) return true;
		return false;
	}
}
