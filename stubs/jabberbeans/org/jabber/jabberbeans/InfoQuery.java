// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import java.util.Enumeration;
import java.util.Vector;

import org.jabber.jabberbeans.Extension.Extension;
import org.jabber.jabberbeans.Extension.IQRegister;
import org.jabber.jabberbeans.Extension.Roster;
import org.jabber.jabberbeans.util.XML;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An iq packet: a query and its result or error.
 */
public class InfoQuery extends Packet {

    /** The legacy error code of each XMPP error condition, as XEP-0086 gives it. */
    private static final String[] _LEGACY_CODES={
        "bad-request","400", "conflict","409", "feature-not-implemented","501",
        "forbidden","403", "gone","302", "internal-server-error","500",
        "item-not-found","404", "jid-malformed","400", "not-acceptable","406",
        "not-allowed","405", "not-authorized","401", "payment-required","402",
        "recipient-unavailable","404", "redirect","302", "registration-required","407",
        "remote-server-not-found","404", "remote-server-timeout","504",
        "resource-constraint","500", "service-unavailable","503",
        "subscription-required","407", "undefined-condition","500",
        "unexpected-request","400"};

    public InfoQuery(InfoQueryBuilder builder) {
        super(builder.element("iq"));
    }

    InfoQuery(Element element) {
        super(element);
    }

    public String getType() {
        return(attribute("type"));
    }

    /** The error's code attribute, else the legacy code of its condition. */
    public String getErrorCode() {
        Element error=XML.child(_element,"error");
        if (error == null) {
            return(null);
        }
        String code=XML.attribute(error,"code");
        String condition=_condition(error);
        for (int i=0; code == null && i<_LEGACY_CODES.length; i+=2) {
            if (_LEGACY_CODES[i].equals(condition)) {
                code=_LEGACY_CODES[i+1];
            }
        }
        return(code);
    }

    /** The error's text, else its condition. */
    public String getErrorText() {
        Element error=XML.child(_element,"error");
        if (error == null) {
            return(null);
        }
        String text=XML.text(error,"text");
        String condition=_condition(error);
        if (text == null) {
            text=(condition == null) ? error.getTextContent() : condition;
        }
        return(text);
    }

    /** The query children: IQRegister, Roster, or a plain Extension for any other. */
    public Enumeration Extensions() {
        Vector extensions=new Vector();
        for (Node n=_element.getFirstChild(); n != null; n=n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && !n.getNodeName().equals("error")) {
                Element element=(Element)n;
                String namespace=element.getAttribute("xmlns");
                if (namespace.equals("jabber:iq:register")) {
                    extensions.add(new IQRegister(element));
                } else if (namespace.equals("jabber:iq:roster")) {
                    extensions.add(new Roster(element));
                } else {
                    extensions.add(new Extension(element));
                }
            }
        }
        return(extensions.elements());
    }

    /** The name of the error's condition element, or null. */
    private static String _condition(Element error) {
        for (Node n=error.getFirstChild(); n != null; n=n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && !n.getNodeName().equals("text")) {
                return(n.getNodeName());
            }
        }
        return(null);
    }
}
