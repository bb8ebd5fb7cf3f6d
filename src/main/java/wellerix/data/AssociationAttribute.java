/*
 * The three kinds an association end can have.
 */
package wellerix.data;

public enum AssociationAttribute {	
	UNIQUE,
	NON_UNIQUE,
	ALL_SAME
}
