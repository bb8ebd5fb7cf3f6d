package wellerix.gui.view;

import wellerix.MainFrame;
import wellerix.data.Association;
import wellerix.data.Configuration;
import wellerix.data.Specification;
import wellerix.gui.diagram.SpecificationDiagram;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

public class SpecificationView extends ViewObject
{
    protected SpecificationDiagram diagram; //Current VisualComponent
    protected ArrayList<ClassView> classes; //Class-Views
    protected ArrayList<AssociationView> assocs; //Association-Views
    protected Specification specification; //Specification Object

    public SpecificationView(Specification s) //Constructor
    {
        specification = s;
        diagram = new SpecificationDiagram(this);
        classes = new ArrayList<ClassView>();
        assocs = new ArrayList<AssociationView>();
        // A new view clears the specification's path.
        specification.setPath(null);
    }

    public SpecificationDiagram getDiagram() //Get Current VisualComponent
    {
        return diagram;
    }

    public ArrayList<ClassView> getClasses() //Get Class-Views
    {
        return classes;
    }

    public ArrayList<AssociationView> getAssociations() //Get Association-Views
    {
        return assocs;
    }

    public void delete(ClassView cv) //Delete Class-View
    {
        // The specification returns the associations attached to the class, and their views are
        // removed too so that no line points to a deleted class.
        ArrayList<Association> atodel = specification.delete(cv.getClassObject()); //Get Associations that have to be deleted
        for(Association a : atodel)
            assocs.remove(a.getView()); //Delete corresponding Views

        classes.remove(cv);
        for(Configuration c : MainFrame.getInstance().getDomain().getConfigurations()) //Delete the instances of the class
            for(InstanceView iv : new ArrayList<InstanceView>(c.getView().getInstances()))
                if(iv.getInstance().getType() == cv.getClassObject())
                    c.getView().delete(iv);
        diagram.applyChanges(); //Apply Changes
    }

    public void delete(AssociationView av) //Delete Association-View
    {
        specification.delete(av.getAssociationObject()); 
        assocs.remove(av);
        diagram.applyChanges(); //Apply Changes
    }

    @Override
    public void draw(Graphics2D g) //Draw all Views on VisualComponent
    {
        // Hovered views are collected and drawn after the others so that they appear on top.
        ArrayList<ViewObject> todraw = new ArrayList<ViewObject>(); //Views that are marked by MouseOver, drawn last
        g.setStroke(new BasicStroke(1.0f)); 

        for(AssociationView av : assocs)
            if(av.isOver())
                todraw.add(av);
            else av.draw(g);

        for(ViewObject vo : todraw) //Draw marked objects after other
            vo.draw(g);

        todraw = new ArrayList<ViewObject>();
        // Classes are drawn after all associations, so class shapes cover the line ends.
        for(ClassView cv : classes)
            if(cv.isOver())
                todraw.add(cv);
            else cv.draw(g);

        for(ViewObject vo : todraw) //Draw marked objects after other
            vo.draw(g);
    }

    public void applyChanges() //Apply Changes to Specification Object
    {
        specification.applyChanges();
    }

    /**
     * A null class adds nothing and returns null. Otherwise the class and its view are linked to
     * each other before the view is listed.
     */
    public ClassView addNewClassView(wellerix.data.Class c) //Add new Class-View
    {
        ClassView cv = null;
        
        if(c != null)
        {
            cv = new ClassView(this, c);
            c.setView(cv);
            classes.add(cv);
        }
        return cv;
    }

    /**
     * A null association adds nothing and returns null, the same as for classes.
     */
    public AssociationView addNewAssociationView(Association a) //Add new Association-View
    {
        AssociationView av = null;
        
        if(a != null)
        {
            av = new AssociationView(this, a);
            a.setView(av);
            assocs.add(av);
        }
        return av;
    }

    public Specification getSpecification() //Get Specification Object
    {
        return specification;
    }

    @Override
    public Rectangle getPrintBounds() //No print bounds
    {
        // Callers must handle null, because this view gives no print bounds.
        return null;
    }

}
