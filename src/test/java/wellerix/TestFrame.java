package wellerix;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import wellerix.gui.view.ViewObject;

/**
 * Starts the main frame once, as Main does, and gives each test a new empty domain.
 */
public class TestFrame {

	/** Code run on the Swing thread. */
	public interface Action {
		void run() throws Exception;
	}

	/**
	 * Starts the frame if needed, then clears the domain and its history as File/New does.
	 * @return the frame.
	 */
	public static MainFrame newDomain() throws Exception {
		onEdt(() -> {
			MainFrame mf = MainFrame.getInstance();
			// A null domain means the frame has not started yet, so startUp runs only once per
			// test run.
			if (mf.getDomain() == null) {
				MainFrame.clearHistory();
				mf.startUp();
			}
			// The path and undo/redo are cleared, so nothing from an earlier test shows in the
			// next one.
			mf.getDomain().newDomain();
			mf.getDomain().setPath(null);
			mf.getDomain().getHistory().clearUndoRedo();
		});
		return MainFrame.getInstance();
	}

	/** The pixels of the view drawn alone on an 800x600 image. */
	public static int[] drawn(ViewObject v) {
		BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		v.draw(img.createGraphics());
		// The pixels are returned row by row, 800 × 600 = 480000 ints, so two drawings compare
		// element by element.
		return img.getRGB(0, 0, 800, 600, null, 0, 800);
	}

	/** Runs the action on the Swing thread and passes its failure on. */
	public static void onEdt(Action a) throws Exception {
		Throwable[] failure = new Throwable[1];
		// The failure is caught on the Swing thread, so the test sees the original exception and
		// not invokeAndWait's wrapper.
		SwingUtilities.invokeAndWait(() -> {
			try {
				a.run();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		// Errors, such as failed assertions, are rethrown as they are. Anything else run() can
		// throw is an Exception.
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		if (failure[0] != null) {
			throw (Exception) failure[0];
		}
	}
}
