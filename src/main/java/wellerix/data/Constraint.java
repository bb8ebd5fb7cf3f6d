/*
 * Checks a constraint that equates two association paths, lhs and rhs, each a sequence of
 * ConstraintParts walked forward or inverted. computeResultingInterval folds each path's end
 * cardinalities into a pair of intervals and intersects the two sides. When the intersection is
 * non-empty, it registers every part with its association and keeps the upper bound, which
 * Association uses to cap its maxima. The bound helpers return the product of minimums through the
 * shared field prod, so each call must be followed at once by copying prod. clear removes the
 * parts from their associations before emptying both lists.
 */
package wellerix.data;

import wellerix.env.Environment;
import wellerix.env.Utils;
import wellerix.gui.view.ConstraintView;

import java.util.ArrayList;

/**
 * The class contains information about a constraint
 * left and right hand side of the constraint are matched and all the information relevant to the constraint is located here 
 *
 */
public class Constraint extends DataObject<ConstraintView> {

	
	protected Specification specification;
	protected String name;
		
	protected String errorMessage;

	protected boolean active;
	
	protected ArrayList<ConstraintPart> lhs;
	protected ArrayList<ConstraintPart> rhs;
	/** The reduced association */
	protected Association reduced;
	protected int upperBound;
	/**
	 * Products of target-end minimums along lhs and rhs, read through getLowerProduct.
	 */
	protected int plhs, prhs;
	
	/**
	 * Scratch result of the last bound computation.
	 */
	protected int prod;
	
	public Constraint(Specification s) {
		specification = s;
		name = "Constraint" + getId();

		active = true;
		lhs = new ArrayList<ConstraintPart>();
		rhs = new ArrayList<ConstraintPart>();
	}

	@Override
	public String toString() {
		if (isActive())
			return getName();
		else 
			return "[" + getName() + "]";
	}
	
	/**
	 * Requires both sides to be non-empty, with equal left-end kinds on their first parts. Each
	 * bounds array holds source min, source max, target min and target max. With lhs
	 * [1..4]---[2..6] and rhs [2..5]---[1..3], the intersection is [2..4]---[2..3], so the check
	 * passes and the upper bound is 3.
	 */
	public boolean computeResultingInterval() {
		int b1[] = null, b2[]= null;
		if (lhs.size() == 0 || rhs.size() == 0 || lhs.get(0).association.getTypeLeft() != rhs.get(0).association.getTypeLeft()) {
			errorMessage = "Left hand side and right hand side do not match";
			return false;
		}
		
		if (lhs.get(0).association.getTypeLeft() == AssociationAttribute.NON_UNIQUE) {
			b1 = computeBoundsNonUnique(lhs);
			plhs = prod;
			b2 = computeBoundsNonUnique(rhs);
			prhs = prod;
		}

		if (lhs.get(0).association.getTypeLeft() == AssociationAttribute.UNIQUE) {
			b1 = computeBoundsUnique(lhs);
			plhs = prod;
			b2 = computeBoundsUnique(rhs);
			prhs = prod;
		}

		// Only NON_UNIQUE and UNIQUE paths have bounds.
		if (b1 == null) {
			errorMessage = "Constraints over ALL_SAME associations are not supported";
			return false;
		}
		
		int[] inter = new int[4];
		inter[0] = Math.max(b1[0], b2[0]);
		inter[1] = Math.min(b1[1], b2[1]);
		inter[2] = Math.max(b1[2], b2[2]);
		inter[3] = Math.min(b1[3], b2[3]);

		if (inter[0] <= inter[1] && inter[2] <= inter[3]) {
			System.out.println(inter[0] + " " + inter[1] + " " +inter[2] + " " + inter[3]);
			// Each successful call adds every part to its association again.
			assignConstraint(lhs);
			assignConstraint(rhs);
			upperBound = inter[3];
			return true;
		}
		else {
			errorMessage = "The left hand side is of type [" + b1[0] + ".." + b1[1] + "] --- [" + b1[2] + ".." + b1[3] + "]" + " and\n" +
						   "the right hand side is of type " + "[" + b2[0] + ".." + b2[1] + "] --- [" + b2[2] + ".." + b2[3] + "].\n" +
						   "Therefore the intersection is not satisfiable";
			return false;
		}
	}
		
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Returns -1 for a part on neither side.
	 */
	public int getLowerProduct(ConstraintPart cp) {
		if (lhs.contains(cp))
			return plhs;
		if (rhs.contains(cp))
			return prhs;
		return -1;
	}
	
	public int getUpperBound() {
		return upperBound;
	}
	
	public void removeFromAssociations() {
		for (ConstraintPart cp : lhs)
			cp.association.deleteConstraint(cp);
		for (ConstraintPart cp : rhs)
			cp.association.deleteConstraint(cp);
	}
	
	protected void assignConstraint(ArrayList<ConstraintPart> parts) {
		for (ConstraintPart cp : parts)
			cp.association.addConstraint(cp);		
	}	
	
	/**
	 * Integer.MAX_VALUE stands for unbounded and absorbs further factors, and a CARDINALITY_STAR
	 * factor makes the result unbounded. maxMul(3, STAR) gives MAX_VALUE, and maxMul(3, 4) gives
	 * 12.
	 */
	protected int maxMul(int a, int b) {
		if (a == Integer.MAX_VALUE)
			return a;
		else
			if (b == Environment.CARDINALITY_STAR)
				return Integer.MAX_VALUE;
			else 
				return a * b;
	}

	/**
	 * Starting from 1, multiplies the mins and maxMul-combines the maxes along the path. A forward
	 * part feeds its left end into the source slots and its right end into the target slots; an
	 * inverted part does the reverse. Forward parts with right mins 2 and 3 give prod 6.
	 */
	public int[] computeBoundsNonUnique(ArrayList<ConstraintPart> parts) {
		int[] bounds = new int[4];
		
		for (int i = 0; i < 4; i++)
			bounds[i] = 1;
		
		prod = 1;
		
		 for (ConstraintPart cp : parts) {
			 /* forward */			
			 if (!cp.inv) {
				bounds[0] *= cp.association.getLeft().getMin();
				bounds[1] = maxMul(bounds[1], cp.association.getLeft().getMax());
				bounds[2] *= cp.association.getRight().getMin();
				bounds[3] = maxMul(bounds[3], cp.association.getRight().getMax());
				prod *= cp.association.getRight().getMin();
			}
			/* inverted */
			 else {
				bounds[2] *= cp.association.getLeft().getMin();
				bounds[3] = maxMul(bounds[3], cp.association.getLeft().getMax());
				bounds[0] *= cp.association.getRight().getMin();
				bounds[1] = maxMul(bounds[1], cp.association.getRight().getMax());
				prod *= cp.association.getLeft().getMin();
			 }
		 }
		 
		 return bounds;
	}
	
	/**
	 * Like computeBoundsNonUnique, except that only the first part's minimums are multiplied in
	 * full; later parts contribute only through Utils.sign.
	 */
	public int[] computeBoundsUnique(ArrayList<ConstraintPart> parts) {
		int[] bounds = new int[4];
		
		for (int i = 0; i < 4; i++)
			bounds[i] = 1;
		
		prod = 1;

		for (int i = 0; i < parts.size(); i++) {
			
			ConstraintPart cp = parts.get(i);
			 
			/* forward */			
			if (!cp.inv) {
				if (i == 0) {
					bounds[0] *= cp.association.getLeft().getMin();
					bounds[2] *= cp.association.getRight().getMin();
				}
				else {
					bounds[0] *= Utils.sign(cp.association.getLeft().getMin());
					bounds[2] *= Utils.sign(cp.association.getRight().getMin());
				}
				bounds[1] = maxMul(bounds[1], cp.association.getLeft().getMax());
				bounds[3] = maxMul(bounds[3], cp.association.getRight().getMax());
				prod *= cp.association.getRight().getMin();
			}
			/* inverted */
			 else {
				if (i == 0) {
					bounds[2] *= cp.association.getLeft().getMin();
					bounds[0] *= cp.association.getRight().getMin();
				}
				else {
					bounds[2] *= Utils.sign(cp.association.getLeft().getMin());
					bounds[0] *= Utils.sign(cp.association.getRight().getMin());
				}
				bounds[3] = maxMul(bounds[3], cp.association.getLeft().getMax());
				bounds[1] = maxMul(bounds[1], cp.association.getRight().getMax());
				prod *= cp.association.getLeft().getMin();
			 }
		 }
		 
		 return bounds;
	}
	
	/**
	 * Tells whether cp2 can follow cp1 by comparing class ids. A forward part ends at its right
	 * class and an inverted one at its left. cp2 starts at its left class when forward and at its
	 * right class when inverted.
	 */
	public boolean match(ConstraintPart cp1, ConstraintPart cp2) {
		if (cp1.inv == cp2.inv) {
			if (cp1.inv) {
				if (cp1.association.getLeft().assclass.getId() == cp2.association.getRight().assclass.getId())
					return true;
				else 
					return false;
			}
			else {
				if (cp1.association.getRight().assclass.getId() == cp2.association.getLeft().assclass.getId())
					return true;
				else 
					return false;
			}
		} else {
			if (cp1.inv) {
				if (cp1.association.getLeft().assclass.getId() == cp2.association.getLeft().assclass.getId())
					return true;
				else 
					return false;
			}
			else {
				if (cp1.association.getRight().assclass.getId() == cp2.association.getRight().assclass.getId())
					return true;
				else 
					return false;
			}
		}
	}
	
	public ArrayList<ConstraintPart> getLhs() {
		return lhs;
	}
	
	public ArrayList<ConstraintPart> getRhs() {
		return rhs;
	}
	
	/**
	 * Detaching must come first, since removeFromAssociations walks lhs and rhs.
	 */
	public void clear() {
		removeFromAssociations();
		lhs.clear();
		rhs.clear();
	}
	
	public String getName() {
		return name;					
	}
	
	public void setName(String s) {
		name = s;
	}
	
	public Specification getSpecification() {
		return specification;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean a) {
		active = a;
	}
	
	/**
	 * Parts are kept in call order, which is the path order that match and the bound methods rely
	 * on.
	 */
	public void addLhsPart(Association a, boolean inv) {
		lhs.add(new ConstraintPart(this, a, inv));		
	}
	
	public void addRhsPart(Association a, boolean inv) {
		rhs.add(new ConstraintPart(this, a, inv));		
	}
	
	/** Represents one part of the constraint
	 *  constraint has both lhs and rhs consisting of a sequence of ConstraintPart objects
	 */
	public class ConstraintPart {
		/** defines the direction of the association. If inv it is from right to left */
		public boolean inv;
		/** the used association in the constraint */
		public Association association;
		/** the constraint to which it belongs to */
		public Constraint constraint;
		
		public ConstraintPart(Constraint c, Association a, boolean i) {
			constraint = c;
			association = a;
			inv = i;
		}		
	}
}
