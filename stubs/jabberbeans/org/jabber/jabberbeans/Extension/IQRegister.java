// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans.Extension;

import java.util.Vector;
import java.util.Enumeration;

import org.jabber.jabberbeans.util.XML;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A received jabber:iq:register query: its field names and their values.
 */
public class IQRegister extends Extension {

    public IQRegister(Element element) {
        super(element);
    }

    public Enumeration getNames() {
        Vector names=new Vector();
        for (Node n=getElement().getFirstChild(); n != null; n=n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                names.add(n.getNodeName());
            }
        }
        return(names.elements());
    }

    public String getValue(String name) {
        return(XML.text(getElement(),name));
    }
}
