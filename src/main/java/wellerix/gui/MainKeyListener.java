package wellerix.gui;

import wellerix.MainFrame;
import wellerix.gui.diagram.DiagramPanel;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * The key listener of the main frame: the arrow keys move the view of the
 * diagram panel, + and - zoom it.
 */
public class MainKeyListener extends KeyAdapter {

	/** The applications main frame. */
	protected MainFrame mainFrame;

	/**
	 * Creates the key listener.
	 * @param frame the main frame of the application.
	 */
	public MainKeyListener(MainFrame frame) {
		mainFrame = frame;
		// The frame itself seldom holds the focus: the keys pressed on the diagram panel, which
		// takes the focus when clicked, come here too.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
			// Only presses on the diagram panel are handled; releases and typed events are
			// ignored.
			if (e.getID() == KeyEvent.KEY_PRESSED && e.getComponent() == mainFrame.getDiagramPanel()) {
				keyPressed(e);
			}
			// Returning false lets the event go on to its normal target, so the panel's own
			// listeners still get it.
			return false;
		});
	}

	/**
	 * Moves or zooms the view of the diagram panel and repaints it.
	 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		DiagramPanel panel = mainFrame.getDiagramPanel();
		int code = e.getKeyCode();
		char ch = e.getKeyChar();
		if (code == KeyEvent.VK_LEFT) {
			panel.moveLeft();
		} else if (code == KeyEvent.VK_RIGHT) {
			panel.moveRight();
		} else if (code == KeyEvent.VK_UP) {
			panel.moveUp();
		} else if (code == KeyEvent.VK_DOWN) {
			panel.moveDown();
		} else if (ch == '+' || code == KeyEvent.VK_PLUS || code == KeyEvent.VK_ADD) {
			panel.zoomIn();
		} else if (ch == '-' || code == KeyEvent.VK_MINUS || code == KeyEvent.VK_SUBTRACT) {
			panel.zoomOut();
		} else {
			// Other keys return early, so nothing is repainted.
			return;
		}
		panel.repaint();
	}
}
