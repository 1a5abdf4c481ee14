// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import java.util.Vector;

/**
 * Sends InfoQuery packets on a connection and hands the InfoQuery packets that arrive to its
 * PacketListeners.
 */
public class IQBean {

    private ConnectionBean _connection=null;
    private Vector _listeners=new Vector();

    public IQBean(ConnectionBean connection) {
        _connection=connection;
        _connection.addPacketListener(new PacketAdapter() {
            public void receivedPacket(PacketEvent event) {
                if (event.getPacket() instanceof InfoQuery) {
                    for (Object listener : (Vector)_listeners.clone()) {
                        ((PacketListener)listener).receivedPacket(event);
                    }
                }
            }
        });
    }

    public void send(InfoQuery query) {
        _connection.send(query);
    }

    public void addPacketListener(PacketListener listener) {
        _listeners.add(listener);
    }

    public void delPacketListener(PacketListener listener) {
        _listeners.remove(listener);
    }
}
