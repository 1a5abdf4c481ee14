// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import org.jabber.jabberbeans.util.JID;
import org.jabber.jabberbeans.util.XML;
import org.w3c.dom.Element;

/**
 * The attributes that every packet builder sets.
 */
public abstract class PacketBuilder {

    private String _type=null;
    private String _identifier=null;
    private JID _to=null;
    private JID _from=null;

    public void setType(String type) {
        _type=type;
    }

    public void setToAddress(JID to) {
        _to=to;
    }

    public void setFromAddress(JID from) {
        _from=from;
    }

    public void setIdentifier(String identifier) {
        _identifier=identifier;
    }

    /** The packet's element with its attributes; builders add their children. */
    Element element(String name) {
        Element element=XML.element(name);
        XML.attribute(element,"type",_type);
        XML.attribute(element,"id",_identifier);
        XML.attribute(element,"to",_to == null ? null : _to.toString());
        XML.attribute(element,"from",_from == null ? null : _from.toString());
        return(element);
    }
}
