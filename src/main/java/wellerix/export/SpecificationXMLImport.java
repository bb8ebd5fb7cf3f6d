/*
 * Rebuilds a specification and its diagram view from the XML layout the exporter writes, using a
 * SAX filter whose callbacks create objects as elements stream past. The "specification" element
 * creates the specification and view that all later handlers use, so it must come first. Class
 * elements add classes with their views; association and associationend elements collect ends in
 * shared fields until the closing association tag joins them; constraint elements set the current
 * constraint that the following part elements extend. After parsing, setIds moves each type's id
 * counter up to the largest id loaded and applyChanges is called; any exception makes loadFromDisk
 * print the trace and return null.
 */
package wellerix.export;

import wellerix.data.Association;
import wellerix.data.AssociationAttribute;
import wellerix.data.AssociationEnd;
import wellerix.data.Constraint;
import wellerix.data.DataObject;
import wellerix.data.Specification;
import wellerix.gui.view.ClassView;
import wellerix.gui.view.ConstraintView;
import wellerix.gui.view.SpecificationView;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * imports an xml specification
 * Warning: It destroys it's data!
 */
public class SpecificationXMLImport {

    protected Specification specification;
    protected SpecificationView specificationView;
    /**
     * Ends of the association element currently open; replaced at each association start tag and
     * consumed at its end tag.
     */
    protected ArrayList<AssociationEnd> ends;
    protected String associationName;
    protected int associationId;
    /**
     * The most recent constraint element; every following constraintpartlhs or constraintpartrhs
     * element is added to it.
     */
    protected Constraint constraint;
    
    public Specification loadFromDisk(String path){
        // Cleared first; only a "specification" element assigns it again.
        specification = null;
        try{
            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            // do not resolve external entities
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            DiagramSaxParser sax = new DiagramSaxParser();
            // The filter sits on top of the reader, so parsing through it routes every SAX event
            // to the callbacks below.
            sax.setParent(reader);
            sax.parse(path);
            // Ids are only all known once the whole file is read, so the counters are adjusted
            // after parsing.
            setIds();
            specification.applyChanges();
        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
        return specification;
    }

    public Specification getSpecification(){
        return specification;
    }

    class DiagramSaxParser extends XMLFilterImpl {
        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts) throws SAXException{
            if(localName.equals("specification")){
                specification = new Specification();
                specificationView = new SpecificationView(specification);
                specification.setView( specificationView );
                // Only scale is checked; when it is present, transx and transy are parsed as well,
                // and a missing one throws and aborts the whole load.
                if(atts.getIndex("scale") != -1)
                    specificationView.getDiagram().
                            setTransformParameter(Double.parseDouble(atts.getValue("scale")),
                                    Double.parseDouble(atts.getValue("transx")),
                                    Double.parseDouble(atts.getValue("transy")));
            }else if(localName.equals("class")){
                wellerix.data.Class c = specification.addNewClass(Integer.parseInt(atts.getValue("id")));
                c.setName(atts.getValue("name"));
                c.setMinObj(Integer.parseInt(atts.getValue("minobj")));
                // These four values are parsed inside a block that swallows errors, so files
                // without them still load, but the first missing value skips the rest: without
                // maxobj, weight is already set while maxobj, minpartner and maxpartner keep the
                // values Class starts with.
                try{
                    c.setWeight(Integer.parseInt(atts.getValue("weight")));
                    c.setMaxObj(Integer.parseInt(atts.getValue("maxobj")));
                    c.setMinPartner(Integer.parseInt(atts.getValue("minpartner")));                    
                    c.setMaxPartner(Integer.parseInt(atts.getValue("maxpartner")));
                }catch(Exception e){
                }
                ClassView view = specificationView.addNewClassView(c);
                view.setLocation(Integer.parseInt(atts.getValue("x")),
                        Integer.parseInt(atts.getValue("y")));

                int w = Integer.parseInt(atts.getValue("width"));
                int h = Integer.parseInt(atts.getValue("height"));

                // if the size is == 0, set it to a reasonable size
                if(w == 0)
                    w = 100;
                if(h == 0)
                    h = 100;

                view.getBounds().setSize(w, h);
                    
            }else if(localName.equals("association")){
                ends = new ArrayList<AssociationEnd>();

                associationName = atts.getValue("name");
                associationId = Integer.parseInt(atts.getValue("id"));
            }else if(localName.equals("associationend")){
                // The class is looked up by id, so the class elements must come before the
                // associations that use them, which is the order the exporter writes.
                ends.add(new AssociationEnd(null,
                        AssociationAttribute.valueOf(atts.getValue("type")),
                        Integer.parseInt(atts.getValue("min")),
                        Integer.parseInt(atts.getValue("max")),
                        specification.getClassById(Integer.parseInt(atts.getValue("assclass")))));
            }else if(localName.equals("constraint")){
                constraint = specification.addNewConstraint();
                constraint.setView(new ConstraintView(constraint));
                constraint.setId(Integer.parseInt(atts.getValue("id")));
                constraint.setName(atts.getValue("name"));
                constraint.setActive(Boolean.parseBoolean(atts.getValue("isactive")));
            }else if(localName.equals("constraintpartlhs")){
                // The association is looked up by id and only exists once its end tag has been
                // handled, so constraint elements must follow the association elements they refer
                // to.
                constraint.addLhsPart(specification.getAssociationById(Integer.parseInt(atts.getValue("association"))), Boolean.parseBoolean(atts.getValue("inv")));
            }else if(localName.equals("constraintpartrhs")){
                constraint.addRhsPart(specification.getAssociationById(Integer.parseInt(atts.getValue("association"))), Boolean.parseBoolean(atts.getValue("inv")));
            }

            // Events are passed on with lowercased names, while the checks above compare the names
            // exactly as they appear in the file.
            super.startElement(namespaceURI, localName.toLowerCase(), qualifiedName.toLowerCase(), atts);
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException{

            if(localName.equals("association")){
                    // The association is built only here, once every associationend inside it has
                    // been collected; the id and name stored at the start tag are applied
                    // afterwards.
                    Association a = specification.associate(ends, false);
                    a.setName(associationName);
                    a.setId(associationId);
                    specificationView.addNewAssociationView(a);
            }
            super.endElement(namespaceURI, localName.toLowerCase(), qualifiedName.toLowerCase());
        }

        @Override
        public void characters(char ch[], int start, int length) throws SAXException{
            super.characters(ch, start, length);
        }
    }

    protected void setIds(){
        // For each type the largest loaded id becomes its counter, e.g. class ids 3, 7 and 5 set
        // the Class counter to 7; if a type has no objects, Integer.MIN_VALUE is passed unchanged.
        int max = Integer.MIN_VALUE;
        for(wellerix.data.Class c: specification.getClasses())
            max = Math.max(max, c.getId());
        
        DataObject.setId(wellerix.data.Class.class, max);

        max = Integer.MIN_VALUE;
        for(Association a: specification.getAssociations())
            max = Math.max(max, a.getId());
        
        DataObject.setId(Association.class, max);

        max = Integer.MIN_VALUE;
        for(Constraint c: specification.getConstraints())
            max = Math.max(max, c.getId());
        DataObject.setId(Constraint.class, max);
    }
}
