package wellerix.gui;

import wellerix.Domain;
import wellerix.data.Specification;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree model of a domain. The root is the domain, its children are the
 * specification and the configurations, the children of the specification are
 * its classes, associations and constraints. The children are read from the
 * domain on every call, so the model always shows the current domain.
 */
public class DomainTreeModel implements TreeModel {

	/** The domain shown by this model. */
	protected Domain domain;

	/** The registered tree model listeners. */
	protected ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

	/**
	 * Creates a tree model for the given domain.
	 * @param d the domain shown by this model.
	 */
	public DomainTreeModel(Domain d) {
		domain = d;
	}

	/**
	 * Returns the children of the given node, read from the domain.
	 * @param parent a node of this model.
	 * @return the children of the given node, empty for leaves.
	 */
	protected ArrayList<Object> getChildren(Object parent) {
		// Built fresh on every call, so nothing cached can go stale, at the cost of copying the
		// lists each time.
		ArrayList<Object> children = new ArrayList<Object>();
		// Identity test: only this exact domain is the root.
		if (parent == domain) {
			children.add(domain.getSpecification());
			// This order fixes the child indexes: the specification at 0, then the configurations.
			children.addAll(domain.getConfigurations());
		} else if (parent instanceof Specification) {
			Specification spec = (Specification) parent;
			// Classes, then associations, then constraints. getChild and getIndexOfChild both
			// depend on this one order.
			children.addAll(spec.getClasses());
			children.addAll(spec.getAssociations());
			children.addAll(spec.getConstraints());
		}
		return children;
	}

	/**
	 * Returns the domain, the root of this model.
	 * @return the domain.
	 */
	@Override
	public Object getRoot() {
		return domain;
	}

	/**
	 * Returns the child of the given node at the given index.
	 * @param parent a node of this model.
	 * @param index the index of the child.
	 * @return the child, or <code>null</code> if there is no child at the index.
	 */
	@Override
	public Object getChild(Object parent, int index) {
		ArrayList<Object> children = getChildren(parent);
		// An out-of-range index gives null instead of an exception.
		return (index >= 0 && index < children.size()) ? children.get(index) : null;
	}

	/**
	 * Returns the number of children of the given node.
	 * @param parent a node of this model.
	 * @return the number of children of the given node.
	 */
	@Override
	public int getChildCount(Object parent) {
		return getChildren(parent).size();
	}

	/**
	 * Returns whether the given node is a leaf, i.e. neither the domain nor the specification.
	 * @param node a node of this model.
	 * @return <code>true</code> if the node is a leaf.
	 */
	@Override
	public boolean isLeaf(Object node) {
		// Decided by kind, not by count, so an empty specification still shows as a folder.
		return node != domain && !(node instanceof Specification);
	}

	/**
	 * Does nothing, the nodes cannot be edited in the tree.
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	/**
	 * Returns the index of the given child in the given node.
	 * @param parent a node of this model.
	 * @param child a child of the node.
	 * @return the index of the child, or -1 if it is no child of the node.
	 */
	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// A null parent or child is answered with -1, the TreeModel value for "not found".
		if (parent == null || child == null) {
			return -1;
		}
		return getChildren(parent).indexOf(child);
	}

	/**
	 * Adds a tree model listener.
	 * @param l the listener to add.
	 */
	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	/**
	 * Removes a tree model listener.
	 * @param l the listener to remove.
	 */
	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}
}
