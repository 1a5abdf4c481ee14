// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import org.jabber.jabberbeans.util.JID;
import org.w3c.dom.Element;

/**
 * A presence packet.
 */
public class Presence extends Packet {

    public Presence(PresenceBuilder builder) {
        super(builder.element("presence"));
    }

    Presence(Element element) {
        super(element);
    }

    public JID getFromAddress() {
        String from=attribute("from");
        return(from == null ? null : JID.fromString(from));
    }
}
