/*
 * Holds the instances and links of one configuration of a specification, and keeps both sides of
 * each link in step: link and delete(Link) update the two instances and the links list, then
 * refresh instances. addMinLinks and extendToInstance fill the configuration toward minimum
 * cardinalities, sizing each association's links with getNumberOfLinks. extendToInstance first
 * adds instances from an ILP solution, then adds links chosen by a Graph flow.
 */
package wellerix.data;

import wellerix.MainFrame;
import wellerix.env.Graph;
import wellerix.env.Utils;
import wellerix.export.SpecificationILPExport;
import wellerix.gui.view.ConfigurationView;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a configuration according to a specification
 */
public class Configuration extends DataObject<ConfigurationView> {

	/** The name of the configuration*/
	protected String name;
	/** The source specification */
	protected Specification specification;
	/** The list of instances in the configuration*/
	protected ArrayList<Instance> instances;
	/** The list of links in the configuration*/
	protected ArrayList<Link> links;

	protected String path;
	
	
	public Configuration(Specification s) {
		specification = s;
		setName("Configuration" + id);
		instances = new ArrayList<Instance>();
		links     = new ArrayList<Link>();
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String p) {
		path = p;
	}
	
	public void delete(Instance in) {
		instances.remove(in);
	}
	
	/**
	 * The left instance gets the view's right count and the right instance the left count, or 0
	 * when there is no view. All instances are then refreshed.
	 */
	public void delete(Link li) {
		li.left.removeLink( li, li.right, li.getView() != null ? li.getView().getRightCnt() : 0);
		li.right.removeLink(li, li.left, li.getView() != null ? li.getView().getLeftCnt() : 0);
		links.remove(li);
		applyChanges();
	}
	
	public void clear() {
		instances.clear();
		links.clear();
	}
	
	public void applyChanges() {
		for (Instance i : instances)
			i.applyChanges();
	}
	
	public Link link(ArrayList<Instance> ends) {
		
		if (ends.size() == 2)
			return link(ends.get(0), ends.get(1));
		else
			return null;
	}
	
	public Link link(Instance i1, Instance i2) {
		Link l = new Link(this, i1, i2);
		i1.addLink(l, i2);
		i2.addLink(l, i1);
		links.add(l);
		i1.applyChanges();
		i2.applyChanges();
		return l;
	}
	
	/**
	 * Links the instances of the two end classes, found by class id, until both ends' minimums are
	 * met. If either class has no instance, nothing is added.
	 */
	public void addMinLinks(AssociationEnd a1, AssociationEnd a2) {
		ArrayList<Instance> i1 = new ArrayList<Instance>();
		ArrayList<Instance> i2 = new ArrayList<Instance>();
		
		Class c1 = a1.assclass;
		Class c2 = a2.assclass;
				
		for (Instance i : instances) {
			if (i.getType().getId() == c1.getId())
				i1.add(i);
			if (i.getType().getId() == c2.getId())
				i2.add(i);			
		}
		
		int cnt1 = i1.size();
		int cnt2 = i2.size();

		if (cnt1 <= 0 || cnt2 <= 0)
			return;
		
		int ii1 = 0;
		int ii2 = 0;
		int lcm = Utils.lcm(cnt1, cnt2);
		int l = getNumberOfLinks(cnt1, a1, cnt2, a2);

		// Pairs cycle through both lists, and every lcm links i / lcm rises by one, shifting the
		// right index so earlier pairs are not repeated. With cnt1 = cnt2 = lcm = 2 the pairs are
		// (0,0), (1,1), (0,1), (1,0).
		for (int i = 0; i < l; i++) {
			ii1 = i % cnt1;
			ii2 = (i + i / lcm) % cnt2; 
			// An ALL_SAME end needs every link of an instance on the other side to one partner.
			if (a2.type == AssociationAttribute.ALL_SAME)
				ii2 = ii1 % cnt2;
			else if (a1.type == AssociationAttribute.ALL_SAME)
				ii1 = ii2 % cnt1;
			Link tl = link(i1.get(ii1), i2.get(ii2));
			if (this.view != null)
				this.view.addNewLinkView(tl);
		}
	}
	
	/**
	 * Swaps the ends so a1 comes before a2 in the order UNIQUE, NON_UNIQUE, ALL_SAME, after which
	 * every pairing of kinds reaches a branch. Each instance needs the other end's min in links,
	 * so 3 and 2 instances with a1 min 1 and a2 min 2 need max(3*2, 2*1) = 6. Two ALL_SAME ends
	 * with the same numbers need min(3, 2)*max(1, 2) = 4.
	 */
	protected int getNumberOfLinks(int c1, AssociationEnd a1, int c2, AssociationEnd a2) {
		
		if (a2.type == AssociationAttribute.UNIQUE || 
				(a2.type == AssociationAttribute.NON_UNIQUE && a1.type == AssociationAttribute.ALL_SAME)) {
			AssociationEnd tmpa = a1;
			a1 = a2;
			a2 = tmpa;
			
			int tmpc = c1;
			c1 = c2;
			c2 = tmpc;
		}
		
		if (a1.type == a2.type) {
			switch (a1.type) {
				case UNIQUE:
					return Math.max(c1 * a2.getMin(), c2 * a1.getMin());
				case NON_UNIQUE:
					return Math.max(c1 * a2.getMin(), c2 * a1.getMin());
				case ALL_SAME:
					return Math.min(c1, c2) * Math.max(a1.getMin(), a2.getMin());
			}
		}
		else {
			if (a1.type == AssociationAttribute.UNIQUE && a2.type == AssociationAttribute.NON_UNIQUE)
				return Math.max(c1 * a2.getMin(), c2 * a1.getMin());
			if (a1.type == AssociationAttribute.UNIQUE && a2.type == AssociationAttribute.ALL_SAME)
				return Math.max(c1 * a2.getMin(), c2 * a1.getMin());
			if (a1.type == AssociationAttribute.NON_UNIQUE && a2.type == AssociationAttribute.ALL_SAME)
				return Math.max(c1 * a2.getMin(), c2 * a1.getMin());
		}
		
		return -1;			
	}
	
	public Instance getInstanceById(int id) {
		for (Instance i : instances)
			if (i.getId() == id)
				return i;
		return null;
	}
	
	/**
	 * Numbers the name by the count of existing instances of the class plus one, so a third Wheel
	 * is Wheel(3). After a deletion, a number can repeat.
	 */
	public Instance addInstance(Class c) {
		int cnt = 1;
		for (Instance i : instances) {
			if (i.getType().getId() == c.getId())
				cnt++;
		}
		
		Instance inst = new Instance(this, c); 
		inst.setName(c.getName() + "(" + cnt + ")");
		instances.add(inst);
		inst.applyChanges();
		return inst;
	}
	
	public ArrayList<Instance> getInstances() {
		return instances;
	}
	
	public ArrayList<Link> getLinks() {
		return links;
	}
	
	
	public void setName(String n) {
		name = n;
	}

	public Specification getSpecification() {
		return specification;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	public void extendToInstance() {
		
		// Every specification class starts at 0 so the increment below finds an entry; the counts
		// become the minimums passed to the ILP export.
		HashMap<Class, Integer> minObjects = new HashMap<Class, Integer>();
		
		for (Class c : getSpecification().getClasses()) {
			minObjects.put(c, 0);
		}
		
		for (Instance i : instances) {
			minObjects.put(i.getType(), minObjects.get(i.getType()) + 1);
		}
		
		SpecificationILPExport ilp = new SpecificationILPExport(getSpecification(), minObjects);
		ilp.export();
		
		// On a solution, each class gets its solved count minus its current count as new
		// instances, dropped at random points inside the diagram panel.
		if (ilp.solve() != null) {
			Dimension d = MainFrame.getInstance().getDiagramPanel().getSize();
			
			for (Class c : getSpecification().getClasses()) {
				int v = ilp.getResultVal(c) - minObjects.get(c);
				for (int k = 0; k < v; ++k)
					getView().addDropInstance(c, new Point((int)(Math.random() * d.width), (int)(Math.random() * d.height)));
				minObjects.put(c, minObjects.get(c) + v);
			}
			
		}
		
		// For each association, existing links between its two classes, in either direction, go to
		// the graph with the needed link count. A link is added for each pair carrying flow.
		for (Association a : specification.getAssociations()) {
			ArrayList<Instance> l = getInstancesForType(a.getLeftClass());
			ArrayList<Instance> r = getInstancesForType(a.getRightClass());
			ArrayList<Link> ex = new ArrayList<Link>();
			
			for (Link ll : links) {
				if ((l.contains(ll.left) && r.contains(ll.right)) || (r.contains(ll.left) && l.contains(ll.right)))
					ex.add(ll);
			}

			Graph g = new Graph();
			g.init(getNumberOfLinks(l.size(), a.getLeft(), r.size(), a.getRight()), l, r, ex);
			
			if (g.findFeasible()) {
				for (Instance cl : l) {
					for (Instance cr : r) {
						if (g.isFlow(cl, cr))
							getView().addNewLinkView(link(cl, cr));
					}
				}
			}
		}
	}
	
	/**
	 * Matches by reference, unlike the id comparisons in addMinLinks and addInstance.
	 */
	protected ArrayList<Instance> getInstancesForType(Class c) {
		ArrayList<Instance> ret = new ArrayList<Instance>();
		
		for (Instance i : instances) {
			if (i.type == c)
				ret.add(i);
		}
		
		return ret;
	}
	
	public boolean[][] findLinks(int l, int n, int m, boolean[][] fixed) {
		boolean[][] res = new boolean[n][m];
		
		return res;
	}
	
}
