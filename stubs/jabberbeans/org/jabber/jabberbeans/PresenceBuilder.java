// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

/**
 * Builds a presence packet. The type "available" is written as a presence with no type.
 */
public class PresenceBuilder extends PacketBuilder {

    public void setType(String type) {
        super.setType("available".equals(type) ? null : type);
    }
}
