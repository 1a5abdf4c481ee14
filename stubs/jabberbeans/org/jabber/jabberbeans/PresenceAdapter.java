// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import java.util.Hashtable;

/**
 * Told of the presence packets a PresenceBean receives; each method does nothing here.
 */
public class PresenceAdapter {
    /**
     * An available or unavailable presence.
     * @param resources each resource of the user, mapped to its status
     * @param status "online", the show value, or "offline"
     */
    public void changedPresence(Hashtable resources, Presence presence, PresenceUserNode node,
                                String status) {
    }

    public void subscribe(Presence presence) {
    }

    public void subscribed(Presence presence) {
    }

    public void unsubscribe(Presence presence) {
    }

    public void unsubscribed(Presence presence) {
    }

    public void error(Presence presence) {
    }
}
