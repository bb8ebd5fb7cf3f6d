/*
 * One end of an association: a class, its kind and its min/max cardinality, with links back to its
 * association and to the opposite end.
 */
package wellerix.data;

public class AssociationEnd {
	private int min, max;
	public Class assclass;	
	public AssociationAttribute type;

	public Association assoc;
	public AssociationEnd other;

	public AssociationEnd(Association a, AssociationAttribute t, int mi, int ma, Class c) {
		type = t;
		min = mi; max = ma;
		assclass = c;
		assoc = a;
	}
	
	public void setOther(AssociationEnd ae) {
		other = ae;
	}

	public AssociationEnd getOther() {
		return other;
	}
	
	public void setMinMax(int mi, int ma) {
		min = mi;
		max = ma;
	}
	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	/**
	 * Finds its side by comparing itself with the association's left end by reference.
	 */
	public int getConstrainedMax() {
		if (assoc.getLeft() == this)
			return assoc.getConstrainedMaxLeft();
		else
			return assoc.getConstrainedMaxRight();
	}
	
}
