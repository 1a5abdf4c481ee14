// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

/**
 * A listener that a ConnectionBean keeps; this project's calls need no method of it.
 */
public interface ConnectionListener {
}
