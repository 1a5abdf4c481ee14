// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans.Extension;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jabber.jabberbeans.util.XML;
import org.w3c.dom.Element;

/**
 * Builds a query extension of a namespace, with a child element for each field set.
 */
public class QueryBuilder {

    private String _namespace=null;
    private LinkedHashMap _fields=new LinkedHashMap();

    public QueryBuilder(String namespace) {
        _namespace=namespace;
    }

    /** Set a field; a null value leaves it out. */
    public void set(String name, String value) {
        _fields.put(name,value);
    }

    public Extension build() throws InstantiationException {
        Element query=XML.element("query");
        query.setAttribute("xmlns",_namespace);
        for (Iterator i=_fields.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry field=(Map.Entry)i.next();
            if (field.getValue() != null) {
                XML.add(query,(String)field.getKey(),(String)field.getValue());
            }
        }
        return(new Extension(query));
    }
}
