// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import java.util.Vector;

import org.jabber.jabberbeans.Extension.Extension;
import org.w3c.dom.Element;

/**
 * Builds an InfoQuery (iq) packet from its type, address and extensions.
 */
public class InfoQueryBuilder extends PacketBuilder {

    private static int _lastIdentifier=0;
    private Vector _extensions=new Vector();

    public void addExtension(Extension extension) {
        _extensions.add(extension);
    }

    public Packet build() throws InstantiationException {
        return(new InfoQuery(this));
    }

    Element element(String name) {
        Element element=super.element(name);
        // The protocol needs an id on every iq; one is made where none was set.
        if (!element.hasAttribute("id")) {
            synchronized (InfoQueryBuilder.class) {
                element.setAttribute("id","iq"+(++_lastIdentifier));
            }
        }
        for (Object extension : _extensions) {
            element.appendChild(element.getOwnerDocument().importNode(((Extension)extension).getElement(),true));
        }
        return(element);
    }
}
