/*
 * Parses an Ant build file and prints the dependency tree of one target, depth first, so each
 * target's dependencies are printed before the target itself. processDependencies loads the XML
 * into _document and _root. _processTask then finds the named target among the root element's
 * direct children. _processDependencies recurses into each name in that target's depends list,
 * prints the target, and passes it to _processAntCalls to follow nested antcall elements. setFile
 * and setRootTask must be called first, since the parse and the lookup read their fields.
 */
package net.cytemex.ant;

import java.io.File;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AntDependency {

    private static final String _ANTCALL="antcall";
    private static final String _DEPENDS="depends";
    private static final String _NAME="name";
    private static final String _TARGET="target";

    private Document _document=null;
    private File _file=null;
    private String _rootTask=null;
    /**
     * Document element shared by every lookup; it stays null until processDependencies runs.
     */
    private Node _root=null;

    public void setFile(String path) {
        _file=new File(path);
    }

    public void setRootTask(String rootTask) {
        _rootTask=rootTask;
    }

    public void processDependencies() throws Exception {
        DocumentBuilder builder=DocumentBuilderFactory.newInstance().newDocumentBuilder();
        _document=builder.parse(_file);
        _root=_document.getDocumentElement();
        _processTask(_rootTask);
    }

    /**
     * Display dependencies of first argument (an Ant file)
     * for the target in the second argument
     */
    public static void main(String[] args) {
        try {
            // With fewer than two arguments, nothing is parsed or printed.
            if (args.length>1) {
                AntDependency ad=new AntDependency();
                ad.setFile(args[0]);
                ad.setRootTask(args[1]);
                ad.processDependencies();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // main

    private void _processTask(String taskName) {
        // The label "Item" marks the root and targets reached through depends; antcall targets are
        // labelled "Antcall" instead.
        _processTask(taskName,"Item");
    }

    private void _processTask(String taskName, String text) {
        NodeList nl=_root.getChildNodes();

        // A name that matches no target prints nothing, and a name that matches several targets is
        // expanded once for each. Visited targets are not remembered, so a dependency shared by
        // two targets is printed twice.
        for (int i=0; i<nl.getLength(); i++) {
            Node node=nl.item(i);
            if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                if (node.getNodeName().compareTo(_TARGET)==0) {
                    String name=((Element)node).getAttribute(_NAME);
                    if (name.compareTo(taskName)==0) {
                        _processDependencies(node,name,text);
                    }
                }
            }
        }
    }

    private void _processDependencies(Node node,String name, String text) {
        // DOM returns the empty string for a missing attribute, so such a target prints as a leaf
        // and its antcalls are never followed.
        String depends=((Element)node).getAttribute(_DEPENDS);
        // Now split it down into different elements.
        // Denote if it is a leaf
        if (depends.compareTo("")==0) {
            System.out.println("Leaf: "+name);
        }
        else {
            // For example, depends="init, compile" yields "init" and " compile", trimmed to
            // "compile", and both are expanded before this target prints.
            StringTokenizer st=new StringTokenizer(depends,",");
            while (st.hasMoreTokens()) {
                String task=st.nextToken().trim();
                _processTask(task);
                // And look for it in the file
            }
            System.out.println(text+": "+name);
            // And check to see if there is an antcall as part
            // of the target.
            _processAntCalls(node);
        }
    }

    private void _processAntCalls(Node node) {
        NodeList nl=node.getChildNodes();
        for (int i=0; i<nl.getLength(); i++) {
            Node n=nl.item(i);
            if (node != null && n.getNodeType() == Node.ELEMENT_NODE) {
                if (n.getNodeName().compareTo(_ANTCALL)==0) {
                    String target=((Element)n).getAttribute(_TARGET);
                    // Only direct children of the target are examined, and each called target
                    // prints after its caller.
                    _processTask(target,"Antcall");
                }
            }
        }
    }
} // AntDependency
