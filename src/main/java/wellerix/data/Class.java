package wellerix.data;

import wellerix.env.Environment;
import wellerix.gui.view.ClassView;

import java.util.ArrayList;

/**
 * A class of the specification: its name (also its ILP variable), the range of its object count,
 * its weight in the minimal model, the "or" range of its partners, and the far ends of its
 * associations.
 */
public class Class extends DataObject<ClassView> {

	protected Specification specification;

	protected String name;

	protected int minObj;

	protected int maxObj;

	protected int weight;

	protected int minPartner;

	protected int maxPartner;

	/** The object count of this class in the minimal model. */
	protected int minModelObj;

	protected boolean isConsistent;

	/** The far ends of the associations of this class, the ends that point at its partners. */
	protected ArrayList<AssociationEnd> ends;

	/**
	 * Creates a class with a default name that no class of the specification has.
	 * @param s the specification of this class.
	 * @param i the id, or Environment.NO_CLASS_ID to keep the automatic one.
	 */
	public Class(Specification s, int i) {
		specification = s;
		// NO_CLASS_ID keeps the id from the DataObject constructor. Any other value replaces it
		// without moving the per-type counter.
		if (i != Environment.NO_CLASS_ID) {
			id = i;
		}
		// The default name counts up from the id past names already taken. With id 3 and "Class3"
		// and "Class4" taken, the name becomes "Class5".
		int n = id;
		name = "Class" + n;
		while (s.getClassForName(name) != null) {
			name = "Class" + (++n);
		}
		minObj = 0;
		// Object and partner counts start with no upper bound, shown as "*" by Utils.toStarNum.
		maxObj = Environment.CARDINALITY_STAR;
		weight = 1;
		minPartner = 0;
		maxPartner = Environment.CARDINALITY_STAR;
		isConsistent = true;
		ends = new ArrayList<AssociationEnd>();
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	public int getMinObj() {
		return minObj;
	}

	public void setMinObj(int m) {
		minObj = m;
	}

	public int getMaxObj() {
		return maxObj;
	}

	public void setMaxObj(int m) {
		maxObj = m;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int w) {
		weight = w;
	}

	public int getMinPartner() {
		return minPartner;
	}

	public void setMinPartner(int m) {
		minPartner = m;
	}

	public int getMaxPartner() {
		return maxPartner;
	}

	public void setMaxPartner(int m) {
		maxPartner = m;
	}

	public int getMinModelObj() {
		return minModelObj;
	}

	public void setMinModelObj(int m) {
		minModelObj = m;
	}

	public boolean isConsistent() {
		return isConsistent;
	}

	public void setIsConsistent(boolean val) {
		isConsistent = val;
	}

	public void addAssociationEnd(AssociationEnd ae) {
		ends.add(ae);
	}

	public ArrayList<AssociationEnd> getEnds() {
		// This is the live list, so a caller's changes affect this class.
		return ends;
	}

	@Override
	public String toString() {
		return getName();
	}
}
