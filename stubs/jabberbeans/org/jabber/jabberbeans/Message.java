// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import org.w3c.dom.Element;

/**
 * A message packet.
 */
public class Message extends Packet {

    public Message(MessageBuilder builder) {
        super(builder.element("message"));
    }

    Message(Element element) {
        super(element);
    }
}
