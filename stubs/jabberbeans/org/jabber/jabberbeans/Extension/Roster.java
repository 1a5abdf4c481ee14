// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans.Extension;

import java.util.Enumeration;
import java.util.Vector;

import org.jabber.jabberbeans.RosterItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A received jabber:iq:roster query: its items.
 */
public class Roster extends Extension {

    public Roster(Element element) {
        super(element);
    }

    public Enumeration items() {
        Vector items=new Vector();
        for (Node n=getElement().getFirstChild(); n != null; n=n.getNextSibling()) {
            if (n.getNodeName().equals("item")) {
                items.add(new RosterItem((Element)n));
            }
        }
        return(items.elements());
    }
}
