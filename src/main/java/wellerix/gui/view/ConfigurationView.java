package wellerix.gui.view;

import wellerix.data.Configuration;
import wellerix.data.Instance;
import wellerix.data.Link;
import wellerix.gui.diagram.ConfigurationDiagram;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

/** Represents the view of one configuration */
public class ConfigurationView extends ViewObject {
	protected ConfigurationDiagram diagram;
	protected Configuration config;
	protected ArrayList<LinkView> links;
	protected ArrayList<InstanceView> instances;
	
	public ConfigurationView(Configuration c) {
		config = c;
		diagram = new ConfigurationDiagram(this);
		links = new ArrayList<LinkView>();
		instances = new ArrayList<InstanceView>();
		c.setPath(null);
	}

	/** Returns configuration diagram panel */
	public ConfigurationDiagram getDiagram() { return diagram; }

	/**
	 * deletes an InstanceView together with all its links.
	 * After deleting from the model the diagram has to 
	 * be repainted.
	 */
	public void delete(InstanceView iv) {
		// The instance is removed from the model first, but its own link table is still read below
		// to find the link views to drop.
		config.delete(iv.getInstance());
		instances.remove(iv);

		// delete all links from view side
		ArrayList<Link> toDel = new ArrayList<Link>();
		// Links are first copied into a separate list because deleting them during iteration may
		// change the link table being iterated.
		for(Number n: iv.getInstance().getLinks().keySet()) {
			for(Link l: iv.getInstance().getLinks().get(n)) {					
				toDel.add(l);
			}
		}
		for(Link l: toDel) delete(l.getView());

		// recalculate diagram
		diagram.applyChanges();
	}

	/**
	 * Deletes a link view from this diagram. After deleting from the model
	 * the diagram has to be repainted.
	 */
	public void delete(LinkView lv) {
		config.delete(lv.getLink());
		links.remove(lv);
		diagram.applyChanges();
	}

	/** Deletes all visual elements from diagram */
	public void clear() { 
		links.clear();
		instances.clear();
	}

	/** Returns the real configuration object */
	public Configuration getConfiguration() { return config; }

	/** Adds a drop instance of a specification class */
	public Instance addDropInstance(wellerix.data.Class c, Point p) {
		Instance inst = config.addInstance(c);
		// The instance and view reference each other, so both are wired before the view is listed.
		InstanceView iv = new InstanceView(inst, p);
		inst.setView(iv);
		instances.add(iv);
		return inst;
	}

	/** Returns all instances of this view */
	public ArrayList<InstanceView> getInstances() { return instances; }

	/** Adds a link  beteween two instances */
	public LinkView addNewLinkView(Link l) { 
		LinkView lv = new LinkView(l);
		l.setView(lv);
		links.add(lv);
		return lv;
	} 

	/** Returns all links for that configuration */
	public ArrayList<LinkView> getLinks() { return links; }

	/** applies changes to the configuration */
	public void applyChanges() { config.applyChanges(); }

	/** Draws the configuration diagram.*/
	public void draw(Graphics2D g) {
		ArrayList<ViewObject> todraw = new ArrayList<>();
		// Hovered links are drawn first and the rest after, so hovered ones end up underneath.
		for(LinkView lv: links) {
			if(lv.isOver()) lv.draw(g);
			else todraw.add(lv);
		}
		for(ViewObject vo: todraw) vo.draw(g);
		
		todraw = new ArrayList<>();
		for(InstanceView iv: instances) {
			// Selected or hovered instances are likewise drawn before the others.
			if(iv.isSelected() || iv.isOver()) iv.draw(g); 
			else todraw.add(iv);
		}
		for(ViewObject vo: todraw) vo.draw(g);
	}
	
	public Rectangle getPrintBounds() { return null; };
}
