// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds, reads and writes the XML elements that packets and extensions hold.
 */
public class XML {

    private static DocumentBuilder _builder=null;

    /** A new element with the given name, in a document of its own. */
    public static synchronized Element element(String name) {
        try {
            if (_builder == null) {
                _builder=DocumentBuilderFactory.newInstance().newDocumentBuilder();
            }
            return(_builder.newDocument().createElement(name));
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Add a child element, holding the text unless it is null. */
    public static Element add(Element parent, String name, String text) {
        Element child=parent.getOwnerDocument().createElement(name);
        if (text != null) {
            child.appendChild(parent.getOwnerDocument().createTextNode(text));
        }
        parent.appendChild(child);
        return(child);
    }

    /** Set the attribute unless the value is null. */
    public static void attribute(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name,value);
        }
    }

    /** The attribute's value, or null where it is missing. */
    public static String attribute(Element element, String name) {
        return(element.hasAttribute(name) ? element.getAttribute(name) : null);
    }

    /** The first child element with the given name, or null. */
    public static Element child(Element element, String name) {
        for (Node n=element.getFirstChild(); n != null; n=n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                return((Element)n);
            }
        }
        return(null);
    }

    /** The text of the first child element with the given name, or null. */
    public static String text(Element element, String name) {
        Element child=child(element,name);
        return(child == null ? null : child.getTextContent());
    }

    /** The node as XML text, escaped. */
    public static String write(Node node) {
        if (node.getNodeType() == Node.TEXT_NODE) {
            return(_escape(node.getNodeValue()));
        }
        StringBuffer sb=new StringBuffer("<").append(node.getNodeName());
        NamedNodeMap attributes=node.getAttributes();
        for (int i=0; i<attributes.getLength(); i++) {
            Node a=attributes.item(i);
            sb.append(' ').append(a.getNodeName()).append("='").append(_escape(a.getNodeValue())).append('\'');
        }
        NodeList children=node.getChildNodes();
        if (children.getLength() == 0) {
            return(sb.append("/>").toString());
        }
        sb.append('>');
        for (int i=0; i<children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.TEXT_NODE ||
                children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                sb.append(write(children.item(i)));
            }
        }
        return(sb.append("</").append(node.getNodeName()).append('>').toString());
    }

    private static String _escape(String text) {
        return(text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
               .replace("'","&apos;").replace("\"","&quot;"));
    }
}
