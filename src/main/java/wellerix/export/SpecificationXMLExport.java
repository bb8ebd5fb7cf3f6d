/*
 * Writes a specification as an XML document whose root "specification" element carries the
 * diagram's scale and translation when a view exists, followed by one element per class, then one
 * per association with nested end elements, then one per constraint with nested left-hand and
 * right-hand part elements. save builds a fresh DOM document in the inherited doc field, fills it
 * in that order and passes it to the inherited toDisk to write the file. Ends and constraint parts
 * refer to classes and associations by numeric id, so a reader can resolve them against elements
 * that appear earlier in the same file.
 */
package wellerix.export;

import wellerix.data.Association;
import wellerix.data.AssociationEnd;
import wellerix.data.Constraint;
import wellerix.data.Specification;
import wellerix.gui.view.ClassView;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * Exports a specification to XML-Format
 *
 */
public class SpecificationXMLExport extends XMLExport{

    /**
     * Read during save, which also records the target path on it.
     */
    protected Specification specification;

    /**
     * Construct the export object for a specification
     * @param s the specification to export
     */
    public SpecificationXMLExport(Specification s){
        specification = s;
    }


    /*
     * (non-Javadoc)
     * @see wellerix.export.XMLExport#saveToDisk(java.lang.String)
     */
    @Override
    public boolean saveToDisk(String path){
        // Delegates with isTmp set to false; save never reads that flag, so the output is the same
        // either way.
        return save(path, false);
    }

    /**
     * save a specification; the path is stored as the specification path
     * @param path target file
     * @param isTmp unused
     * @return true, if successful.
     */
    public boolean save(String path, boolean isTmp){
        try{
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder= factory.newDocumentBuilder();

            // Each call replaces any earlier document, and addAttribute creates its attributes
            // through doc, so attributes may only be added after this assignment.
            doc = builder.newDocument();
            doc.setXmlStandalone(true);

            Node main = doc.createElement("specification");
            // The path is recorded on the specification before anything is written, so it stays
            // set even when writing later fails and false is returned.
            specification.setPath(path);

            // Without a view the root element gets no scale, transx or transy attributes at all.
            if(specification.getView() != null){
                AffineTransform trafo = specification.getView().getDiagram().getTransform();
                addAttribute(main, "scale", ""+trafo.getScaleX());
                addAttribute(main, "transx", ""+trafo.getTranslateX());
                addAttribute(main, "transy", ""+trafo.getTranslateY());
            }

            doc.appendChild(main);

            ArrayList<wellerix.data.Class> classes = specification.getClasses();

            // add all classes
            for(wellerix.data.Class c: classes){
                Node cur = doc.createElement("class");
                ClassView view = c.getView();

                main.appendChild(cur);

                addAttribute(cur, "id", ""+c.getId());
                addAttribute(cur, "name", c.getName());
                addAttribute(cur, "minobj", ""+c.getMinObj());
                addAttribute(cur, "weight", ""+c.getWeight());
                addAttribute(cur, "maxobj" , ""+c.getMaxObj());
                addAttribute(cur, "minpartner", ""+c.getMinPartner());
                addAttribute(cur, "maxpartner", ""+c.getMaxPartner());

                // A class without a view gets an empty Rectangle, so its x, y, width and height
                // are all written as 0.
                Rectangle r;
                if(view != null)
                    r = view.getBounds();
                else
                    r = new Rectangle();

                addAttribute(cur, "x", ""+r.x);
                addAttribute(cur, "y", ""+r.y);
                addAttribute(cur, "width", ""+r.width);
                addAttribute(cur, "height", ""+r.height);
            }// all classes added
            
            // add all associations
            ArrayList<Association> assocs = specification.getAssociations();
            for(Association a: assocs){
                Node cur = doc.createElement("association");
                // The "" + prefix turns a null name into the text "null" instead of failing.
                addAttribute(cur, "name", ""+a.getName());
                addAttribute(cur, "id", ""+a.getId());
                main.appendChild(cur);
                for(AssociationEnd e: a.getEnds()){
                    Node end = doc.createElement("associationend");
                    // The end names its class only by id, so that id must match the id written on
                    // a class element for the end to be resolved again.
                    addAttribute(end, "assclass", ""+e.assclass.getId());
                    // The attribute type is written through its string form.
                    addAttribute(end, "type", ""+e.type);
                    addAttribute(end, "min", ""+e.getMin());
                    addAttribute(end, "max", ""+e.getMax());
                    cur.appendChild(end);
                }
            } // added all associations
            
            // add all constraints
            for(Constraint c: specification.getConstraints()){
                Node cur = doc.createElement("constraint");
                addAttribute(cur, "id", ""+c.getId());
                addAttribute(cur, "name", c.getName());
                addAttribute(cur, "isactive", ""+c.isActive());
                main.appendChild(cur);

                for(Constraint.ConstraintPart cp: c.getLhs()){
                    Node part = doc.createElement("constraintpartlhs");
                    // Each part stores its association by id together with the inv flag; lhs parts
                    // of a constraint are all written before its rhs parts.
                    addAttribute(part, "association", ""+cp.association.getId());
                    addAttribute(part, "inv", ""+cp.inv);
                    cur.appendChild(part);
                }

                for(Constraint.ConstraintPart cp: c.getRhs()){
                    Node part = doc.createElement("constraintpartrhs");
                    addAttribute(part, "association", ""+cp.association.getId());
                    addAttribute(part, "inv", ""+cp.inv);
                    cur.appendChild(part);
                }
            }// added all constraints (1. lhs, 2. rhs)
            // Any exception from building the document or from toDisk ends up in the catch below,
            // which prints the stack trace and reports failure by returning false.
            toDisk(path);
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
