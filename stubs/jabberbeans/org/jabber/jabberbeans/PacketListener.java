// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

/**
 * Told of each packet that a connection receives or has sent.
 */
public interface PacketListener {
    void receivedPacket(PacketEvent event);

    void sentPacket(PacketEvent event);
}
