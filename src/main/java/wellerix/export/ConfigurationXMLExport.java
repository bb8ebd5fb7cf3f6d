/*
 * Writes one configuration as an XML document. The root element holds the view's scale and
 * translation, followed by one element per instance with its id, name, class name and position,
 * and then one element per link that lists its ends by instance id. Instances are written before
 * links so a reader can resolve the link ends as it goes. Any exception is printed and reported as
 * false.
 */
package wellerix.export;

import wellerix.data.Configuration;
import wellerix.data.Instance;
import wellerix.data.Link;
import wellerix.env.Environment;
import wellerix.gui.view.InstanceView;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

public class ConfigurationXMLExport extends XMLExport {

    protected Configuration configuration;
    
    public ConfigurationXMLExport(Configuration c) {
        configuration = c;
    }

    @Override
    public boolean saveToDisk(String path) {
        return save(path, false);
    }
    
    /**
     * With isTmp false, a configuration keeps the path it already has; with isTmp true, the file
     * name is always derived again from the path argument.
     */
    public boolean save(String path, boolean isTmp) {
        try{
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        doc = builder.newDocument();
        doc.setXmlStandalone(true);

        Node main = doc.createElement("configuration");

        if(!isTmp && configuration.getPath() != null)
            path = configuration.getPath();
        else {
            // Example: path "dir/shop.cld" and name "test" give "dir/shop.test.clc". replace
            // changes every occurrence, and a path without ".cld" is kept unchanged. The result is
            // stored on the configuration, where DomainXMLExport reads it back.
            path = path.replace("."+Environment.DOMAIN_ENDING, "."+configuration.getName() + "." + Environment.CONFIGURATION_ENDING);
            configuration.setPath(path);
        }

        if(configuration.getView() != null) {
            AffineTransform trafo = configuration.getView().getDiagram().getTransform();
            addAttribute(main, "scale", "" + trafo.getScaleX());
            addAttribute(main, "transx", "" + trafo.getTranslateX());
            addAttribute(main, "transy", "" + trafo.getTranslateY());
        }
        
        doc.appendChild(main);
        
        ArrayList<Instance> instances = configuration.getInstances();
        for (Instance i : instances) {
            Node cur = doc.createElement("instance");
            main.appendChild(cur);
            
            addAttribute(cur, "id", "" + i.getId());
            addAttribute(cur, "name", i.getName());
            addAttribute(cur, "instanceOf", i.getType().getName());
            
            InstanceView view = i.getView();
            if(view != null) {
                // The center coordinates are cast to int, dropping any fraction; the radius is
                // written as it is.
                addAttribute(cur, "x", "" + (int)view.getCenter().getX());
                addAttribute(cur, "y", "" + (int)view.getCenter().getY());
                addAttribute(cur, "radius", "" + view.getRadius());
            }
        }
        
        ArrayList<Link> links = configuration.getLinks();
        for(Link l : links) {
            
            Node cur = doc.createElement("link");
            
            if(l.getDescription() != null)
                addAttribute(cur, "description", "" + l.getDescription());

            main.appendChild(cur);
            
            for(Instance i : l.getInstances()) {
                Node end = doc.createElement("linkend");
                // Ends refer to instances only by id, in the order the link returns them.
                addAttribute(end, "instance", "" + i.getId());
                cur.appendChild(end);
            }
        }
        
        toDisk(path);
        
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }

}
