// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import org.jabber.jabberbeans.util.JID;
import org.jabber.jabberbeans.util.XML;
import org.w3c.dom.Element;

/**
 * A contact in the roster: its address and subscription.
 */
public class RosterItem {

    private Element _element=null;

    public RosterItem(Element element) {
        _element=element;
    }

    public JID getJID() {
        return(JID.fromString(_element.getAttribute("jid")));
    }

    /** "none", "to", "from", "both" or "remove". */
    public String getSubscriptionType() {
        String subscription=XML.attribute(_element,"subscription");
        return(subscription == null ? "none" : subscription);
    }

    public String toString() {
        return(getJID()+" ("+getSubscriptionType()+")");
    }
}
