package wellerix.export;

import wellerix.MainFrame;
import wellerix.data.Association;
import wellerix.data.AssociationAttribute;
import wellerix.data.AssociationEnd;
import wellerix.data.Specification;
import wellerix.env.Environment;

import java.util.HashMap;

import net.sf.javailp.Constraint;
import net.sf.javailp.Linear;
import net.sf.javailp.OptType;
import net.sf.javailp.Problem;
import net.sf.javailp.Result;
import net.sf.javailp.Solver;
import net.sf.javailp.SolverFactory;
import net.sf.javailp.SolverFactoryLpSolve;
import net.sf.javailp.VarType;

/**
 * Translates a specification to an integer linear program
 * Basically it compiles all constraints into inequalities and
 * the object weights to the objective function. This problem
 * can than be dealt with from external ILP solvers.
 *
 */
public class SpecificationILPExport {

	protected Specification specification;
	protected Problem problem;
    protected Result intermediate, finalres;
    protected HashMap<Constraint, String> added;
    // optional table with entries for the minimum number of objects per class
    protected HashMap<wellerix.data.Class, Integer> minObjects;

    public SpecificationILPExport(Specification d){
        this(d, null);
    }

    public SpecificationILPExport(Specification d, HashMap<wellerix.data.Class, Integer> min){
    	specification = d;
    	intermediate = null;
    	// Each class becomes one integer variable named via getName, so its lower bound is the
    	// larger of the class minimum and the table entry.
    	finalres = null;
    	this.minObjects = min;
    	problem = new Problem();
    }

    /*
     * Transform the whole specification into an ILP
     */
    public Problem export(){
        problem = new Problem();
        for(wellerix.data.Class c : specification.getClasses()){
            transformClass(c);
        }
        for(Association a : specification.getAssociations()){
            transformAssociation(a);
        }
        return problem;
    }

    /*
     * Transform a class into the ILP problem. This is
     * done by taking care of the upper and lower bounds of
     * the objects, that are to be set in the class
     */
    protected void transformClass(wellerix.data.Class c){
        if(minObjects != null || c.getMinObj() > 0){
            Linear l = new Linear();
            l.add(1, getName(c));
            if(minObjects != null)
                problem.add(l, ">=", Math.max(c.getMinObj(), minObjects.get(c)));
            else
                problem.add(l, ">=", c.getMinObj());
        }

        // A maximum of CARDINALITY_STAR means unbounded, so no upper constraint is added.
        if(c.getMaxObj() != Environment.CARDINALITY_STAR){
            Linear l = new Linear();
            l.add(1, getName(c));
            problem.add(l, "<=", c.getMaxObj());
        }
    }

    /**
     * Due to the complicated nature of the inequalities, sometime there
     * are more constraints, that need to be inserted into the final
     * equations. This methods searches the conditional inequalities.
     */
    protected void addConditionalInequalities(){
        // The problem is rebuilt from scratch, so conditional constraints from earlier rounds are
        // dropped and only those implied by the current intermediate result are added back.
        added = new HashMap<Constraint, String>();
        // export() replaces the problem, which loses the objective; the optimisation direction is
        // saved first and restored afterwards.
        OptType save = problem.getOptType();
        export();
        setObjective(save);
        // Clearing intermediate makes later exports treat every class as empty until the next
        // solve sets it again.
        intermediate = null;

    }//addConditionalInequalities()

    /*
     * Try to solve with lp_solve.
     * First try to solve the equations without condidional inequalities.
     * Than add the inequalities, that fulfill their conditions only if
     * the variables are > 0. Do it several times in case that
     * an inequality together with the other variables brings
     * more variables to another value, that was not expected:
     */
    public Result solve(){
        SolverFactory factory = new SolverFactoryLpSolve();
        factory.setParameter(Solver.VERBOSE, 0);
        factory.setParameter(Solver.TIMEOUT, 100); // set timeout to 100 seconds

        finalres = null;
        try{
            int cc;
            // The loop stops once a rebuild yields the same number of constraints as the problem
            // that was just solved, i.e. no new conditional inequality appeared.
            do{
                cc = problem.getConstraintsCount();
                // A fresh solver is created each round because one solver instance is used for one
                // problem only.
                Solver solver = factory.get(); // you should use this solver only once for one problem
                finalres = intermediate = solver.solve(problem);
                addConditionalInequalities();
            }while(cc != problem.getConstraintsCount());
        }catch(Exception e){
            // Any exception, including a failed solve, is reported as a missing solver, and the
            // method returns whatever the last round produced, possibly null.
            MainFrame.getInstance().getTextOutput().setText(MainFrame.getInstance().getTextOutput().getText() + "\n"+ "No ILP-Solver found!");
        }
        return finalres;
    }//solve()

    /*
     * Add all inequalities that result from an association.
     * The kind of the association (non unique, unique, all same)
     * will result in different types of inequalities.
     */
    protected Linear transformAssociation(Association assoc){
        Linear linear = new Linear();

        AssociationAttribute tl = assoc.getTypeLeft();
        AssociationAttribute tr = assoc.getTypeRight();
        AssociationEnd l = assoc.getLeft(), r = assoc.getRight();
        // The attribute pair selects the inequalities; mixed pairs call the helper with the ends
        // ordered as its parameter names expect.
        if(tl == tr){
            if(tl == AssociationAttribute.UNIQUE)
                addUniqueUnique(l, r);
            else if(tl == AssociationAttribute.NON_UNIQUE)
                addNonUniqueNonUnique(l, r);
            else if(tl == AssociationAttribute.ALL_SAME)
                addAllSameAllSame(l, r);
        }else if(tl == AssociationAttribute.UNIQUE){
            if(tr == AssociationAttribute.NON_UNIQUE)
                addNonUniqueUnique(r, l);
            else if(tr == AssociationAttribute.ALL_SAME)
                addAllSameUnique(r, l);
        }else if(assoc.getTypeLeft() == AssociationAttribute.NON_UNIQUE){
            if(tr == AssociationAttribute.UNIQUE)
                addNonUniqueUnique(l, r);
            else if(tr == AssociationAttribute.ALL_SAME)
                addAllSameNonUnique(r, l);
        }else if(assoc.getTypeLeft() == AssociationAttribute.ALL_SAME){
            if(tr == AssociationAttribute.UNIQUE)
                addAllSameUnique(l, r);
            else if(tr == AssociationAttribute.NON_UNIQUE)
                addAllSameNonUnique(l, r);
        }
        return linear;
    }

    public void printProblem(){
        String text = "";
        for(Constraint c : problem.getConstraints()){
            // added is only set once solve has run at least one round, so calling this before
            // solve throws a NullPointerException.
            if(added.containsKey(c))
                text += added.get(c);
            text += c + "\n";
        }
        MainFrame.getInstance().getTextOutput().setText(text);
    }

    protected String getName(AssociationEnd ae){
    	return getName(ae.assclass);
    }

    protected String getName(wellerix.data.Class c){
    	return makeVar(c.getName());
    }


    public int getResultVal(wellerix.data.Class c){
        return finalres.get(getName(c)).intValue();
    }

    /**
     * Class names are wrapped in bars so a name with spaces or operators stays one variable name,
     * e.g. "A B" becomes "|A B|".
     */
    public static String makeVar(String name){
        return "|"+name+"|";
    }

    protected int getIntermediateObjects(AssociationEnd u){
    	// Before the first solve every end counts as having zero objects, so no conditional
    	// inequality is emitted.
    	int ret = 0;
    	if(intermediate != null)
    		ret = intermediate.get(getName(u)).intValue();
    	return ret;
    }

    /*
     * Transform this associationend (of a non-unique) into the
     * ILP formulation.
     */
    protected void addNonUnique(AssociationEnd u, AssociationEnd v){
        if(v.getMax() != Environment.CARDINALITY_STAR){
            Linear l = new Linear();

            l.add(u.getMin(), getName(v));
            l.add(-v.getMax(), getName(u));
            problem.add(l, "<=", 0);
        }
    }

    protected String getConditionalString(AssociationEnd u, int card){
        return getName(u) + " > " + card + "   -->   ";
    }

    /*
     * Transform this associationend (of a unique) into its ILP
     * equivalent formulation
     */
    protected void addUnique(AssociationEnd u, AssociationEnd v){
        // Only a class that had objects in the last solution forces v up to its minimum; the
        // constraint is recorded in added with its condition text for printProblem.
        if(getIntermediateObjects(u) > 0){
            Linear l = new Linear();
            l.add(1, getName(v));
            Constraint c = new Constraint(l, ">=", v.getMin());
            problem.add(c);
            added.put(c, getConditionalString(u, 0));
        }
    }

    protected void addNonUniqueNonUnique(AssociationEnd u, AssociationEnd v){
        addNonUnique(u, v);
        addNonUnique(v, u);
    }

    protected void addUniqueUnique(AssociationEnd u, AssociationEnd v){
        addNonUniqueNonUnique(u, v);
        addUnique(u, v);
        addUnique(v, u);
    }

    protected void addNonUniqueUnique(AssociationEnd u, AssociationEnd v){
        addNonUnique(v, u);
        addUnique(u, v);
        if(u.getMin() > 0){
            if(v.getMax() != Environment.CARDINALITY_STAR){
                Linear l = new Linear();
                l.add(1, getName(v));
                l.add(-v.getMax(), getName(u));
                problem.add(l, "<=", 0);
            }
        }
    }

    protected void addAllSameAllSame(AssociationEnd u, AssociationEnd v){
        // Bounds are only linked when the two ranges overlap; otherwise nothing is added.
        if(u.getMin() <= v.getMax() && v.getMin() <= u.getMax()){
            // A positive minimum on u forces #v <= #u; with both minima positive the counts must
            // be equal.
            if(u.getMin() > 0){
                Linear l = new Linear();
                l.add(1, getName(v));
                l.add(-1, getName(u));
                problem.add(l, "<=", 0);
            }
            if(v.getMin() > 0){
                Linear l = new Linear();
                l.add(1, getName(u));
                l.add(-1, getName(v));
                problem.add(l, "<=", 0);
            }
        }
    }

    protected void addAllSameUnique(AssociationEnd u, AssociationEnd v){
        Linear l = new Linear();
        l.add(v.getMin(), getName(u));
        l.add(-1, getName(v));
        problem.add(l, "<=", 0);

        if(u.getMin() > 0 && v.getMax() != Environment.CARDINALITY_STAR){
            l = new Linear();
            l.add(1, getName(v));
            l.add(-v.getMax(), getName(u));
            problem.add(l, "<=", 0);
        }
    }

    protected void addAllSameNonUnique(AssociationEnd u, AssociationEnd v){

        if(u.getMax() > 0){
            Linear l = new Linear();
            // Integer ceiling of v.min / u.max; e.g. v.min 5, u.max 2 gives (5+2-1)/2 = 3.
            l.add((v.getMin()+u.getMax()-1)/u.getMax(), getName(u));
            l.add(-1, getName(v));
            problem.add(l, "<=", 0);
        }


        if(u.getMin() > 0 && v.getMax() != Environment.CARDINALITY_STAR){
            Linear l = new Linear();
            l.add(1, getName(v));
            // Integer division rounds down; e.g. v.max 7, u.min 2 gives coefficient 3.
            l.add(-(v.getMax()/u.getMin()), getName(u));
            problem.add(l, "<=", 0);
        }
    }

    protected void setVarTypes(){
    	for(Object o : problem.getVariables()){
    		problem.setVarType(o, VarType.INT);
    	}
    }

    public void setObjective(OptType type){
        // Variable types can only be set once the constraints have created the variables, so this
        // runs after export.
        setVarTypes();
        Linear linear = new Linear();
        
        for(wellerix.data.Class c : specification.getClasses()){
            Linear children = new Linear();
            Linear children2 = new Linear();
            for(AssociationEnd cae : c.getEnds()){
                AssociationEnd ae = cae.getOther();
                // Only unique-unique ends whose partner side has a fixed multiplicity and whose
                // own side does not are counted towards the partner limits.
                if(ae.type == AssociationAttribute.UNIQUE && cae.type == AssociationAttribute.UNIQUE &&
                        ae.getMin() == ae.getMax() && cae.getMin() != cae.getMax()){
                    children.add(ae.getMax(), makeVar(cae.assclass.getName()));
                    children2.add(ae.getMax(), makeVar(cae.assclass.getName()));
                }
            }
            // The partner bounds only apply when at least two ends qualify.
            if(children.size() > 1){
                if(c.getMinPartner() != 0){
                    // Two separate Linear objects are used because the lower and upper bounds add
                    // different terms to the same sum.
                    children.add(-c.getMinPartner(), makeVar(c.getName()));
                    problem.add(children, ">=", 0);
                }
                if(c.getMaxPartner() != Environment.CARDINALITY_STAR){
                    children2.add(-c.getMaxPartner(), makeVar(c.getName()));
                    problem.add(children2, "<=", 0);
                }
            }
            // Class weights sum into the objective, so a weight of zero leaves that class out of
            // it.
            linear.add(c.getWeight(), makeVar(c.getName()));
        }
        problem.setObjective(linear, type);
    }

}
