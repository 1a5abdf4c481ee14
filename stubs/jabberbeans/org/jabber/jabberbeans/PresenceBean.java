// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import java.util.Hashtable;
import java.util.Vector;

import org.jabber.jabberbeans.util.JID;
import org.jabber.jabberbeans.util.XML;

/**
 * Hands the presence packets that a connection receives to its PresenceAdapters, by type, and
 * keeps the status of each user's resources.
 */
public class PresenceBean extends PacketAdapter {

    private Vector _listeners=new Vector();
    private Hashtable _users=new Hashtable();

    public void setConnBean(ConnectionBean connection) {
        connection.addPacketListener(this);
    }

    public void addPresenceListener(PresenceAdapter listener) {
        _listeners.add(listener);
    }

    public void delPresenceListener(PresenceAdapter listener) {
        _listeners.remove(listener);
    }

    public void receivedPacket(PacketEvent event) {
        if (!(event.getPacket() instanceof Presence)) {
            return;
        }
        Presence presence=(Presence)event.getPacket();
        String type=presence.attribute("type");
        JID from=presence.getFromAddress();
        Hashtable resources=null;
        String status=null;
        PresenceUserNode node=null;
        if (from != null && (type == null || type.equals("unavailable"))) {
            String user=new JID(from.getUsername(),from.getServer(),null).toString();
            resources=(Hashtable)_users.get(user);
            if (resources == null) {
                resources=new Hashtable();
                _users.put(user,resources);
            }
            String show=XML.text(presence._element,"show");
            status=(type != null) ? "offline" : (show == null) ? "online" : show;
            resources.put(from.getResource() == null ? "" : from.getResource(),status);
            node=new PresenceUserNode(user);
        }
        for (Object o : (Vector)_listeners.clone()) {
            PresenceAdapter listener=(PresenceAdapter)o;
            if (node != null) {
                listener.changedPresence(resources,presence,node,status);
            } else if ("subscribe".equals(type)) {
                listener.subscribe(presence);
            } else if ("subscribed".equals(type)) {
                listener.subscribed(presence);
            } else if ("unsubscribe".equals(type)) {
                listener.unsubscribe(presence);
            } else if ("unsubscribed".equals(type)) {
                listener.unsubscribed(presence);
            } else if ("error".equals(type)) {
                listener.error(presence);
            }
        }
    }
}
