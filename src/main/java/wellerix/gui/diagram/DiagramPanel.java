package wellerix.gui.diagram;

import wellerix.MainFrame;
import wellerix.env.Environment;
import wellerix.env.Utils;
import wellerix.gui.PanelDropTarget;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import net.sf.epsgraphics.ColorMode;
import net.sf.epsgraphics.EpsGraphics;

/**
 * This class is the basic element for class diagrams and object diagram panels.
 */
public class DiagramPanel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener {

	private static final long serialVersionUID = 2502690645254790583L;

	/** The diagram shown by this panel. */
	protected AnyDiagram diagram;

	/** The rendering hints. */
	protected RenderingHints renderHints;
	
	/** 
	 * Attribute, being true if the control key is pressed.
	 */
	protected boolean controlDown;
	
	/** Horizontal offset between the view translation and the mouse position. */
	protected int lastx;
	
	/** Vertical offset between the view translation and the mouse position. */
	protected int lasty;
	
	/** The selection rectangle's point, where the user pressed the mouse. */
	protected Point selectionUpper;
	
	/** The selection rectangle's point, where the mouse currently is dragged to. */
	protected Point selectionLower;
	
	/** The drop target for capturing and distributing drop events. */
	protected PanelDropTarget dt;

	/** The applications main frame, which controls all other frames. */
	protected MainFrame mainFrame;

	
	/**
	 * Instantiates a new diagram panel.
	 * 
	 * @param frame the main frame of the application
	 */
	public DiagramPanel(MainFrame frame) {
		
		super();
		
		mainFrame = frame;
		
		dt = new PanelDropTarget(this);
		
		//Create a KeyEventDispatcher for dispatching all KeyEvents relevant to the panel to detect
		//multi-selections
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
			new KeyEventDispatcher() {
				@Override
				public boolean dispatchKeyEvent(KeyEvent e) {
					
					//Notify the panel, if the control key has been pressed or released
					if (e.isControlDown()!=Environment.IS_CONTROL_DOWN) {
						// The flag is global, so only the first dispatcher to see a change fires
						// its panel's controlDownChanged; every panel registers its own dispatcher
						// and never removes it.
						Environment.IS_CONTROL_DOWN=e.isControlDown();
						controlDownChanged();
					}
					
					if (e.isControlDown() && e.getKeyCode()==KeyEvent.VK_P) {
						// Ctrl+P writes a screen capture as EPS to a fixed path; export reports
						// failure only through its return value, which is ignored here.
						export("d:\\fig.eps", true);
					}

					// Returning false lets the event continue to its normal target, so this
					// dispatcher only observes keys and never consumes them.
					return false;
				}
		});
		
		setBackground(Environment.DIAGRAM_BACKGROUND);
		
		addMouseListener(this);	//listen for mouse actions
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		
		//Setting rendering hints
		renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		renderHints.put(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		
	}

	
	/**
	 * Updates the reference of mouse adapters of the DiagramPanel to the selected diagram. 
	 * After all, sets current diagram the right mouse adapter of the DiagramPanel.
	 * 
	 * @param newDiagram The new diagram
	 */
	public void changeSelectedDiagram(AnyDiagram newDiagram) {
		// Listeners are swapped so the panel forwards mouse events to exactly one diagram; without
		// removal the old diagram would keep reacting to drags.
		if (diagram!=null) {
			// remove mouse listener from unused diagram.
			removeMouseListener(diagram);
			removeMouseMotionListener(diagram);
		}
		
		diagram = newDiagram;
		
		if (diagram!=null) {
			// add mouse listener from new diagram.
			addMouseListener(diagram);
			addMouseMotionListener(diagram);
		}
		
		updateUI();
	}
	

	/**
	 * Mouse listener to detect the beginning of a multi-selection or a canvas move.
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		
		//If the drag action was no selection between the diagrams
		if (diagram != null && !diagram.hasSelection() && !diagram.isOverObject()) {
			
			//Empty the drag list, in case there was an previous canvas move
			diagram.clearDragList();
			
			// Only the left button starts a rubber-band selection; any other button pans the
			// canvas.
			if (e.getButton()==MouseEvent.BUTTON1) {
				//Action: Multi-selection
				selectionUpper=e.getPoint();
			} else {
				//Action: Canvas move
				diagram.getInverseTransform().transform(e.getPoint(),e.getPoint());
				//set background color.
				setBackground(Environment.DIAGRAM_SELECTED_BACKGROUND);
				
				// Stores translation minus mouse position, so mouseDragged can set translation to
				// this offset plus the new mouse position. Example: translation 100, press at 30
				// gives 70; dragging to 50 moves translation to 120.
				lastx=(int) diagram.getTransform().getTranslateX()-e.getX();
				lasty=(int)diagram.getTransform().getTranslateY()-e.getY();
			}
		}
	}
	

	/**
	 * Mouse listener to detect further proceeding of a multi-selection or a canvas move.
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		
		//If the drag action was no selection between the diagrams
		if (diagram != null && !diagram.hasSelection() && !diagram.isOverObject()) {
			
			// A non-null selectionUpper means the press was a left-button selection, so drag
			// extends the rectangle instead of panning.
			if (selectionUpper!=null) {
				//Action: Multi-selection
				selectionLower=e.getPoint();
			} else {
				//Action: Canvas move
				diagram.getInverseTransform().transform(e.getPoint(),e.getPoint());

				// setToTranslation discards the scale, so the uniform scale is read first and
				// reapplied after the new translation; this assumes X and Y scale are equal.
				double s=diagram.getTransform().getScaleX();
				diagram.getTransform().setToTranslation(lastx+e.getX(),lasty+e.getY());
				diagram.getTransform().scale(s, s);				
			}
			repaint();
		}
	}
	
	
	/**
	 * Mouse listener to detect the end of a multi-selection or a canvas move.
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {

		//set background color.
		setBackground(Environment.DIAGRAM_BACKGROUND);
		
		// Both corners exist only after a press and at least one drag; a plain click selects
		// nothing.
		if (selectionLower!=null && selectionUpper!=null) {
			// Action: Multiselection
			Point2D sl = diagram.getInverseTransform().transform(new Point2D.Double(selectionLower.x,selectionLower.y),null);
			Point2D su = diagram.getInverseTransform().transform(new Point2D.Double(selectionUpper.x,selectionUpper.y),null);
			
			// Corners are mapped to diagram coordinates and normalised so the rectangle has
			// non-negative width and height whichever way the user dragged.
			Rectangle r = new Rectangle((int) Math.min(su.getX(),sl.getX()),
					(int) Math.min(su.getY(),sl.getY()),
					(int) Math.abs(sl.getX()-su.getX()),
					(int) Math.abs(su.getY()-sl.getY()));
			
			diagram.select(r);
		}
		
		// Cleared on every release so the next press starts a fresh gesture and no stale rectangle
		// is drawn.
		selectionUpper = null;
		selectionLower = null;

		repaint();
	}

	public void mouseMoved(MouseEvent e) {};
	public void mouseClicked(MouseEvent e) {};
	public void mouseExited(MouseEvent e) {};
	public void mouseEntered(MouseEvent e) {};

	
	/**
	 * Called if the control key has been pressed or released.
	 * Clears the diagram's selection.
	 */
	protected void controlDownChanged() {
		if (diagram != null)
			diagram.clearSelection();
		repaint();
	}
	
	
	/** 
	 * Paints whole view into given graphics object.
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);	// paint border and background.
		Graphics2D g2 = (Graphics2D) g;	// get 2d graphics
		
		// set render hints
		g2.setRenderingHints(renderHints);
	
		// draw diagram
		drawDiagram(g2);
	
	}
	
	
	/** Writes the diagram or the current screen to an image or EPS file. */
	public boolean export(String filename, boolean screen) {
		try {		
			//determine the export size
			Dimension dim = diagram.setUpPrint();
			// In screen mode the open dialog, or else the main frame, is painted below, and its
			// size replaces the diagram's print size.
			Component shown = (Environment.CURRENT_DIALOG != null) ? Environment.CURRENT_DIALOG : MainFrame.getInstance();
			if (screen)
				dim = shown.getSize();
			
			// Any extension other than "eps" goes to ImageIO with the extension as format name; a
			// format ImageIO cannot write makes the export fail.
			if (!Utils.getExtension(filename).equals("eps")) {
				BufferedImage bi = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = bi.createGraphics();
				g2.setRenderingHints(renderHints);
				// Filled white first so transparent areas of the ARGB image and EPS page have a
				// solid background.
				g2.setColor(Color.WHITE);
				System.out.println(dim);
				g2.fillRect(0, 0, dim.width, dim.height);
				if (screen) {
					shown.paint(g2);
				} else {
					drawDiagram(g2, true);
				}
				File outputfile = new File(filename);
				boolean created = outputfile.createNewFile();
				if (!ImageIO.write(bi, Utils.getExtension(filename), outputfile)) {
					// no writer for the format: the empty file made here goes again
					if (created)
						outputfile.delete();
					return false;
				}
			} else {
				EpsGraphics g2 = new EpsGraphics("Wellerix Diagram Export", new FileOutputStream(new File(filename)), 0, 0, dim.width, dim.height, ColorMode.COLOR_RGB);
				g2.setRenderingHints(renderHints);
				
				g2.setColor(Color.WHITE);
				g2.fillRect(0, 0, dim.width, dim.height);
				if (screen) {
					shown.paint(g2);
				} else {
					drawDiagram(g2, true);
				}
	
				g2.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	
		return true;
	}
	
	
	/** 
	 * Draws the diagram.
	 * @param g2 The two-dimensional graphic object to draw to
	 * */
	public void drawDiagram(Graphics2D g2) {
		drawDiagram(g2, false);
	}
	
	/** 
	 * Draws the diagram.
	 * @param g2 The two-dimensional graphic object to draw to
	 * @param isPrinting true if the diagram is drawn for an export
	 * */
	public void drawDiagram(Graphics2D g2, boolean isPrinting) {
		if (diagram!=null) {
			
			// save transformation matrix
			AffineTransform save = g2.getTransform();
			
			// Exports use the diagram's print shift instead of the on-screen pan and zoom, so
			// output does not depend on the current view.
			if (!isPrinting)
				// apply the view transformation
				g2.transform(diagram.getTransform());
			else
				g2.transform(diagram.getPrintShift());
				
			// draw current Diagram
			diagram.draw(g2);
	
			// retransform
			g2.setTransform(save);
		}
		// draws the selection rectangle
		if (!isPrinting)
			drawSelectionRect(g2);
	}
	
	/**
	 * Draws the selection Rectangle.
	 * @param g2 The two-dimensional graphic object to draw to
	 */
	public void drawSelectionRect(Graphics2D g2) {
		if (selectionLower != null && selectionUpper != null) {
			g2.setColor(Color.BLUE);
			// The composite is restored after drawing, so later painting on the same Graphics is
			// opaque again.
			Composite saved = g2.getComposite();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Environment.DIAGRAM_SELECTION_ALPHA));
			//create the rectangle
			Dimension dim = new Dimension(Math.abs(selectionLower.x - selectionUpper.x),
					Math.abs(selectionLower.y - selectionUpper.y));
			Rectangle rect = new Rectangle(new Point(Math.min(selectionLower.x, selectionUpper.x),
					Math.min(selectionLower.y, selectionUpper.y)), dim);
			g2.fill(rect);
			g2.draw(rect);
			g2.setComposite(saved);
		}
	}
	
	
	/** 
	 * Is called when a class is dropped on the panel. Passes it on to the domain.
	 * @param c the class which was dropped on the panel
	 * @param p the point where the class was dropped
	 * **/
	public void classDroped(wellerix.data.Class c, Point p) {
		mainFrame.getDomain().classDroped(c, p);
	}
	
	//*****************
	//* get & setters
	//*****************
	
	public AnyDiagram getDiagram() {
		return diagram;
	}
	
	//**************************
	//* user recognizable methods
	//**************************
	
	/**
	 * Reset scale and shift to defaults values.
	 */
	public void resetView() {
		if (diagram != null) {
			// Replacing the transform with identity and then zero translation gives scale 1 with
			// no shift.
			diagram.setTransform(AffineTransform.getScaleInstance(1, 1));
			diagram.getTransform().setToTranslation(0, 0);		
		}
	}
	
	/** 
	 * Scales the diagram larger.
	 */
	public void zoomIn() {
		if (diagram != null)
			diagram.getTransform().scale(Environment.USER_ZOOM_IN, Environment.USER_ZOOM_IN);
	}
	
	/** 
	 * Scales the diagram smaller.
	 */
	public void zoomOut() {
		if (diagram != null)
			diagram.getTransform().scale(Environment.USER_ZOOM_OUT, Environment.USER_ZOOM_OUT);
	}
	
	/** 
	 * Action: Move view to the left.
	 */
	public void moveLeft() {
		moveView(-Environment.USER_TRANSLATION, 0);
	}
	
	/** 
	 * Action: Move view to the right.
	 */
	public void moveRight() {
		moveView(Environment.USER_TRANSLATION, 0);
	}
	
	/**
	 * Action: Move view up.
	 */
	public void moveUp() {
		moveView(0, -Environment.USER_TRANSLATION);
	}
	
	/**
	 * Action: Move view down.
	 */
	public void moveDown() {
		moveView(0, Environment.USER_TRANSLATION);
	}
	
	/**
	 * This is an internal function, which manages the moveXXX() actions.
	 * 
	 * @param x the x
	 * @param y the y
	 */
	protected void moveView(double x, double y) {
		// The shift is applied through the current scale, so one step moves further on screen when
		// zoomed in.
		if (diagram != null)
			diagram.getTransform().translate(x, y);
	}

	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Negative rotation (wheel away from user) zooms in; zero or positive zooms out. The view
		// does not change until repaint.
		if (e.getWheelRotation() < 0)
			zoomIn();
		else
			zoomOut();
		repaint();
	}

}
