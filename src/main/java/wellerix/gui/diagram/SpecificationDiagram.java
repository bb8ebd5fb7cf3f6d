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
		// Associations are listed before classes, in the same order as in ConfigurationDiagram.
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
		// The selection is read before o is selected, so it holds only the earlier picks.
		ArrayList<SelectableObject> sel = getSelected();
		if (!o.isSelected()) {
			o.setSelected(true);
			o.mark();
			// The first class picked only waits for a partner.
			if (sel.isEmpty()) {
				return;
			}
		}
		// c1 is the first earlier pick. It is o itself when nothing else was selected, so clicking
		// one class twice associates it with itself.
		wellerix.data.Class c1 = (sel.isEmpty() ? (ClassView) o : (ClassView) sel.get(0)).getClassObject();
		wellerix.data.Class c2 = ((ClassView) o).getClassObject();
		clearSelection();
		// classes that are associated already are left as they are, with no history entry
		for (Association a : specificationView.getSpecification().getAssociations()) {
			// The pair is checked in both directions, so B-A counts as the same pair as A-B.
			if (a.getLeftClass() == c1 && a.getRightClass() == c2 || a.getLeftClass() == c2 && a.getRightClass() == c1) {
				return;
			}
		}
		// The undo entry is recorded before the association exists.
		MainFrame.getInstance().getDomain().getHistory().addUndo(null, History.Operation.ADD, "New Association added");
		Association a = specificationView.getSpecification().associate(c1, c2);
		specificationView.addNewAssociationView(a);
		applyChanges();
	}
}
