package wellerix.gui;

import wellerix.Domain;
import wellerix.MainFrame;
import wellerix.data.Association;
import wellerix.data.Configuration;
import wellerix.data.Constraint;
import wellerix.data.DataObject;
import wellerix.data.Specification;
import wellerix.gui.view.SelectableObject;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree showing the specification with its classes, associations and constraints
 * and the configurations of the current domain. Selecting the specification or a
 * configuration shows its diagram, a double-click on a class, association or constraint
 * opens its edit dialog, and classes can be dragged onto the diagram panel.
 */
public class DomainTree extends JTree {

	private static final long serialVersionUID = 5818032375424612297L;

	/** The JVM-local flavor of a dragged {@link wellerix.data.Class}. */
	public static final DataFlavor CLASS_FLAVOR = createClassFlavor();

	/** The applications main frame. */
	protected MainFrame mainFrame;

	/**
	 * Creates an empty tree; the domain sets its model.
	 * @param frame the main frame of the application.
	 */
	public DomainTree(MainFrame frame) {
		// The cast picks the TreeModel constructor with no model, because the domain sets the
		// model later.
		super((TreeModel) null);
		mainFrame = frame;
		setDragEnabled(true);
		setTransferHandler(new ClassTransferHandler());

		// Only the specification and the configurations have diagrams. Selecting any other node
		// keeps the active diagram.
		addTreeSelectionListener(e -> {
			Object node = getLastSelectedPathComponent();
			String name = null;
			if (node instanceof Specification) {
				name = ((Specification) node).getView().getDiagram().getName();
			} else if (node instanceof Configuration) {
				name = ((Configuration) node).getView().getDiagram().getName();
			}
			// Skipped while the frame has no domain.
			if (name != null && mainFrame.getDomain() != null) {
				mainFrame.getDomain().setActiveDiagram(name);
				mainFrame.getDiagramPanel().repaint();
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only double-clicks edit; single clicks are left to the selection listener.
				if (e.getClickCount() != 2) {
					return;
				}
				TreePath path = getPathForLocation(e.getX(), e.getY());
				if (path == null) {
					return;
				}
				Object node = path.getLastPathComponent();
				// The cast assumes the views of these three kinds are SelectableObjects. Other
				// nodes are ignored here.
				if (node instanceof wellerix.data.Class || node instanceof Association
						|| node instanceof Constraint) {
					((SelectableObject) ((DataObject<?>) node).getView()).edit();
					// Runs after edit() returns, so the frame shows what the dialog changed.
					mainFrame.update();
				}
			}
		});
	}

	/**
	 * Returns the label of a node: "Domain" for the domain, the diagram name for the
	 * specification and the text of the element otherwise.
	 * @see javax.swing.JTree#convertValueToText(java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public String convertValueToText(Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		if (value instanceof Domain) {
			return "Domain";
		}
		if (value instanceof Specification) {
			return ((Specification) value).getView().getDiagram().getName();
		}
		// Other nodes use toString, so a class shows its name.
		return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
	}

	/**
	 * Creates the flavor of a dragged class.
	 * @return the JVM-local flavor of {@link wellerix.data.Class}.
	 */
	protected static DataFlavor createClassFlavor() {
		try {
			// A JVM-local flavor hands over the Class object itself, and only within this JVM.
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=wellerix.data.Class",
					"Class", DomainTree.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			// Thrown during static initialization, so DomainTree itself would fail to load.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Exports the selected class of the tree for drag and drop.
	 */
	protected static class ClassTransferHandler extends TransferHandler {

		private static final long serialVersionUID = -2338196506916360178L;

		@Override
		public int getSourceActions(JComponent c) {
			// Copy only, so the class stays in the tree when it is dropped on a diagram.
			return COPY;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			Object node = ((JTree) c).getLastSelectedPathComponent();
			if (!(node instanceof wellerix.data.Class)) {
				// Returning null starts no drag for nodes that are not classes.
				return null;
			}
			// Captured now, so a later change of selection does not change what is dropped.
			wellerix.data.Class cls = (wellerix.data.Class) node;
			return new Transferable() {
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] {CLASS_FLAVOR};
				}

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return CLASS_FLAVOR.equals(flavor);
				}

				@Override
				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
					if (!isDataFlavorSupported(flavor)) {
						throw new UnsupportedFlavorException(flavor);
					}
					return cls;
				}
			};
		}
	}
}
