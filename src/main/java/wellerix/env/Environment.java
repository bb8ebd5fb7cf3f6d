/*
 * Holds the editor's shared drawing and file settings as public static, non-final fields, so any
 * code may read or reassign them at run time. It also turns strings into vector outlines so text
 * can be drawn and transformed like any other shape. getText does the layout, and the four helpers
 * only fix the size and style for the common cases.
 */
package wellerix.env;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

import javax.swing.JDialog;

public class Environment {
    
    /**
     * How much detail views draw; VIEW_DETAILS below starts at ALL.
     */
    public enum ViewDetails {ALL, SOME, NO};

    public static Color CLASS_COLOR = Color.BLACK;
    public static Color CLASS_COLOR_INCONSISTENT = Color.RED;

    public static Color CLASS_INTERIOUR_COLOR = Color.WHITE;
    public static Color MOUSE_OVER_CLASS_COLOR = Color.BLUE;
    public static Color MARKED_CLASS_COLOR = Color.BLUE;
    
    public static Color ASSOCIATION_COLOR = Color.BLACK;
    public static Color MOUSE_OVER_ASSOCIATION_COLOR = Color.BLUE;
    public static Color MARKED_ASSOCIATION_COLOR = Color.BLUE;
    
    public static Color ASSOCIATION_CONSTRAINT = Color.RED;
    
    public static double ASSOCIATION_PICKING_SENSITVITY = 3.5;
    
    public static double USER_ZOOM_IN = 1.1;
    public static double USER_ZOOM_OUT = 0.9;
    public static int USER_TRANSLATION = 100;

    public static Color DIAGRAM_BACKGROUND = Color.WHITE;
    public static Color DIAGRAM_SELECTED_BACKGROUND = Color.WHITE;
    
    /**
     * NO_CLASS_ID and CARDINALITY_STAR share the value -1, so which one a bare -1 stands for
     * depends on where it is read.
     */
    public static int NO_CLASS_ID = -1;
    public static int CARDINALITY_STAR = -1;
    
    public static float DIAGRAM_SELECTION_ALPHA = 0.25f; 
    public static float CLASS_SELECTION_ALPHA = 0.5f;
    public static float ASSOCIATION_SELECTION_ALPHA = 0.5f;
    
    public static int PRINT_SPACING = 10;
    
    public static boolean IS_CONTROL_DOWN = false;
    
    /**
     * The endings carry no dot; the exports prepend one, so a domain file "x.cld" gets the
     * specification file "x.cls".
     */
    public static String DOMAIN_ENDING = "cld";
    public static String SPECIFICATION_ENDING = "cls";
    public static String CONFIGURATION_ENDING = "clc";
    
    public static String ASSOCIATION_INVERSE = "^-1";
    
    public static ViewDetails VIEW_DETAILS = ViewDetails.ALL;
    
    public static String HISTORY_PATH = ".history";

    /**
     * One unit wide with a single dash length of 5, so dashes and gaps alternate at 5 units each
     * from phase 0.
     */
    public static BasicStroke DASHED = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, new float[]{5}, 0);
    
    public static JDialog CURRENT_DIALOG = null;
    
    // TextLayout to shape
    public static Shape getText(String name, int size, int style) {
        // The font size in points, e.g. 16 for standard text and 13 for small text.
        TextLayout textTl = new TextLayout(name, new Font("SansSerif", style, size), new FontRenderContext(null, true, true));
        // The render context uses the identity transform with antialiasing and fractional metrics
        // on. TextLayout puts the baseline at y = 0 with the glyphs above it, so shifting down by
        // the bounds' height brings the top of text without descenders to about y = 0.
        AffineTransform textAt = new AffineTransform();
        textAt.translate(0, (float)textTl.getBounds().getHeight());
        
        return textTl.getOutline(textAt);
    }
    
    public static Shape getItalicText(String name) {
        return getText(name, 13, Font.ITALIC);
    }
    
    public static Shape getBoldText(String name) {
        return getText(name, 16, Font.BOLD);
    }

    public static Shape getStandardText(String name) {
        return getText(name, 16, Font.PLAIN);
    }
    
    public static Shape getSmallText(String name) {
        return getText(name, 13, Font.PLAIN);
    }
}
