package wellerix;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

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
			if (mf.getDomain() == null) {
				MainFrame.clearHistory();
				mf.startUp();
			}
			mf.getDomain().newDomain();
			mf.getDomain().setPath(null);
			mf.getDomain().getHistory().clearUndoRedo();
		});
		return MainFrame.getInstance();
	}

	/** Runs the action on the Swing thread and passes its failure on. */
	public static void onEdt(Action a) throws Exception {
		Exception[] failure = new Exception[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					a.run();
				} catch (Exception e) {
					failure[0] = e;
				}
			});
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
		if (failure[0] != null) {
			throw failure[0];
		}
	}
}
