package wellerix;

import wellerix.env.Environment;
import wellerix.gui.DomainTree;
import wellerix.gui.MainKeyListener;
import wellerix.gui.MainMenu;
import wellerix.gui.diagram.DiagramPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * The main frame of the application.
 * 
 */
public class MainFrame extends JFrame {
    
	private static final long serialVersionUID = -4520788081029975623L;

	// this frame is a singleton
	protected static MainFrame instance = null;

	protected DomainTree domainTree;

	protected JTextArea textOutput;

	protected DiagramPanel diagramPanel;

	protected JLabel messageText;

	protected MainMenu mainMenu;
	
	// the domain associated with this frame
	protected Domain domain;

	/**
	 * Creates the frame without any views.
	 */
	protected MainFrame() {
		super("wellerix");
	}

	/**
	 * Returns the single instance of this frame.
	 * @return the single instance of this frame.
	 */
	public static MainFrame getInstance() {
		// Lazily created and not synchronized, so this is expected to be called from a single
		// thread.
		if (instance == null) {
			instance = new MainFrame();
		}
		return instance;
	}

	/**
	 * Returns the domain tree of this frame with all the elements of the current domain.
	 * @return the domain tree of this frame with all the elements of the current domain.
	 */
	public DomainTree getDomainTree() {
		return domainTree;
	}

	/**
	 * Returns the text output component inside this frame.
	 * @return the text output component inside this frame.
	 */
	public JTextArea getTextOutput() {
		return textOutput;
	}

	/**
	 * Returns the diagram panel of this frame.
	 * @return the diagram panel of this frame.
	 */
	public DiagramPanel getDiagramPanel() {
		return diagramPanel;
	}

	/**
	 * Returns the main menu of this frame.
	 * @return the main menu of this frame.
	 */
	public MainMenu getMainMenu() {
		return mainMenu;
	}

	/**
	 * Returns the currently load domain.
	 * @return the currently load domain.
	 */
	public Domain getDomain() {
		return domain;
	}

	/**
	 * Clears the message bar, updates the UI of the domain tree
	 * and repaints the diagram panel.
	 */
	public void update() {
		setMessageText(" ");
		domainTree.updateUI();
		diagramPanel.repaint();
	}

	/**
	 * This method sets the text of the message bar of this frame.
	 * @param text the text of the message bar
	 */
	public void setMessageText(String text) {
		messageText.setText(text);
		messageText.updateUI();
	}

	/**
	 * This method takes all necessary steps to load a new domain
	 * and create all neccessary views and listeners.
	 */
	public void startUp() {
		addListener();
		setUpLayout();
		// The layout must exist first, because Domain.init() takes the tree, text output and
		// diagram panel from this frame.
		domain = new Domain(this);
		domain.init();
	}

	/**
	 * This method adds the key listener and a window listener
	 * that clears the history when the frame is closed.
	 */
	protected void addListener() {
		addKeyListener(new MainKeyListener(this));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Temporary snapshot files are removed explicitly because System.exit follows
				// immediately.
				MainFrame.clearHistory();
				System.exit(0);
			}
		});
	}

	/**
	 * This method deletes all files in the history directory,
	 * creating the directory if it does not exist.
	 * @return <code>true</code> if the history directory exists or could be created.
	 */
	public static boolean clearHistory() {
		File f = new File(Environment.HISTORY_PATH);
		if (!f.exists()) {
			// Returns false if the directory is missing and cannot be created, and then deleting
			// is skipped.
			if (!f.mkdir()) {
				return false;
			}
		}
		// listFiles returns null if the path is not a directory, which would throw here.
		File[] files = f.listFiles();
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		return true;
	}

	/**
	 * This method creates the layout of this frame.
	 */
	protected void setUpLayout() {
		setUpLayout(true);
	}

	/**
	 * This method creates the layout of this frame.
	 * @param show whether the frame is made visible.
	 */
	protected void setUpLayout(boolean show) {
		if (show) {
			setLocation(32, 32);
			setSize(new Dimension(1024, 768));
			setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
			// Shown and hidden once before the content is built, so the frame's maximized size is
			// known when the divider fractions are applied.
			setVisible(true);
			setVisible(false);
		}

		JPanel contentPane = new JPanel(new BorderLayout());
		JPanel left = new JPanel();
		left.setLayout(new BorderLayout());

		domainTree = new DomainTree(this);
		JScrollPane leftscroll = new JScrollPane(domainTree);

		left.add(leftscroll);

		diagramPanel = new DiagramPanel(this);

		JPanel lower = new JPanel();

		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				diagramPanel, lower);	 
		JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left,
				right);

		lower.setLayout(new BorderLayout());
		JTextArea ta = new JTextArea();
		ta.setEditable(false);
		JScrollPane scroll = new JScrollPane(ta);

		lower.add(scroll);

		textOutput = ta;
		contentPane.add(pane);

		messageText = new JLabel(" ");
		contentPane.add(messageText, BorderLayout.SOUTH);
		setJMenuBar(mainMenu = new MainMenu(this));
		contentPane.setOpaque(true);
		setContentPane(contentPane);
		setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
		if (show) {
			setVisible(true);
		}
		// Divider fractions take effect only once the split panes have a size, so they are set
		// after the frame is made visible.
		right.setDividerLocation(0.85);
		pane.setDividerLocation(0.15);
		pane.repaint();
		domainTree.updateUI();
		mainMenu.updateUI();
		messageText.repaint();
		// Needs domainTree, diagramPanel and messageText, all created above.
		update();
	}
    
}
