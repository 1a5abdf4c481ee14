// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans.Extension;

import org.jabber.jabberbeans.util.XML;
import org.w3c.dom.Element;

/**
 * The query child of an iq packet. Its toString() is its XML.
 */
public class Extension {

    private Element _element=null;

    public Extension(Element element) {
        _element=element;
    }

    public Element getElement() {
        return(_element);
    }

    public String toString() {
        return(XML.write(_element));
    }
}
