// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

/**
 * A PacketListener that does nothing, for listeners that need one of its methods.
 */
public class PacketAdapter implements PacketListener {
    public void receivedPacket(PacketEvent event) {
    }

    public void sentPacket(PacketEvent event) {
    }
}
