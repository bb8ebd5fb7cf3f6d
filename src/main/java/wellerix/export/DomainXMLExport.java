/*
 * Saves a domain as a domain file plus one specification file and one file per configuration. The
 * domain file holds the active diagram name and relative paths to the other files. The
 * specification is written first, and any failure there aborts the whole save. With isTmp true the
 * call writes a snapshot: the existing paths are kept and recorded in tmppath attributes, and the
 * domain's own path stays unchanged.
 */
package wellerix.export;

import wellerix.Domain;
import wellerix.MainFrame;
import wellerix.data.Configuration;
import wellerix.env.Environment;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 *
 * This class exports a domain.
 * The Specification and Configurations are
 * written using their own XMLExports.
 */
public class DomainXMLExport extends XMLExport {

    protected Domain domain;
    /**
     * Nothing changes or reads it.
     */
    protected static String WellerixSeperator = "\\";
    
    public DomainXMLExport(Domain d) {
        domain = d;
    }

    @Override
    public boolean saveToDisk(String path) {
        return saveToDisk(path, false);
    }

    /**
     *
     * The path supplied can be different from the path of the domain.
     */
    public boolean saveToDisk(String path, boolean isTmp) {
        
        String oldPath = domain.getPath();
        try{    
            // Clearing the stored paths makes the specification and each configuration export
            // derive new file names from the new path, as ConfigurationXMLExport does when its
            // path is null.
            if(!isTmp) {
                domain.setPath(null);
                domain.getSpecification().setPath(null);
                for(Configuration c : domain.getConfigurations())
                    c.setPath(null);
            }

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.newDocument();
            doc.setXmlStandalone(true);
        
            SpecificationXMLExport sxe =
                    new SpecificationXMLExport(domain.getSpecification());

            // Example: "dir/shop.cld" gives "dir/shop.cls".
            String spath = path.replace("."+Environment.DOMAIN_ENDING, "."+Environment.SPECIFICATION_ENDING);

            if(!sxe.save(spath, isTmp))
                throw new Exception("Error while saving specification");
            
            Node main = doc.createElement("domain");
            if(MainFrame.getInstance().getDiagramPanel() != null) {
                addAttribute(main, "active", MainFrame.getInstance().getDiagramPanel().getDiagram().getName());
                if(isTmp)
                    addAttribute(main, "tmppath", domain.getPath());
            }
                
            Node cur = doc.createElement("specification");
            if(isTmp)
                addAttribute(cur, "tmppath", domain.getSpecification().getPath());
            // Only the file name is stored, behind "./", so the references resolve against the
            // folder of the domain file, and all files can be moved together.
            addAttribute(cur, "path", "." + File.separator + new File(domain.getSpecification().getPath()).getName());
            main.appendChild(cur);

            Node configs = doc.createElement("configurations");
            for(Configuration c : domain.getConfigurations()) {
                cur = doc.createElement("configuration");
                addAttribute(cur, "name", c.getName());
                if(isTmp)
                    addAttribute(cur, "tmppath", c.getPath());
                

                ConfigurationXMLExport cxe = new ConfigurationXMLExport(c);
                // Passing the domain path lets the configuration derive its own file name from it,
                // for example "dir/shop.test.clc" for configuration "test".
                cxe.save(path, isTmp);

                addAttribute(cur, "path", "." + File.separator + new File(c.getPath()).getName());
                configs.appendChild(cur);
                
            }

            main.appendChild(configs);

            doc.appendChild(main);
        
            toDisk(path);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed save keeps the domain at its old file; the other paths follow from it.
            if(!isTmp)
                domain.setPath(oldPath);
            return false;
        }
        
        // set path only if save was successfull, and not for a history snapshot
        if(!isTmp)
            domain.setPath(path);
            
       return true;
    }

}
