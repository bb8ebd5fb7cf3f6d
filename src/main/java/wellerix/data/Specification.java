package wellerix.data;

import wellerix.MainFrame;
import wellerix.env.Environment;
import wellerix.export.SpecificationILPExport;
import wellerix.gui.view.SpecificationView;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;

import net.sf.javailp.OptType;
import net.sf.javailp.Problem;
import net.sf.javailp.Result;

/**
 * a Domain Specification 
 */
public class Specification extends DataObject<SpecificationView> {

	/**
	 * classes and associations
	 */
	protected ArrayList<Class> classes;
	protected ArrayList<Association> associations;	
	protected ArrayList<Constraint> constraints;
	/**
	 * if there are any inconsistencies
	 */
	protected boolean isConsistent;
	/**
	 * the minimal model 
	 */
	protected Result minimalModel;
	/**
	 * the file path
	 */
	protected String path;
	

	/**
	 * constructor
	 */
	public Specification() {
		super();
		this.isConsistent = true;
		this.classes = new ArrayList<Class>();
		this.associations = new ArrayList<Association>();
		this.constraints = new ArrayList<Constraint>();
	}

	/**
	 * returns the minimal model
	 * @return the model
	 */
	public Result getMinimalModel(){
		return this.minimalModel;
	}

	/**
	 * returns the file path
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * sets the file path
	 * @param p the path
	 */
	public void setPath(String p) {
		this.path = p;
	}
	
	/**
	 * creates a new class with no assigned id
	 * @return the created class
	 */
	public Class addNewClass(){
		// Uses the no-id marker and leaves any id assignment to Class.
		return addNewClass(Environment.NO_CLASS_ID);
	}

	/**
	 * checks if the specification is consistent
	 * @return true if consistent, false otherwise
	 */
	public boolean isConsistent(){
		return this.isConsistent;
	}
	/**
	 * creates a new class with an id
	 * @param id the id of the created class
	 * @return the created class
	 */
	public Class addNewClass(int id){
		Class c = new Class(this, id);
		classes.add(c);
		return c;
	}
	
	/**
	 * creates a new constraint
	 * @return the created constraint
	 */
	public Constraint addNewConstraint(){
		Constraint c = new Constraint(this);
		constraints.add(c);
		return c;
	}
	
	/**
	 * delete a constraint
	 * @param c the constraint
	 */
	public void delete(Constraint c){
		// Unhooks the constraint from its associations before it leaves the list.
		c.removeFromAssociations();
		constraints.remove(c);
	}
	
	/**
	 * get all constraints
	 * @return the constraints
	 */
	public ArrayList<Constraint> getConstraints(){
		return constraints;
	}
	
	/**
	 * deletes a class
	 * @param c the class
	 * @return the deleted associations (for undo)
	 */
	public ArrayList<Association> delete(Class c){
		ArrayList<Association> todel = new ArrayList<Association>();
		for(Association a : associations) {
			// Gathered first and deleted afterwards, because removing from associations while
			// iterating it would throw.
			if(a.getLeftClass() == c || a.getRightClass() == c)	todel.add(a);
		}
		for(Association a : todel){
			delete(a);
		}
		classes.remove(c);
		return todel;
	}
	
	/**
	 * deletes an association
	 * @param a the association
	 */
	public void delete(Association a){
		associations.remove(a);
		a.getLeftClass().getEnds().remove(a.getRight());
		a.getRightClass().getEnds().remove(a.getLeft());
	}
	
	/**
	 * finds a class by id
	 * @param id the id
	 * @return the class
	 */
	public Class getClassById(int id){
		for(Class c : classes){
			if(c.id == id) return c;
		}
		return null;
	}

	/**
	 * get association by id
	 * @param id the id
	 * @return the association
	 */
	public Association getAssociationById(int id){
		for(Association a : associations){
			if(a.id == id) return a;
		}
		return null;
	}
	
	/**
	 * gets an association for name
	 * @param name the name
	 * @return the association
	 */
	public Association getAssociationForName(String name){
		for(Association a : associations){
			if(a.getName().equals(name)) return a;
		}
		return null;
	}
	
	/**
	 * associates two classes
	 * @param c1 the first class
	 * @param c2 the second class
	 * @return the created association
	 */
	public Association associate(Class c1, Class c2){
		return associate(c1, c2, true);
	}
	
	/**
	 * associates 2 classes
	 * @param c1 the first class
	 * @param c2 the second class
	 * @param applyChanges if changes should be applied
	 * @return the new association
	 */
	public Association associate(Class c1, Class c2, boolean applyChanges){
		for(Association a : associations){
			// Returns null if the two classes are already associated in either direction, so one
			// pair gets at most one association.
			if(a.getLeft().assclass == c1 && a.getRight().assclass == c2 ||
					a.getLeft().assclass == c2 && a.getRight().assclass == c1 ) return null;
		}
		
		Association a = new Association(c1, c2);
		associations.add(a);
		// Each class stores the far end of the association, the end that points at its partner.
		c1.addAssociationEnd(a.getRight());
		c2.addAssociationEnd(a.getLeft());
		
		if(applyChanges) applyChanges();
		
		return a;
	}
	
	/**
	 * associates a set of classes (only binary associations are added)
	 * @param ends the association ends
	 * @return the association
	 */
	public Association associate(ArrayList<AssociationEnd> ends){
		return associate(ends, true);
	}

	
	public Association associate(ArrayList<AssociationEnd> ends, boolean applyChanges){
		Association a = new Association(ends);		
		// Non-binary associations are returned but never stored or attached to classes.
		if(a.isBinary()) {
			associations.add(a);
			a.getLeft().assclass.addAssociationEnd(a.getRight());
			a.getRight().assclass.addAssociationEnd(a.getLeft());
			if(applyChanges) applyChanges();
		}
		return a;
	}
	
	/**
	 * updates the views and checks the consistency 
	 */
	public void applyChanges(){
System.out.println("!!!!!!!!!!!!!!!!!!!!Specification.applyChanges");
		//change all elemtns to consistent
		for(Class c : classes){
			c.setIsConsistent(true);
		}
		for(Association a : associations){
			a.setIsConsistent(true);
		}
		//check overall consistency
		isConsistent = check();
		if(!isConsistent){
			//mark associations between inconsistent classes as inconsistent
			for(Association a : associations){
				// An association is marked only when both of its classes were flagged.
				if(!a.getLeft().assclass.isConsistent() && !a.getRight().assclass.isConsistent()) a.setIsConsistent(false);
			}
		} else {
			//build minimal model
			SpecificationILPExport ilp = new SpecificationILPExport(this);  
			ilp.export(); 
			ilp.setObjective(OptType.MIN);
			// The minimal model is only solved for a consistent specification; otherwise the
			// previous result stays.
			minimalModel = ilp.solve();
			if(minimalModel != null){
				// smap is filled by check(), so it maps the solver variable names of the latest
				// check to their classes.
				for(String var : smap.keySet()){
					if(minimalModel.containsVar(var)){
						smap.get(var).setMinModelObj(minimalModel.get(var).intValue());
					}
				}
			}
		}
		//update the views
		if(MainFrame.getInstance() != null && MainFrame.getInstance().getDomain() != null)
			for(Configuration c : MainFrame.getInstance().getDomain().getConfigurations()){
				// Instance checks read the class ends and partner limits, so they are rerun after
				// every specification change.
				for(Instance i : c.getInstances()){
					i.applyChanges();
				}
			}
	}
	
	/**
	 * creates a configuration containing the minimal model
	 * @return the configuration, or null if the specification is inconsistent
	 */
	public Configuration createMinimalConfiguration(){
		Configuration config = null;
		applyChanges();
		if(isConsistent){
			config = MainFrame.getInstance().getDomain().addNewConfiguration();
			int y = 100;
			if(minimalModel != null){
				
				for(String var : smap.keySet()){
					if(minimalModel.containsVar(var)){
						// Turns the variable name back into a class name by removing the "|"
						// characters.
						Class c = getClassForName(var.replace("|", ""));
						int cnt = minimalModel.get(var).intValue();
						for(int i=0;i<cnt;i++){
							// Centres a row of cnt instances, 200 apart, on x 500; e.g. cnt 3
							// gives x 200, 400, 600.
							config.getView().addDropInstance(c, new Point(500 - (200*cnt) / 2 + i*200, y));
						}						
					}
					
					// Each variable gets its own row, 150 lower, even when the model holds no
					// value for it.
					y += 150;
				}
				
				for(Association a : associations){
					config.addMinLinks(a.left, a.right);
				}
			}
		}
		return config;
	}
	
	/**
	 * find a class for name
	 * @param name the name
	 * @return the class
	 */
	public Class getClassForName(String name){
		for(Class c : classes){
			if(c.getName().equals(name)){
				return c;
			}
		}
		return null;
	}
	
	/**
	 * marks the classes on the cycle through i as inconsistent
	 * @param i the class index
	 * @param pred the predecessor matrix
	 */
	protected void markPath(int i, int pred[][] ){
		// Walks the predecessor entries from i, marking each class met as inconsistent; it stops
		// when an entry points to itself, returns to i or reaches -1.
		int d = i;
		int i2 = i;
		int cur = i;
		do {
			nmap.get(cur).setIsConsistent(false);
System.out.println("-> " + cur);
			if(pred[i2][d] == cur) break;
			d = pred[i2][d];
			cur = d;
		} while(cur != i && cur != -1);
		d = i;
		i2 = i;
		cur = i;
		do {
			nmap.get(cur).setIsConsistent(false);
System.out.println("-> " + cur);
			if(pred[i2][d] == cur) return; 
			cur = pred[i2][d];
			i2 = cur;
		} while(cur != i && cur != -1);
	}
	
	protected HashMap<Class, Number> cmap = new HashMap<Class, Number>();
	protected HashMap<Number, Class> nmap = new HashMap<Number, Class>();
	protected HashMap<String, Class> smap = new HashMap<String, Class>();
	
	/**
	 * checks the consistency of the specification
	 * @return true if consistent
	 */
	protected boolean check(){
		int nodes = classes.size();
		double[][] adjm = new double[nodes][nodes];
		
		int[][] pred = new int[nodes][nodes];
		boolean[][] orig = new boolean[nodes][nodes];
		cmap = new HashMap<>();
		nmap = new HashMap<>();
		smap = new HashMap<>();
		for(int i=0;i<nodes;i++){
			smap.put(SpecificationILPExport.makeVar((classes.get(i)).getName()), classes.get(i));
			cmap.put(classes.get(i), i);
			nmap.put(i, classes.get(i));
			for(int j=0;j<nodes;j++){
				// Integer.MAX_VALUE marks that there is no edge; pred -1 means no known
				// intermediate class.
				adjm[i][j] = Integer.MAX_VALUE;
				pred[i][j] = -1;
				orig[i][j] = false;
			}			
		}
		
		SpecificationILPExport ilp = new SpecificationILPExport(this);
		Problem p = ilp.export();
		
		//build adjacency matrix for negative constraints
		for(net.sf.javailp.Constraint c : p.getConstraints()){
			// Only two-variable constraints with a zero right side are read, as a ratio between
			// two class counts.
			if(c.getRhs().intValue() == 0 && c.getLhs().size() == 2){
				int a = 0; int b = 1;
				// Puts the variable with the non-negative coefficient at index a, as the row of
				// the edge.
				if(c.getLhs().get(0).getCoefficient().intValue() < 0){
					a = 1; b = 0;
				}
				int x = cmap.get(smap.get(c.getLhs().get(a).getVariable())).intValue(); 
				int y = cmap.get(smap.get(c.getLhs().get(b).getVariable())).intValue();
				orig[x][y] = true;				
				if(c.getLhs().get(a).getCoefficient().doubleValue() == 0 ){
					adjm[x][y] = Integer.MAX_VALUE;
				} else {
					// Edge weight is the ratio -cb/ca; e.g. x - 2y = 0 read as a=x gives weight 2.
					adjm[x][y] = - (c.getLhs().get(b).getCoefficient().doubleValue()) 
							 			/ (c.getLhs().get(a).getCoefficient().doubleValue());
				}

			}
		}

		for(int k=0;k<nodes;k++){
			for(int i=0;i<nodes;i++){
				for(int j=0;j<nodes;j++){
					// The first pass keeps edges that come directly from constraints; the second
					// pass may also lower them.
					if(adjm[i][k] != Integer.MAX_VALUE && adjm[k][j] != Integer.MAX_VALUE && !orig[i][j]){  					
						// Paths multiply their ratios and keep the smallest product, a
						// Floyd-Warshall search over factors.
						if(adjm[i][k] * adjm[k][j] < adjm[i][j] ){
							adjm[i][j] = adjm[i][k] * adjm[k][j];
							pred[i][j] = k;							
							// A cycle whose product is below 1 asks a class to be strictly more
							// than itself times a factor, which only zero counts can meet, so the
							// check stops.
							if(i == j && adjm[i][j] < 1){								
System.out.println();
for(int ii=0;ii<nodes;ii++){
	for(int jj=0;jj<nodes;jj++){
		System.out.print(adjm[ii][jj] + "\t");
	}
	System.out.println();
}
								markPath(i, pred);
								return false;
							}
						}
					}
				}
			}
		}
		
		for(int k=0;k<nodes;k++){
			for(int i=0;i<nodes;i++){
				for(int j=0;j<nodes;j++){
					if(adjm[i][k] != Integer.MAX_VALUE && adjm[k][j] != Integer.MAX_VALUE ){  					
						if(adjm[i][k] * adjm[k][j] < adjm[i][j] ){
							adjm[i][j] = adjm[i][k] * adjm[k][j];
							pred[i][j] = k;
							if(i == j && adjm[i][j] < 1){								
System.out.println();
for(int ii=0;ii<nodes;ii++){
	for(int jj=0;jj<nodes;jj++){
		System.out.print(adjm[ii][jj] + "\t");
	}
	System.out.println();
}
								markPath(i, pred);
								return false;
							}
						}
					}
				}
			}
		}

		
		
		for(int i=0;i<nodes;i++){
			// Final sweep catches a cycle product between 0 and 1 that neither pass returned on.
			if(adjm[i][i] > 0 && adjm[i][i] < 1) {
				markPath(i, pred);
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * returns the classes
	 * @return the classes
	 */
	public ArrayList<Class> getClasses() {
		return classes;
	}
	
	/**
	 * returns the associations
	 * @return the associations
	 */
	public ArrayList<Association> getAssociations() {
		return associations;
	}
}
