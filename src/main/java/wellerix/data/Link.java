package wellerix.data;

import wellerix.gui.view.LinkView;

import java.util.ArrayList;

/**
 * an Instance link
 */
public class Link extends DataObject<LinkView> {

	/**
	 * the sources
	 */
	protected Instance left, right;
	/**
	 * the configuration
	 */
	protected Configuration config;
	/**
	 * description
	 */
	protected String description;
	

	/**
	 * constructor
	 * @param configuration the configuration
	 * @param leftInstance instance on the left side
	 * @param rightInstance instance on the right side
	 */
	public Link(Configuration configuration,Instance leftInstance, Instance rightInstance) {
		super();
		this.left = leftInstance;
		this.right = rightInstance;
		this.config = configuration;
		this.description = "";
	}
	/**
	 * returns the link decsription
	 * @return the description
	 */
	public String getDescription(){
		return this.description;
	}
	
	/**
	 * sets the link description
	 * @param desc the description
	 */
	public void setDescription(String desc){
		this.description = desc;
	}
	
	/**
	 * returns the configuration 
	 * @return hte configuration
	 */
	public Configuration getConfiguration(){
		return this.config;
	}
	
	/**
	 * returns the instance on the left side
	 * @return the left instance
	 */
	public Instance getLeft(){
		return this.left;
	}
	
	/**
	 * returns the instance on the right side 
	 * @return the rigth instance
	 */
	public Instance getRight(){
		return this.right;
	}
	/**
	 * returns both instances
	 * @return the instances
	 */
	public ArrayList<Instance> getInstances(){
		// Always two entries, left first, then right; the same instance appears twice for a link
		// from an instance to itself.
		ArrayList<Instance> ret = new ArrayList<>();
		ret.add(left);
		ret.add(right);
		return ret;
	}
}
