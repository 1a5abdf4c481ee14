// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans.Extension;

/**
 * Builds a jabber:iq:register query from its fields.
 */
public class IQRegisterBuilder extends QueryBuilder {

    public IQRegisterBuilder() {
        super("jabber:iq:register");
    }
}
