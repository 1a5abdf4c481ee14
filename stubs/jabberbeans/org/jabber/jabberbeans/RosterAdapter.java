// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import org.jabber.jabberbeans.Extension.Roster;

/**
 * Told when a RosterBean's entries change; each method does nothing here.
 */
public class RosterAdapter {
    /** A roster push updated the entries. */
    public void changedRoster(Roster roster) {
    }

    /** A roster result replaced the entries. */
    public void replacedRoster(Roster roster) {
    }
}
