package wellerix;

import wellerix.data.Configuration;
import wellerix.data.Constraint;
import wellerix.data.DataObject;
import wellerix.data.Specification;
import wellerix.gui.DomainTree;
import wellerix.gui.DomainTreeModel;
import wellerix.gui.diagram.ConfigurationDiagram;
import wellerix.gui.diagram.DiagramPanel;
import wellerix.gui.diagram.SpecificationDiagram;
import wellerix.gui.view.ConfigurationView;
import wellerix.gui.view.ConstraintView;
import wellerix.gui.view.SpecificationView;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * An object of this class represents a domain in this application.
 * 
 */
public class Domain {

    protected Specification specification;

    protected ArrayList<Configuration> configurations;

    // The main frame
    protected MainFrame mainFrame;

    protected DomainTree domainTree;

    protected JTextArea textOutput;

    protected DiagramPanel diagramPanel;

    protected String path;
    
    protected History history;

    /**
	 *  Default constructor with no views to be created
	 */
	public Domain() {
		// Runs after the one-argument constructor so that init() sees a null main frame: no views,
		// tree or diagram panel are fetched and history stays null.
		this(null);
		init();
	}

	/**
	 * Generates an object of this class as the main model with views.
	 * @param mf the main frame of the application (displays the views).
	 */
	public Domain(MainFrame mf) {
		mainFrame = mf;
		// Without a main frame there is no history, so every undo recording below is guarded by a
		// history null check.
		if (mainFrame != null) {
			history = new History(mainFrame);
			history.clearUndoRedo();
		}

	}
	
	/**
	 *  Initializes a new and empty domain
	 */
	public void init() {
        path = null;
		if (mainFrame != null) {
			// These components exist only after the frame's layout has been set up, so init() must
			// be called after setUpLayout().
			domainTree = mainFrame.getDomainTree();
			textOutput = mainFrame.getTextOutput();
			diagramPanel = mainFrame.getDiagramPanel();
		}
		newDomain();
	}

	/**
	 * Sets the file path of this domain.
	 * @param p the file path of this domain.
	 */
    public void setPath(String p) {
        path = p;
    }

	/**
	 * Returns the file path of this domain.
	 * @return the file path of this domain.
	 */
    public String getPath() {
        return path;
    }

	/**
	 * Returns the specification of this domain.
	 * @return the specification of this domain.
	 */
	public Specification getSpecification() {
		return specification;
	}

	/**
	 * Returns the configurations of this domain.
	 * @return the configurations of this domain.
	 */
	public ArrayList<Configuration> getConfigurations() {
		return configurations;
	}

	/**
	 * Sets the configurations of this domain.
	 * @param configs the configurations of this domain.
	 */
	public void setConfigurations(ArrayList<Configuration> configs) {
		configurations = configs;
	}
	
	/**
	 * Returns the history manager of this domain.
	 * @return the history manager of this domain.
	 */
	public History getHistory() {
		return history;
	}

	/**
	 * Adds a new configuration to this domain and returns the added one.
	 * @return the newly added configuration.
	 */
	public Configuration addNewConfiguration() {
		if (history != null) {
			// The snapshot is taken before the configuration is added, so undoing restores the
			// state without it.
			history.addUndo(null,History.Operation.ADD,"New Configuration added");
		}
		return addNewConfiguration(null);
	}
	
	/**
	 * Adds a new constraint to this domain and returns the added one.
	 * @return the newly added constraint.
	 */
	public Constraint addNewConstraint() {
		if (history != null) {
			history.addUndo(null,History.Operation.ADD,"New Constraint added");
		}
		// Requires a specification, so newDomain() or init() must have run first.
		Constraint c = specification.addNewConstraint();
		ConstraintView cv = new ConstraintView(c);
		c.setView(cv);
		if (domainTree != null) {
			domainTree.updateUI();
		}
		// The constraint is opened for editing only after its view is attached and the tree is
		// refreshed.
		cv.edit();
		return c;
	}

	/**
	 * 
	 * @param exc if <code>null</code>, a new configuration is created, otherwise the given one is added.
	 * @return the added configuration.
	 */
	protected Configuration addNewConfiguration(Configuration exc) {
		// A given configuration is added as it is, but it always receives a fresh view that
		// replaces any earlier one.
		Configuration c = (exc == null) ? new Configuration(specification) : exc;
		for (int i = 0; exc == null && i < configurations.size(); i++) {
			// A loaded configuration may hold the new default name: the next id gives another.
			if (configurations.get(i).getName().equals(c.getName())) {
				c = new Configuration(specification);
				i = -1;
			}
		}
		ConfigurationView cv = new ConfigurationView(c);
		c.setView(cv);
		configurations.add(c);
		if (mainFrame != null) {
			mainFrame.getDiagramPanel().changeSelectedDiagram(cv.getDiagram());
			mainFrame.update();
		}
		return cv.getConfiguration();
	}

	/**
	 * Adds a new minimal configuration of this domain.
	 */
	public void addNewMinimalConfiguration() {
		// A minimal configuration is created only for a consistent specification; when no frame
		// exists, the inconsistent case is silently ignored.
		if (specification.isConsistent()) {
			specification.createMinimalConfiguration();
		}
		else if (mainFrame != null) {
			JOptionPane
					.showConfirmDialog(mainFrame,
							"Cannot create configuration since the specification is not consistent",
							"Creation not possible...", JOptionPane.YES_NO_CANCEL_OPTION);
		}
	}

	/**
	 * Adds a new class to the specification of this domain and returns the added class.
	 * @return the newly added class.
	 */
	public wellerix.data.Class addNewClass() {
		if (history != null) {
			history.addUndo(null,History.Operation.ADD,"New Class added");
		}
		wellerix.data.Class c = specification.addNewClass();
		if (mainFrame != null) {
			specification.getView().addNewClassView(c);
			mainFrame.getDomainTree().updateUI();
		}
		return c;
	}

	/**
	 * Creates a new and empty domain.
	 */
	public void newDomain() {
		newDomain(true);
	}

	/**
	 * 
	 * @param reset if <code>true</code>, the ids of the elements of this domain are reset.
	 */
	public void newDomain(boolean reset) {
		if (reset) {
			// Passing false keeps the id counter running, which undo and redo rely on when they
			// rebuild a domain from a snapshot.
			DataObject.resetIds();
		}
		specification = new Specification();
		configurations = new ArrayList<Configuration>();
		if (mainFrame != null) {
			SpecificationView sv = new SpecificationView(specification);
			specification.setView(sv);
			if (mainFrame.getDiagramPanel() != null) {
				mainFrame.getDiagramPanel().resetView();
			}
		}
		// Routed through setSpecification so the interval recomputation, diagram selection and
		// tree model rebuild happen for a new domain as well.
		setSpecification(specification);
	}

	/**
	 * Changes the active diagram.
	 * @param active the name of the diagram to be activated.
	 */
	public void setActiveDiagram(String active) {
		if (diagramPanel != null) {
			// Diagrams are matched by name; if several share the active name, the last match in
			// configuration order ends up selected.
			if (specification.getView().getDiagram().getName().equals(active)) {
				diagramPanel.changeSelectedDiagram(specification.getView()
						.getDiagram());
			}
			for (Configuration c : configurations) {
				if (c.getView().getDiagram().getName().equals(active)) {
					diagramPanel.changeSelectedDiagram(c.getView().getDiagram());
				}
			}
		}
	}
	
	/**
	 * This method is called when a class is dragged and dropped onto
	 * the current view.
	 * @param c the dragged and dropped class.
	 * @param p the position at which the class was dropped.
	 */
	public void classDroped(wellerix.data.Class c, Point p) {
		if (diagramPanel != null) {
			Point tp = new Point();
			// The drop point is in screen coordinates and is mapped back into diagram coordinates
			// before placing the element.
			diagramPanel.getDiagram().getInverseTransform().transform(p, tp);
			if (diagramPanel.getDiagram() instanceof ConfigurationDiagram
					&& c != null) {
				// Unlike the other recordings this has no null check, so it relies on the
				// frame-backed history that exists whenever diagramPanel is set.
				history.addUndo(null,History.Operation.ADD,"New Instance added");
				((ConfigurationDiagram) diagramPanel.getDiagram())
						.getConfigurationView().addDropInstance(c, tp);
			}
			if (diagramPanel.getDiagram() instanceof SpecificationDiagram) {
				// addNewClass records its own undo entry, so no separate one is added here.
				addNewClass().getView().setPosFromPosition(tp);
			}
			diagramPanel.repaint();
		}
	}

	/**
	 * Sets the specification of this domain.
	 * @param spec the specification of this domain.
	 */
	public void setSpecification(Specification spec) {
		specification = spec;
		for (Constraint c : specification.getConstraints()) {
			// Resulting intervals are derived values and are recomputed whenever a specification
			// is installed, including one loaded from a snapshot.
			c.computeResultingInterval();
		}

		if (diagramPanel != null) {
			diagramPanel.changeSelectedDiagram(spec.getView().getDiagram());
		}
		if (mainFrame != null) {
			System.out.println(domainTree);
			// A fresh tree model is built on each call, so rows are expanded again afterwards
			// because the new model starts collapsed.
			domainTree.setModel(new DomainTreeModel(this));
			for (int i = 0; i < domainTree.getRowCount(); i++) {
				domainTree.expandRow(i);
			}
			mainFrame.repaint();
		}
	}

	/**
	 * Extends the configuration shown in the current diagram to an instance.
	 */
	public void extendConfiguration() {
		if (diagramPanel != null
				&& diagramPanel.getDiagram() instanceof ConfigurationDiagram) {
			Configuration c = ((ConfigurationDiagram) diagramPanel.getDiagram())
					.getConfigurationView().getConfiguration();
			c.extendToInstance();
		}
	}
}
