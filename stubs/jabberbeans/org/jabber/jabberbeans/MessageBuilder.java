// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import org.jabber.jabberbeans.util.XML;
import org.w3c.dom.Element;

/**
 * Builds a message packet with its subject and body.
 */
public class MessageBuilder extends PacketBuilder {

    private String _subject=null;
    private String _body=null;

    public void setSubject(String subject) {
        _subject=subject;
    }

    public void setBody(String body) {
        _body=body;
    }

    Element element(String name) {
        Element element=super.element(name);
        if (_subject != null) {
            XML.add(element,"subject",_subject);
        }
        if (_body != null) {
            XML.add(element,"body",_body);
        }
        return(element);
    }
}
