package wellerix.export;

import java.io.File;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Abstract class, that implements some auxiliary functions
 * for any kind of XML Export.
 *
 */
public abstract class XMLExport {
    protected Document doc;

    /**
     * save the data to disk.
     * @param path target file
     * @return true, if successful.
     */
    public abstract boolean saveToDisk(String path);

    /**
     * Adds an attribute (name->value) to the node n
     * @param n the node
     * @param name attribute name
     * @param val attribute value
     */
    protected void addAttribute(Node n, String name, String val){
        Attr attr = doc.createAttribute(name);
        attr.setNodeValue(val);
        n.getAttributes().setNamedItem(attr);
    }

    /*
     * Warning: this method may throw exceptions
     */
    protected void toDisk(String path) throws Exception{
        TransformerFactory tranFact = TransformerFactory.newInstance();
        Transformer transfor = tranFact.newTransformer();
        // Output is indented by two spaces per level.
        transfor.setOutputProperty("indent", "yes");
        transfor.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2");
        DOMSource src = new DOMSource(doc);
        StreamResult dest = new StreamResult(new File(path));
        transfor.transform(src, dest);
    }

}
