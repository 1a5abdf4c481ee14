// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

/**
 * The user, by bare address, whose presence changed.
 */
public class PresenceUserNode {

    private String _name=null;

    public PresenceUserNode(String name) {
        _name=name;
    }

    public String getName() {
        return(_name);
    }
}
