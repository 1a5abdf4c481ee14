// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans.Extension;

/**
 * Builds a jabber:iq:search query from its fields.
 */
public class IQSearchRequestBuilder extends QueryBuilder {

    public IQSearchRequestBuilder() {
        super("jabber:iq:search");
    }
}
