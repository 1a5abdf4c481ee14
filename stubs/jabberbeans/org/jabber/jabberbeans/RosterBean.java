// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.jabber.jabberbeans.Extension.QueryBuilder;
import org.jabber.jabberbeans.Extension.Roster;

/**
 * Keeps the user's roster: a result replaces the entries, a roster push updates them.
 */
public class RosterBean extends PacketAdapter {

    private IQBean _iqBean=null;
    private Vector _listeners=new Vector();
    private LinkedHashMap _entries=new LinkedHashMap();

    public void setIQBean(IQBean iqBean) {
        _iqBean=iqBean;
        _iqBean.addPacketListener(this);
    }

    public void addRosterListener(RosterAdapter listener) {
        _listeners.add(listener);
    }

    /** Ask the server for the roster. */
    public void refreshRoster() throws InstantiationException {
        InfoQueryBuilder builder=new InfoQueryBuilder();
        builder.setType("get");
        builder.addExtension(new QueryBuilder("jabber:iq:roster").build());
        _iqBean.send((InfoQuery)builder.build());
    }

    public synchronized Enumeration entries() {
        return(new Vector(_entries.values()).elements());
    }

    public void receivedPacket(PacketEvent event) {
        InfoQuery query=(InfoQuery)event.getPacket();
        boolean replaced="result".equals(query.getType());
        for (Enumeration e=query.Extensions(); e.hasMoreElements(); ) {
            Object extension=e.nextElement();
            if (extension instanceof Roster && (replaced || "set".equals(query.getType()))) {
                _update((Roster)extension,replaced);
                for (Object listener : (Vector)_listeners.clone()) {
                    if (replaced) {
                        ((RosterAdapter)listener).replacedRoster((Roster)extension);
                    } else {
                        ((RosterAdapter)listener).changedRoster((Roster)extension);
                    }
                }
            }
        }
    }

    private synchronized void _update(Roster roster, boolean replaced) {
        if (replaced) {
            _entries.clear();
        }
        for (Enumeration e=roster.items(); e.hasMoreElements(); ) {
            RosterItem item=(RosterItem)e.nextElement();
            if (item.getSubscriptionType().equals("remove")) {
                _entries.remove(item.getJID().toString());
            } else {
                _entries.put(item.getJID().toString(),item);
            }
        }
    }
}
