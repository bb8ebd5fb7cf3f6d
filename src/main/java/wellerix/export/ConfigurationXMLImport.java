/*
 * Rebuilds a configuration of a given specification from XML, with a SAX filter whose callbacks
 * create objects in document order. The configuration element creates the configuration and its
 * view, and each instance element adds an instance through that view. A link element collects its
 * ends in shared fields until its closing tag creates the link. After parsing, the id counters are
 * set from the loaded ids and the configuration applies its changes. Any failure, including an
 * unknown class name, makes loadFromDisk return null.
 */
package wellerix.export;

import wellerix.data.Configuration;
import wellerix.data.DataObject;
import wellerix.data.Instance;
import wellerix.data.Link;
import wellerix.data.Specification;
import wellerix.gui.view.ConfigurationView;

import java.awt.Point;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *
 * Class to imports the XML file of a Configuration for  Specification.
 * Only specification classes may be used in the configuration.
 */
public class ConfigurationXMLImport {
    
    protected Configuration configuration;
    protected Specification specification;
    protected ConfigurationView configurationView;
    
    // used to load link
    protected ArrayList<Instance> ends;
    /**
     * ends and description hold the link being read between its start and end tags; each link
     * start resets both, so a link never inherits the previous link's description.
     */
    protected String description;
    
    public ConfigurationXMLImport(Specification s) {
        specification = s;
    }
    
    public Configuration loadFromDisk(String path) {
        // A file without a configuration element leaves this null, so the calls after parsing
        // throw and null is returned.
        configuration = null;
        
        try {
            XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
		// External general and parameter entities are switched off, so the parser does not load
		// them.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DiagramSaxParser sax = new DiagramSaxParser();
		sax.setParent(reader);
		sax.parse(path);
                
                // Runs only after the whole file is parsed, so the counters see every instance and
                // link.
                setIds();
                configuration.applyChanges();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        
        return configuration;
    }
    
    public Configuration getConfiguration() {
        return configuration;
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
	public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts) throws SAXException {
            // Names are matched case-sensitively here; only the names passed on to the parent
            // filter are lower-cased. The configuration element must come first, because the later
            // branches use the configuration and view it creates.
            if(localName.equals("configuration")) {
                configuration = new Configuration(specification);
                configurationView = new ConfigurationView(configuration); 
                configuration.setView(configurationView);
                
                // Only a present scale attribute triggers the transform, and then transx and
                // transy must be present and numeric too, or the parse fails.
                if(atts.getIndex("scale") != -1) {
                    configurationView.getDiagram().setTransformParameter(
                            Double.parseDouble(atts.getValue("scale")),
                            Double.parseDouble(atts.getValue("transx")),
                            Double.parseDouble(atts.getValue("transy")));
                }
            } else if(localName.equals("instance")) {
                wellerix.data.Class c =
                        specification.getClassForName(atts.getValue("instanceOf"));
                // The SAXException ends the parse; loadFromDisk catches it and returns null.
                if(c == null) {
                    throw new SAXException("invalid configuration for specification");
                }
                
                Point p = new Point();
                
                // Without x the instance is placed at (0, 0); with x, y must be present as well.
                if(atts.getIndex("x") != -1) {
                    p = new Point(Integer.parseInt(atts.getValue("x")),
                                  Integer.parseInt(atts.getValue("y")));
                }
                
                Instance i = configurationView.addDropInstance(c, p);
                i.setName(atts.getValue("name"));
                // The id from the file replaces any id the instance had when it was added.
                i.setId(Integer.parseInt(atts.getValue("id")));
                
            } else if(localName.equals("link")) {
                description = null;
                if(atts.getIndex("description") != -1)
                    description = atts.getValue("description");
                
                ends = new ArrayList();
            } else if(localName.equals("linkend")) {
                // Ids resolve only against instances that are already read, which holds for files
                // written by ConfigurationXMLExport.
                ends.add(configuration.getInstanceById(Integer.parseInt(atts.getValue("instance"))));
            }

            super.startElement(namespaceURI, localName.toLowerCase(),
                    qualifiedName.toLowerCase(), atts);

        }

        @Override
	public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException {
            if(localName.equals("link")) {
                // The link is created at the closing tag, once all of its linkend children have
                // been collected.
                Link l = configuration.link(ends);
                if(description != null)
                    l.setDescription(description);
                configurationView.addNewLinkView(l);
            }
            super.endElement(namespaceURI, localName.toLowerCase(),
                    qualifiedName.toLowerCase());
        }

        @Override
	public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
        }
    }
    
    /**
     * after loading, the id counters are set to the highest loaded ids
     */
    protected void setIds() {
        // With no instances, max stays Integer.MIN_VALUE and is passed on as it is; the same holds
        // for links.
        int max = Integer.MIN_VALUE;
        for(Instance i : configuration.getInstances()) {
            max = Math.max(max, i.getId());
        }
        DataObject.setId(Instance.class, max);
        max = Integer.MIN_VALUE;
        for(Link l : configuration.getLinks()) {
            max = Math.max(max, l.getId());
        }
        DataObject.setId(Link.class, max);
    }
}
