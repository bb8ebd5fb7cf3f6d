package wellerix;

import javax.swing.SwingUtilities;

/**
 * Starts the application: prepares the history folder and opens the main frame.
 */
public class Main {

	public static void main(String[] args) {
		// Clears the history before the frame is created on the event thread.
		MainFrame.clearHistory();
		SwingUtilities.invokeLater(() -> MainFrame.getInstance().startUp());
	}
}
