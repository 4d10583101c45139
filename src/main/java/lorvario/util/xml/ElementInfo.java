/*
 * Holds one element's namespace URI, names, collected text and attributes as public fields; the
 * setters and clear let one instance be filled again for each element.
 */
package lorvario.util.xml;

import org.xml.sax.Attributes;

/**
 * One open element of a SaxHandler. content is set at the end tag; attrs is null when the
 * element has no attributes.
 */
public class ElementInfo {

    public String uri;

    public String localName;

    public String qName;

    public String content;

    public Attributes attrs;

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setqName(String qName) {
        this.qName = qName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAttrs(Attributes attrs) {
        this.attrs = attrs;
    }

    /**
     * Drops every reference, so a pooled instance keeps no document data.
     */
    public void clear() {
        // The chained assignment nulls all four strings; attrs follows on its own line because
        // Attributes is another type.
        uri = localName = qName = content = null;
        attrs = null;
    }
}
