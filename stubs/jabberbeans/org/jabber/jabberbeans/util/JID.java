// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans.util;

/**
 * A Jabber address, user@server/resource, where the user and the resource may be left out.
 */
public class JID {

    private String _username=null;
    private String _server=null;
    private String _resource=null;

    public JID(String server) {
        this(null,server,null);
    }

    public JID(String username, String server, String resource) {
        _username=username;
        _server=server;
        _resource=resource;
    }

    /** Parse an address as the server writes it. */
    public static JID fromString(String address) {
        String resource=null;
        int slash=address.indexOf('/');
        if (slash >= 0) {
            resource=address.substring(slash+1);
            address=address.substring(0,slash);
        }
        int at=address.indexOf('@');
        return(new JID(at < 0 ? null : address.substring(0,at),address.substring(at+1),resource));
    }

    public String getUsername() {
        return(_username);
    }

    public String getServer() {
        return(_server);
    }

    public String getResource() {
        return(_resource);
    }

    public String toString() {
        return((_username == null ? "" : _username+"@")+_server+(_resource == null ? "" : "/"+_resource));
    }
}
