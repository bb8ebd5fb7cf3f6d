/*
 * Tests the diagram panel's view handling with synthetic key, mouse and wheel events on a shown
 * specification. assertView reads the panel diagram's AffineTransform, so zoom and pan are checked
 * as a uniform scale plus a translation. The export test writes PNG and EPS files into a temporary
 * folder, then checks outside the event thread that both cover the whole drawing, including
 * classes at negative and far coordinates.
 */
package wellerix.gui.diagram;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.*;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import wellerix.TestFrame;
import wellerix.gui.UserSession;
import wellerix.gui.view.ClassView;

/** Export, zoom and pan, rubber-band selection and moving the selection together. */
public class DiagramPanelTest extends UserSession {

	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Presses a key on the component, as when it holds the focus. */
	private static void key(Component c, int code, char ch) {
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch));
	}

	/** Checks the view transform: the zoom and the pan. */
	private void assertView(double scale, double tx, double ty) {
		double[] m = new double[6];
		panel.getDiagram().getTransform().getMatrix(m);
		// getMatrix fills m00, m10, m01, m11, m02, m12, so a pure zoom and pan reads scale, 0, 0,
		// scale, tx, ty.
		assertArrayEquals(new double[] {scale, 0, 0, scale, tx, ty}, m, 1e-9);
	}

	@Test
	public void rubberBandSelectsTheClassesWhollyInsideAndDraggingOneMovesThemTogether() throws Exception {
		TestFrame.onEdt(() -> {
			ClassView a = newClassAt(40, 40).getView();
			ClassView b = newClassAt(300, 40).getView();
			ClassView partly = newClassAt(500, 40).getView();
			// The band covers x 20 to 560; the class starting at x 500 reaches past 560, so only
			// the first two are wholly inside.
			drag(560, 200, 20, 20, MouseEvent.BUTTON1); // drawn from lower right to upper left
			assertTrue("first class selected", a.isSelected());
			assertTrue("second class selected", b.isSelected());
			assertFalse("a class only partly inside stays unselected", partly.isSelected());
			// Dragging a selected class by (50, 30) moves both selected classes by that offset and
			// leaves the third where it was.
			drag(100, 100, 150, 130, MouseEvent.BUTTON1);
			assertEquals(new Point(90, 70), a.getBounds().getLocation());
			assertEquals(new Point(350, 70), b.getBounds().getLocation());
			assertEquals(new Point(500, 40), partly.getBounds().getLocation());
		});
	}

	@Test
	public void menuKeysWheelAndRightDragZoomAndPanTheViewAndResetRestoresIt() throws Exception {
		TestFrame.onEdt(() -> {
			menu("Zoom in");
			key(panel, KeyEvent.VK_ADD, '+'); // the panel holds the focus after a click on it
			// Two zoom-in steps of 1.1 give 1.1 × 1.1 = 1.21.
			assertView(1.21, 0, 0);
			key(mf, KeyEvent.VK_MINUS, '-');
			// A zoom-out key sent to the frame multiplies by 0.9: 1.21 × 0.9 = 1.089.
			assertView(1.089, 0, 0);
			menu("Reset view");
			key(panel, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
			key(panel, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
			menu("Move down");
			menu("Move down");
			// Each step shifts the pan by 100: left gives tx −100, up gives ty −100, and two steps
			// down bring ty to +100.
			assertView(1, -100, 100);
			panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 200, 200, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
			// One wheel notch upward zooms in by 1.1 while the translation stays at (−100, 100).
			assertView(1.1, -100, 100);
			drag(300, 300, 340, 250, MouseEvent.BUTTON3); // a right drag on empty space pans
			// The right drag moves by (40, −50) in screen pixels, unscaled by the zoom: −100 + 40
			// = −60 and 100 − 50 = 50.
			assertView(1.1, -60, 50);
			menu("Reset view");
			assertView(1, 0, 0);
		});
	}

	@Test
	public void withNoDiagramShownCtrlAndTheMouseDoNothing() throws Exception {
		TestFrame.onEdt(() -> {
			// With no diagram, the Ctrl press and release and the right drag must pass without
			// error and leave the panel empty.
			panel.changeSelectedDiagram(null);
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
			drag(100, 100, 150, 130, MouseEvent.BUTTON3);
			assertNull(panel.getDiagram());
		});
	}

	@Test
	public void exportWritesTheWholeDrawingAsPngAndEps() throws Exception {
		File png = tmp.newFile("d.png");
		File eps = tmp.newFile("d.eps");
		// Written through an array because the lambda may only capture effectively final locals.
		Rectangle[] all = new Rectangle[2]; // the whole drawing, the far class in the image
		TestFrame.onEdt(() -> {
			// Copied so the translation below does not touch the view's own bounds.
			all[1] = new Rectangle(newClassAt(3000, 2000).getView().getBounds());
			all[0] = newClassAt(-200, -100).getView().getBounds().union(all[1]);
			assertTrue(panel.export(png.getPath(), false));
			AffineTransform shift = panel.getDiagram().getPrintShift();
			// The print shift moves the drawing into image coordinates, giving where the far class
			// lies in the PNG.
			all[1].translate((int) shift.getTranslateX(), (int) shift.getTranslateY());
			assertTrue(panel.export(eps.getPath(), false));
		});
		BufferedImage img = ImageIO.read(png);
		assertTrue("png " + img.getWidth() + "x" + img.getHeight(), img.getWidth() >= all[0].width && img.getHeight() >= all[0].height);
		int ink = 0;
		// Counts the non-white pixels of the far class, with the loop clipped to the image.
		for (int x = Math.max(all[1].x, 0); x < all[1].getMaxX() && x < img.getWidth(); x++) {
			for (int y = Math.max(all[1].y, 0); y < all[1].getMaxY() && y < img.getHeight(); y++) {
				ink += ((img.getRGB(x, y) & 0xffffff) != 0xffffff) ? 1 : 0;
			}
		}
		assertTrue("the far class is drawn in the png", ink > 50);
		// ISO-8859-1 maps each byte to one char, so the PostScript header reads as text.
		String text = new String(Files.readAllBytes(eps.toPath()), "ISO-8859-1");
		Matcher m = Pattern.compile("%%BoundingBox: *(-?\\d+) +(-?\\d+) +(-?\\d+) +(-?\\d+)").matcher(text);
		assertTrue("eps with a bounding box", text.startsWith("%!PS") && m.find());
		// The bounding box gives llx lly urx ury, so its width is urx − llx and its height ury −
		// lly.
		assertTrue("eps box " + m.group(), Integer.parseInt(m.group(3)) - Integer.parseInt(m.group(1)) >= all[0].width
				&& Integer.parseInt(m.group(4)) - Integer.parseInt(m.group(2)) >= all[0].height);
	}
}
