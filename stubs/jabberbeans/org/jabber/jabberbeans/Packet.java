// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import org.jabber.jabberbeans.util.XML;
import org.w3c.dom.Element;

/**
 * A stanza sent or received on a connection: an InfoQuery, a Message or a Presence.
 * Its toString() is its XML.
 */
public abstract class Packet {

    Element _element=null;

    Packet(Element element) {
        _element=element;
    }

    public String getIdentifier() {
        return(attribute("id"));
    }

    String attribute(String name) {
        return(XML.attribute(_element,name));
    }

    public String toString() {
        return(XML.write(_element));
    }
}
