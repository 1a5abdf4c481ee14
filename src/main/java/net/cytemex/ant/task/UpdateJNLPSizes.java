/*
 * Ant task that rewrites a JNLP file in place, filling in the size attribute of each jar, icon and
 * nativelib element by querying the URL in its href. Icons also get depth, width and height.
 * execute parses the file with external entities and DTD loading turned off, walks the tree
 * through _processNodeChildren, and writes the changed DOM back to the same path. Any failure is
 * printed rather than rethrown, so the build goes on.
 */
package net.cytemex.ant.task;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.cytemex.utility.FileSize;
import net.cytemex.utility.ImageFileSize;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Task that updates all file sizes for entries in JNLP file.
*/

public class UpdateJNLPSizes extends Task
{
   /**
    * Element names are matched exactly and case-sensitively by compareTo against these constants.
    */
   private static final String _JAR_NODE               = "jar";
   private static final String _ICON_NODE              = "icon";
   private static final String _NATIVELIB_NODE         = "nativelib";
   private static final String _HREF_ATTR              = "href";
   private static final String _SIZE_ATTR              = "size";
   private static final String _WIDTH_ATTR             = "width";
   private static final String _HEIGHT_ATTR            = "height";
   private static final String _DEPTH_ATTR             = "depth";

   /** JNLP File name */
   private String _jnlpFileName = null;

   /** Get JNLP file name.
   */
   public String getJNLPFileName() 
   {
      return(_jnlpFileName);
   }

   /** Set JNLP file name.
   */
   public void setJNLPFileName(String jnlpFileName) 
   {
      _jnlpFileName = jnlpFileName;
   }

   /** Execute task.
       Errors are printed and not rethrown.
   */
   public void execute() throws BuildException 
   {
      // The catch below covers every step, so one bad href or a null file name stops all updates.
      // Because saving is the last step, a failure before it leaves the file untouched.
      try {
         // Create DOM document builder that does not resolve external entities
         DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
         // With these settings, a JNLP that declares a DTD parses without the DTD being fetched.
         documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         documentBuilderFactory.setExpandEntityReferences(false);
         DocumentBuilder documentBuilder = 
            documentBuilderFactory.newDocumentBuilder();
         
         // Parse the JNLP file
         Document document = documentBuilder.parse(_jnlpFileName);

         // Process file entries
         _processNodeChildren(document.getDocumentElement());

         // Save document
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
         // The result overwrites the input file, and indenting may add whitespace that was not in
         // the original layout.
         transformer.transform(new DOMSource(document), new StreamResult(new File(_jnlpFileName)));
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   /** Recursively executes until it finds all the jar, icon and native library
       nodes.
       @param node   Node to descend.
   */
   private void _processNodeChildren(Node node) throws java.io.IOException
   {
      NodeList       children = node.getChildNodes();
      // Recursion happens only for non-matching elements, so the children of a jar, icon or
      // nativelib element are never visited.
      for(int index = 0 ; index < children.getLength() ; ++index) {
         Node child = children.item(index);
         if(child.getNodeType() == Node.ELEMENT_NODE) {
            Element  element  = (Element) child;
            String   nodeName = element.getNodeName();
            if((nodeName.compareTo(_JAR_NODE)       == 0) ||
               (nodeName.compareTo(_ICON_NODE)      == 0) ||
               (nodeName.compareTo(_NATIVELIB_NODE) == 0)) {
               String href = element.getAttribute(_HREF_ATTR);
               // Under DOM, getAttribute returns an empty string for a missing attribute, so the
               // length check skips elements that have no href.
               if((href != null) && (href.length() > 0)) {
                  if(nodeName.compareTo(_ICON_NODE) == 0) {
                     // The href must be an absolute URL. A relative one makes new URL throw
                     // MalformedURLException, which ends the whole task through execute's catch.
                     ImageFileSize ifs = FileSize.getURLImageFileSize(new URL(href));
                     element.setAttribute(_SIZE_ATTR,  String.valueOf(ifs.getSize()));
                     element.setAttribute(_DEPTH_ATTR, String.valueOf(ifs.getDepth()));
                     element.setAttribute(_WIDTH_ATTR, String.valueOf(ifs.getWidth()));
                     element.setAttribute(_HEIGHT_ATTR,String.valueOf(ifs.getHeight()));
                  } else {
                     element.setAttribute(_SIZE_ATTR,  String.valueOf(FileSize.getURLFileSize(new URL(href))));
                  }
               }
            } else {
               // Container elements such as resources are descended into, so matching elements at
               // any depth are reached.
               _processNodeChildren(element);
            }
         }
      }
   }
}
