/*
 * Instance records the links one object of a configuration holds to other objects and checks them
 * against its class's association ends. addLink and removeLink keep three maps in step: the links
 * and their counts keyed by the other object's id, and the linked objects keyed by their class id.
 * applyChanges reads the class-keyed map for each end, builds conflict messages and sets
 * isConsistent, which reportConflicts and isConsistent then read. Because consistency is
 * recomputed only in applyChanges, call it after any link change.
 */
package wellerix.data;

import wellerix.env.Environment;
import wellerix.env.Utils;
import wellerix.gui.view.InstanceView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * a Class instance
 */
public class Instance extends DataObject<InstanceView>{

	/**
	 * the class
	 */
	protected Class type;
	
	/**
	 * instance name
	 */
	protected String name;
	
	/**
	 * the parent configuration
	 */
	protected Configuration config;
	
	/**
	 * the links (map between instance ids and corresponding links)
	 */
	protected HashMap<Number, ArrayList<Link>> links;
	/**
	 * linkcnts holds the number of links to each other object id; linkedinstances is keyed by the
	 * linked object's class id and gets one entry per link, so an object linked twice appears
	 * twice.
	 */
	protected HashMap<Number, Number> linkcnts;
	protected HashMap<Number, ArrayList<Instance>> linkedinstances;
	
	/**
	 * cardinality conflicts
	 */
	protected ArrayList<String> conflicts;
	/**
	 * Starts false and changes only when applyChanges runs.
	 */
	protected boolean isConsistent;

	/**
	 * constructor
	 * @param configuration the configuration
	 * @param clazz the class
	 */
	public Instance(Configuration configuration, Class clazz) {
		super();
		this.config = configuration;
		// The name defaults to the class name until setName changes it.
		this.name = clazz.getName();
		this.type = clazz;
		this.links = new HashMap<>();
		this.linkcnts = new HashMap<>();
		this.linkedinstances = new HashMap<>();
		this.isConsistent = false;
		this.conflicts = new ArrayList<String>();
	}

	@Override
	public int getId() {
		return id;
	}

	/**
	 * checks the cardinalities and updates the view
	 */
	public void applyChanges() {
		boolean conflict = false;
		//check for conflicts
		conflicts = new ArrayList<String>();
		int orCnt = 0;
		// The class has an "or" partner rule when it needs at least one partner or caps the
		// partner count.
		boolean isOr = this.getType().getMinPartner() > 0 || this.getType().getMaxPartner() != Environment.CARDINALITY_STAR;
		for(AssociationEnd end : type.getEnds()){
			String message = "";
			conflict = false;
			if(end.type == AssociationAttribute.UNIQUE){
				//check for OR partner
				if(isOr && end.getOther().getMin() == end.getOther().getMax() && end.getMin() != end.getMax()) {
					if(linkedinstances.containsKey(end.assclass.getId())){
						orCnt ++;
					}
				} else {
					ArrayList<Instance> tmp = new ArrayList<>();
					ArrayList<Instance> insts =  null;
					int lc = 0;
					if(linkedinstances.containsKey(end.assclass.getId())){
						insts = linkedinstances.get(end.assclass.getId());						
						lc = insts.size();
					}
					// The raw link count is tested against the minimum first; the unique check
					// below may overwrite this message.
					if(lc < end.getMin()){
						conflict = true;
						message =  lc + getCardString(lc, " link");
					}
					// Repeats are dropped before the range check: links to A, A and B give 3 links
					// but 2 unique objects, so with min 3 the message becomes "2 unique objects".
					if(lc > 0){
						for(Instance i : insts) {
							if(!tmp.contains(i)) tmp.add(i);
						}
						lc = tmp.size();						
						if(lc < end.getMin() || end.getMax() != Environment.CARDINALITY_STAR && lc > end.getMax()){
							conflict = true;
							message =  lc +  getCardString(lc, " unique object");
						}					
					}
				}
			} else if (end.type == AssociationAttribute.NON_UNIQUE){
				int lc = 0;				
				if(linkedinstances.containsKey(end.assclass.getId())){
					ArrayList<Instance> insts =  linkedinstances.get(end.assclass.getId());
					lc = insts.size();
					
				}
				// NON_UNIQUE counts every link, repeats included, against the range.
				conflict = lc < end.getMin() || end.getMax() != Environment.CARDINALITY_STAR && lc > end.getMax(); 
				if(conflict) {
					message =   lc +  getCardString(lc, " link");
				}
			} else if (end.type == AssociationAttribute.ALL_SAME){
				ArrayList<Instance> insts =  null;
				int lc = 0;
				if(linkedinstances.containsKey(end.assclass.getId())){
					insts = linkedinstances.get(end.assclass.getId());
					lc = insts.size();					
				}
				if(lc < end.getMin() || end.getMax() != Environment.CARDINALITY_STAR && lc > end.getMax()){
					conflict = true;
					message =   lc +  getCardString(lc, " link");
				}
				// Every link must reach the very same object, compared by reference against the
				// first one.
				if(lc > 0){
					Instance master = insts.get(0);
					for(Instance i : insts){
						if(i != master){
							conflict = true;
							message = "Not all the same";
							break;
						}
					}
				}
			}
			if(conflict) conflicts.add(getConflicString(end, message));
		}
		//check for OR
		if(isOr) {
			System.out.println(this.getName() + "  " + orCnt);
		}
		// Example: with or[1..1] and no linked end, orCnt is 0 and the conflict ends "; Current:
		// 0".
		if(isOr &&(orCnt < this.getType().getMinPartner() 
				|| this.getType().getMaxPartner() != Environment.CARDINALITY_STAR && orCnt > this.getType().getMaxPartner())){
			conflict = true;
			String message = this.getType().getName() + " defines or[" 
							+  this.getType().getMinPartner() + ".."
							+ Utils.toStarNum(this.getType().getMaxPartner()) + "]";
			conflicts.add(message + "; Current: " + orCnt);
		}
					
		// The view is told to refresh after the conflicts are rebuilt.
		if(this.view != null ) view.setPositionChanged();
		isConsistent = conflicts.size() == 0;
	}
	
	protected String getCardString(int cnt,String word){
		// Only counts above 1 take a plural, so 0 gives "0 link".
		return word + (cnt > 1 ? "s" : "");
	}
	
	public String getConflicString(AssociationEnd end, String message){
		String ret = end.assoc.getName() + ": ";
		ret += "[" + end.getMin() + ".." + end.getMax() + "] "
				+ end.type.name() + " to " + end.assclass.getName();
		
		// The current state is appended only when a message was set.
		if(message != null && message.length() > 0) ret += "; Current: " + message;
		
		return ret;
	}
	
	public String getConflictString(String message){
		
		return message;
	}
	
	/**
	 * reports the conflicts of this instance as html
	 */	
	public String reportConflicts(){
		String ret = "";
		if(!isConsistent()){
			ret = "<html>";
			for(String conflict : conflicts){
				ret += conflict + "<br>";
			}
		}
		// Every "-1" in the text, anywhere, is shown as "*"; a consistent object yields an empty
		// string.
		return ret.replace("-1", "*");
	}
	
	public boolean isConsistent(){
		return isConsistent;
	}

	
	/**
	 * adds a link
	 * @param link the link
	 * @param other the link target
	 */
	public void addLink(Link link, Instance other) {
		// Entries are created lazily, so the add and increment below always find a value.
		if(!links.containsKey(other.getId())) links.put(other.getId(), new ArrayList<Link>());		
		if(!linkcnts.containsKey(other.getId())) linkcnts.put(other.getId(), 0);
		if(!linkedinstances.containsKey(other.getType().getId())) linkedinstances.put(other.getType().getId(), new ArrayList<Instance>());
		
		links.get(other.getId()).add(link);		
		linkcnts.put(other.getId(), linkcnts.get(other.getId()).intValue() + 1);
		// The target is appended once per link, so the list size equals the link count for that
		// class.
		linkedinstances.get(other.getType().getId()).add(other);
	}
	
	/**
	 * removes a link
	 * @param link the link
	 * @param other the link target
	 * @param cnt the count (identify which edge if there are multiple)
	 */
	public void removeLink(Link link, Instance other, int cnt) {
		if(links.containsKey(other.getId()) ) {
			for(Link each : links.get(other.getId())){
				if(each.getView() != null){
					// On views of links to the same object, edge indexes above cnt are lowered by
					// one so the remaining edges close the gap.
					if(each.left == other && each.getView().getLeftCnt() > cnt) each.getView().decreaseLeft();
					if(each.right == other && each.getView().getRightCnt() > cnt) each.getView().decreaseRight();
				}
			}			
			links.get(other.getId()).remove(link);
		};		
		int ncnt = 0;
		if(linkcnts.containsKey(other.getId())) {			
			// The count can go down but its entry is kept.
			ncnt = linkcnts.get(other.getId()).intValue() - 1;
			linkcnts.put(other.getId(), ncnt);			
		}
		if(linkedinstances.containsKey(other.getType().getId())) {			
			// ArrayList.remove(Object) drops only the first occurrence, matching the one entry
			// added per link.
			linkedinstances.get(other.getType().getId()).remove(other);			
		}
	}
	
	/**
	 * returns the number of links to the target
	 * @param other the link target
	 * @return the number of links
	 */
	public int getNumberOfLinks(Instance other){
		// An object never linked gives 0.
		if(!linkcnts.containsKey(other.getId())) return 0;
		return linkcnts.get(other.getId()).intValue();
	}
	
	/**
	 * returns the links
	 * @return the links
	 */
	public HashMap<Number, ArrayList<Link>> getLinks(){
		return this.links;
	}
	
	public Configuration getConfiguration(){
		return this.config;
	}
	
	public Class getType(){
		return this.type;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setName(String newName){
		this.name = newName;
		// The view resizes to fit the new name.
		if(view != null) view.setSizeFromName();
	}
}
