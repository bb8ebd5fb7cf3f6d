/*
 * Shows one configuration as a diagram of its instance and link views. Hovering puts the conflict
 * report of the instance under the mouse into the tool tip. Control-clicking selects instances in
 * pairs, and each pair is linked with a history entry.
 */
package wellerix.gui.diagram;

import wellerix.History;
import wellerix.MainFrame;
import wellerix.data.Link;
import wellerix.gui.view.ConfigurationView;
import wellerix.gui.view.InstanceView;
import wellerix.gui.view.SelectableObject;
import wellerix.gui.view.ViewObject;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * The object diagram of a configuration. Control-clicking two instances links them; the conflicts
 * of the instance under the mouse show as its tool tip.
 */
public class ConfigurationDiagram extends AnyDiagram {

	protected ConfigurationView configurationView;

	public ConfigurationDiagram(ConfigurationView cv) {
		configurationView = cv;
	}

	public ConfigurationView getConfigurationView() {
		return configurationView;
	}

	public String getName() {
		return configurationView.getConfiguration().getName();
	}

	protected ViewObject getView() {
		return configurationView;
	}

	protected ArrayList<SelectableObject> getObjects() {
		// Links come first in the list, instances after them.
		ArrayList<SelectableObject> ret = new ArrayList<SelectableObject>(configurationView.getLinks());
		ret.addAll(configurationView.getInstances());
		return ret;
	}

	protected void applyViewChanges() {
		configurationView.applyChanges();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
		// An empty report becomes null, which in Swing turns the tool tip off rather than showing
		// an empty one.
		String tip = (over instanceof InstanceView) ? ((InstanceView) over).getInstance().reportConflicts() : "";
		((JComponent) e.getComponent()).setToolTipText(tip.isEmpty() ? null : tip);
	}

	/**
	 * Selects the clicked instance, or unselects it when clicked again; two selected instances are
	 * linked.
	 */
	protected void controlClicked(SelectableObject o) {
		if (!(o instanceof InstanceView)) {
			return;
		}
		// A second control-click on a selected instance undoes its selection and marking, and
		// links nothing.
		if (o.isSelected()) {
			o.setSelected(false);
			o.unmark();
			return;
		}
		o.setSelected(true);
		o.mark();
		ArrayList<SelectableObject> sel = getSelected();
		// Only exactly two selected instances are linked; the selection is cleared first, and the
		// two instances are read from the list taken before that.
		if (sel.size() == 2) {
			clearSelection();
			// The history entry is added before the configuration is changed.
			MainFrame.getInstance().getDomain().getHistory().addUndo(null, History.Operation.ADD, "New Link added");
			Link l = configurationView.getConfiguration().link(((InstanceView) sel.get(0)).getInstance(),
					((InstanceView) sel.get(1)).getInstance());
			configurationView.addNewLinkView(l);
			applyChanges();
		}
	}
}
