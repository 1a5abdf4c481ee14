// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans.Extension;

/**
 * Builds a jabber:iq:auth query: plain-text login with user name, password and resource.
 */
public class IQAuthBuilder extends QueryBuilder {

    public IQAuthBuilder() {
        super("jabber:iq:auth");
    }

    public void setUsername(String username) {
        set("username",username);
    }

    public void setPassword(String password) {
        set("password",password);
    }

    public void setResource(String resource) {
        set("resource",resource);
    }
}
