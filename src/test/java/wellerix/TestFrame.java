package wellerix;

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
		Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				a.run();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		if (failure[0] != null) {
			throw (Exception) failure[0];
		}
	}
}
