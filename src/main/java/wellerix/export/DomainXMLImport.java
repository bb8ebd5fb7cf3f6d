/*
 * Loads a domain file with a SAX filter that records the active diagram name and loads the
 * referenced specification. It then loads each listed configuration against that specification,
 * with all paths taken relative to the domain file's folder. After parsing, the configuration id
 * counter is set to the highest loaded id, and the loaded parts are handed to a new Domain, which
 * getDomain returns. loadFromDisk reports any failure as false.
 */
package wellerix.export;

import wellerix.Domain;
import wellerix.data.Configuration;
import wellerix.data.DataObject;
import wellerix.data.Specification;

import java.io.File;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *
 * This class reads a domain file and loads its Specification
 * and Configurations using their respective XML imports.
 */
public class DomainXMLImport {

    protected ArrayList<Configuration> configurations;
    protected Specification specification;
    protected String dir;
    protected String active;
    
    protected Domain domain;

    public ArrayList<Configuration> getConfigurations() {
        return configurations;
    }

    public Specification getSpecification() {
        return specification;
    }

    public String getActive() {
        return active;
    }
    
    public Domain getDomain() {
        return domain;
    }
    
    public boolean loadFromDisk(String path) {
        try {
            XMLReader reader = XMLReaderFactory.createXMLReader();

            reader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // Example: "/d/shop.cld" gives dir "/d", so a reference "./shop.cls" is read from
            // "/d/./shop.cls".
            dir = new File(path).getParent();
            if (dir == null) {
                dir = "";
            }
            active = null;
            // Built before parsing: its init() resets the id counters, which the imports then set.
            domain = new Domain();
            DiagramSaxParser sax = new DiagramSaxParser();
            sax.setParent(reader);
            sax.parse(path);
            
            setIds();
            
            domain.newDomain(false);
            domain.setPath(path);
            domain.setConfigurations(getConfigurations());
            domain.setSpecification(getSpecification());
            
            
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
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
            // active is optional and stays null when the attribute is missing.
            if (localName.equals("domain") && atts.getIndex("active") != -1) {
                active = atts.getValue("active");
            }

            // The specification element must come before the configurations, because each
            // configuration import is built with the specification read so far.
            if (localName.equals("specification")) {
                SpecificationXMLImport sxi = new SpecificationXMLImport();
                specification = 
                        sxi.loadFromDisk(dir + File.separator + atts.getValue("path"));
            } else if (localName.equals("configurations")) {
                // Any configuration element placed before this one would find the list still null.
                configurations = new ArrayList();
            } else if (localName.equals("configuration")) {
                ConfigurationXMLImport cxi = new ConfigurationXMLImport(specification);
                Configuration c =
                        cxi.loadFromDisk(dir + File.separator + atts.getValue("path"));
                // A configuration that fails to load is skipped rather than failing the domain,
                // and the name from the domain file replaces the loaded one.
                if (c != null) {
                    c.setName(atts.getValue("name"));
                    configurations.add(c);
                }
            }

            super.startElement(namespaceURI, localName.toLowerCase(),
                    qualifiedName.toLowerCase(), atts);
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException {
            super.endElement(namespaceURI, localName.toLowerCase(),
                    qualifiedName.toLowerCase());
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
        }
    }

    /**
     * after loading, the id counter is set to the highest loaded id
     */
    protected void setIds() {
        int max = Integer.MIN_VALUE;
        // The list exists only if the file has a configurations element, and an empty list leaves
        // max at Integer.MIN_VALUE. The Instance and Link counters are not set here, since each
        // ConfigurationXMLImport already set them from its own ids.
        for(Configuration c : configurations) {
            max = Math.max(max, c.getId());
        }
        DataObject.setId(Configuration.class, max);
    }
}
