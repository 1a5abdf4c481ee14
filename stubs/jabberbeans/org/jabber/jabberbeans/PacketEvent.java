// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

/**
 * A packet received or sent.
 */
public class PacketEvent {

    private Packet _packet=null;

    public PacketEvent(Packet packet) {
        _packet=packet;
    }

    public Packet getPacket() {
        return(_packet);
    }
}
