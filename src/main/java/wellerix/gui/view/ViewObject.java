package wellerix.gui.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Base of every view: something that draws itself and tells the area it needs when printed.
 * Views are cloneable, as ClassView takes a copy before it opens its dialog.
 */
public abstract class ViewObject implements Cloneable {

	/** Draws this view. */
	public abstract void draw(Graphics2D g);

	/** Returns the area this view covers in an export, or null when it has none. */
	public abstract Rectangle getPrintBounds();
}
