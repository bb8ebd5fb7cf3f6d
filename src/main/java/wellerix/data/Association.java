/*
 * Models an association as a list of ends whose first two are also held as left and right, each
 * pointing at the other. Cardinalities and kinds live on the ends, and this class reads them. For
 * UNIQUE ends it narrows the upper cardinality with the active constraint parts that Constraint
 * adds through addConstraint and drops through deleteConstraint.
 */
package wellerix.data;

import wellerix.data.Constraint.ConstraintPart;
import wellerix.env.Environment;
import wellerix.gui.view.AssociationView;

import java.util.ArrayList;

public class Association extends DataObject<AssociationView> {
	
	/**
	 * Every end of the association; left and right refer to its first two entries.
	 */
	protected ArrayList<AssociationEnd> ends;

	/**
	 * Filled by Constraint when its interval check succeeds, and read by the constrained-max
	 * methods.
	 */
	protected ArrayList<ConstraintPart> constraints;
	protected AssociationEnd left;
	protected AssociationEnd right;

	protected boolean isConsistent;
	
	protected String name;	

	/**
	 * Both ends start UNIQUE with 0 to CARDINALITY_STAR. The name joins the lowercased class
	 * strings with TO and drops spaces, so classes printing as Big Car and Wheel give
	 * bigcarTOwheel.
	 */
	public Association(Class c1, Class c2) {
		isConsistent = true;
		constraints = new ArrayList<ConstraintPart>();
		ends = new ArrayList<AssociationEnd>();
		
		ends.add(left = new AssociationEnd(this, AssociationAttribute.UNIQUE, 0, Environment.CARDINALITY_STAR, c1));
		ends.add(right = new AssociationEnd(this, AssociationAttribute.UNIQUE, 0, Environment.CARDINALITY_STAR, c2));
		left.setOther(right);
		right.setOther(left);
		
		name = left.assclass.toString().toLowerCase() + "TO" + right.assclass.toString().toLowerCase();
		name = name.replace(" ", "");
	}	
	
	/**
	 * Needs at least two ends, and repoints each of them at this association. Here name stays null
	 * and isConsistent keeps its default false.
	 */
	public Association(ArrayList<AssociationEnd> ae) {
		ends = ae;
		constraints = new ArrayList<ConstraintPart>();
		left  = ae.get(0);
		right = ae.get(1);
		left.setOther(right);
		right.setOther(left);
		
		for (AssociationEnd e : ends)
			e.assoc = this;
	}

	public Association(Class c1, Class c2, AssociationView av) {
		this(c1, c2);
		setView(av);
	}
	
	public ArrayList<ConstraintPart> getConstraints() {
		return constraints;
	}
	
	public void deleteConstraint(ConstraintPart c) {
		constraints.remove(c);
	}
	
	public void addConstraint(ConstraintPart c) {
		constraints.add(c);
	}

	public String getName() {
		return name;
	}
	
	public void setName(String n) {
		name = n;
	}
	
	public boolean isBinary() {
		if (getArity() == 2)
			return true;
		return false;
	}
	
	public boolean isConsistent() {
		return isConsistent;		
	}
	
	public void setIsConsistent(boolean val) {
		isConsistent = val;
	}
	
	public int getArity() {
		return ends == null ? 0 : ends.size();
	}
	
	public ArrayList<AssociationEnd> getEnds() {
		return ends;
	}

	public AssociationEnd getLeft() {
		return left;
	}

	public AssociationEnd getRight() {
		return right;
	}
	
	public Class getLeftClass() {
		return left.assclass;
	}
	
	public Class getRightClass() {
		return right.assclass;
	}

	public AssociationAttribute getTypeLeft() {
		return left.type;
	}
	
	public AssociationAttribute getTypeRight() {
		return right.type;
	}
	
	public int getMinLeft() {
		return left.getMin();
	}
	
	public int getMaxLeft() {
		return left.getMax();
	}
	
	public int getMinRight() {
		return right.getMin();
	}
	
	public int getMaxRight() {
		return right.getMax();
	}

	/**
	 * Only a UNIQUE left end is narrowed, and only by inverted parts of active constraints. STAR
	 * becomes Integer.MAX_VALUE for the min steps and is restored at the end. With lower product
	 * 6, left min 2 and upper bound 10: cur = 3, and the integer ceiling (10 + 3 - 1) / 3 gives 4.
	 * A left min of 0, or a quotient of 0, caps by the upper bound itself.
	 */
	public int getConstrainedMaxLeft() {
		int cur;
		if (left.type != AssociationAttribute.UNIQUE)
			return getMaxLeft();
		
		int ret = getMaxLeft();
		if (ret == Environment.CARDINALITY_STAR)
			ret = Integer.MAX_VALUE;
		for (ConstraintPart cp : constraints) {
			if (!cp.constraint.isActive())
				continue;
			cur = 0;
			if (cp.inv) {
				if (left.getMin() != 0)
					cur =   cp.constraint.getLowerProduct(cp) / left.getMin();
				if (cur > 0) {
					cur = (cp.constraint.getUpperBound() + cur - 1) / cur;
					ret = Math.min(ret, cur);
				}
				else
					ret = Math.min(ret, cp.constraint.getUpperBound());
			}
		}
		if (ret == Integer.MAX_VALUE)
			ret = Environment.CARDINALITY_STAR;
		return ret;
	}

	/**
	 * Mirrors getConstrainedMaxLeft for the right end, using the parts that are not inverted.
	 */
	public int getConstrainedMaxRight() {
		int cur;
		if (right.type != AssociationAttribute.UNIQUE)
			return getMaxRight();
		
		int ret = getMaxRight();
		if (ret == Environment.CARDINALITY_STAR)
			ret = Integer.MAX_VALUE;
		for (ConstraintPart cp : constraints) {
			if (!cp.constraint.isActive())
				continue;
			cur = 0;
			if (!cp.inv) {
				if (right.getMin() != 0)
					cur = cp.constraint.getLowerProduct(cp) / right.getMin();
				if (cur > 0) {
					cur = (cp.constraint.getUpperBound() + cur - 1) / cur;
					ret = Math.min(ret, cur);
				}
				else
					ret = Math.min(ret, cp.constraint.getUpperBound());
			}
		}
		if (ret == Integer.MAX_VALUE)
			ret = Environment.CARDINALITY_STAR;
		return ret;
	}	
	
	public void setCards(int mil, int mal, int mir, int mar) {
		left.setMinMax(mil, mal);
		right.setMinMax(mir, mar);		
	}
	
	public void setTypes(AssociationAttribute l, AssociationAttribute r) {
		left.type = l;
		right.type = r;
	}	
	
	@Override
	public String toString() {
		return getName();
	}
}
