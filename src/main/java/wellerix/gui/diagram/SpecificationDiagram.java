package wellerix.gui.diagram;

import wellerix.History;
import wellerix.MainFrame;
import wellerix.data.Association;
import wellerix.gui.view.ClassView;
import wellerix.gui.view.SelectableObject;
import wellerix.gui.view.SpecificationView;
import wellerix.gui.view.ViewObject;

import java.util.ArrayList;

/**
 * The class diagram of a specification. Control-clicking two classes, or one class twice,
 * associates them.
 */
public class SpecificationDiagram extends AnyDiagram {

	protected SpecificationView specificationView;

	public SpecificationDiagram(SpecificationView sv) {
		specificationView = sv;
	}

	public String getName() {
		return "Specification";
	}

	protected ViewObject getView() {
		return specificationView;
	}

	protected ArrayList<SelectableObject> getObjects() {
		ArrayList<SelectableObject> ret = new ArrayList<SelectableObject>(specificationView.getAssociations());
		ret.addAll(specificationView.getClasses());
		return ret;
	}

	protected void applyViewChanges() {
		specificationView.applyChanges();
	}

	/**
	 * Selects the clicked class; the second one selected, or the same one clicked again, is
	 * associated with the first.
	 */
	protected void controlClicked(SelectableObject o) {
		if (!(o instanceof ClassView)) {
			return;
		}
		ArrayList<SelectableObject> sel = getSelected();
		if (!o.isSelected()) {
			o.setSelected(true);
			o.mark();
			if (sel.isEmpty()) {
				return;
			}
		}
		ClassView first = sel.isEmpty() ? (ClassView) o : (ClassView) sel.get(0);
		clearSelection();
		History history = MainFrame.getInstance().getDomain().getHistory();
		// the snapshot must be taken before the change; it is dropped again when the classes are
		// associated already
		history.addUndo(null, History.Operation.ADD, "New Association added");
		Association a = specificationView.getSpecification().associate(first.getClassObject(),
				((ClassView) o).getClassObject());
		if (a == null) {
			history.getUndoStack().pop();
			MainFrame.getInstance().getMainMenu().refreshUnRedo();
			return;
		}
		specificationView.addNewAssociationView(a);
		applyChanges();
	}
}
