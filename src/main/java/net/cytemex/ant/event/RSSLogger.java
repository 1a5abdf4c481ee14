package net.cytemex.ant.event;

import churchillobjects.rss4j.RssChannel;
import churchillobjects.rss4j.RssChannelImage;
import churchillobjects.rss4j.RssChannelItem;
import churchillobjects.rss4j.RssDocument;
import churchillobjects.rss4j.RssDublinCore;
import churchillobjects.rss4j.RssSyndication;
import churchillobjects.rss4j.generator.RssGenerationException;
import churchillobjects.rss4j.generator.RssGenerator;
import churchillobjects.rss4j.parser.RssParseException;
import churchillobjects.rss4j.parser.RssParser;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.cytemex.sort.QuickSort;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildLogger;
import org.apache.tools.ant.Project;

/** AntLogger implementation that constructs an RSS feed as a file using the
    parameters specified in your build file.  This feed can be used to provide
    information about the status of the project in your default aggregator such
    as sage or newsmonster.  This logger should be used as a logger (and not
    a listener).

    <sample>
      <target name="rss_test" depends="init">
        <property name="RSSLogger.output_file" location="test.file" />
        <property name="RSSLogger.link" value="http://builds.example/feed.xml" />
        <property name="RSSLogger.description" value="Some description for project" />
        <property name="RSSLogger.uri" location="/tmp/rss" />
        <property name="RSSLogger.image_link" value="http://ant.apache.org/" />
        <property name="RSSLogger.image_url" value="http://ant.apache.org/favicon.ico" />
        <property name="RSSLogger.image_title" value="Apache Ant" />
        <property name="RSSLogger.build_link" value="http://builds.example/build_log.html" />

        <record name="log.txt" action="start" loglevel="verbose" />
        <buildnumber />
        <record name="log.txt" action="stop" />
      </target>
    </sample>
*/

public class RSSLogger implements BuildLogger
{
   private static final String _PROGRAM_NAME          = "RSSLogger";
   private static final String _BASE_PROPERTY_NAME    = "RSSLogger";
   private static final String _PREFIX                = _PROGRAM_NAME + ": ";
   private static final String _OUTPUT_FILE_PROPERTY  = _BASE_PROPERTY_NAME + ".output_file";
   private static final String _LINK_PROPERTY         = _BASE_PROPERTY_NAME + ".link";
   private static final String _DESCRIPTION_PROPERTY  = _BASE_PROPERTY_NAME + ".description";
   private static final String _URI_PROPERTY          = _BASE_PROPERTY_NAME + ".uri";
   private static final String _IMAGE_LINK_PROPERTY   = _BASE_PROPERTY_NAME + ".image_link";
   private static final String _IMAGE_URL_PROPERTY    = _BASE_PROPERTY_NAME + ".image_url";
   private static final String _IMAGE_TITLE_PROPERTY  = _BASE_PROPERTY_NAME + ".image_title";
   private static final String _BUILD_LINK_PROPERTY   = _BASE_PROPERTY_NAME + ".build_link";
   private static final String _DEFAULT_PUBLISHER     = "Ant";

   /** Error stream used for logging */
   private PrintStream _errorStream    = null;

   /** Output stream used for logging */
   private PrintStream _outputStream   = null;

   /** Output log level */
   private int         _messageOutputLevel = Project.MSG_ERR;

   /** Max items */
   private int         _maxItems = 19;

   /** Set message output level (Project.MSG_VERBOSE, Project.MSG_DEBUG, etc.) */
   public void setMessageOutputLevel(int level) 
   {
      _messageOutputLevel = level;
   }

   /** Set stream to output ant build messages */
   public void setOutputPrintStream(PrintStream output) 
   {
      _outputStream = output;
   }

   /** Set whether or not to use emacs mode */
   public void setEmacsMode(boolean emacsOn) 
   {
   }

   /** Set stream to output ant error messaegs */
   public void setErrorPrintStream(PrintStream error) 
   {
      _errorStream = error;
   }

   /** Fires when the build begins */
   public void buildStarted(BuildEvent event) 
   {
   }

   /** Fires when the build ends.  This is where all XML generation occurs for
       the logging action.
       @param event Context for build
   */
   public void buildFinished(BuildEvent event) 
   {
      // _log prints only at verbose level or higher, and it uses the output stream.
      _log("Message output level set to " + _messageOutputLevel);

      Project project = event.getProject();
      if(project != null) {
         // Get project name
         String  projectName = project.getName();

         // Get project properties
         Hashtable properties = project.getProperties();
         String  outputFile   = (String) properties.get(_OUTPUT_FILE_PROPERTY);
         String  link         = (String) properties.get(_LINK_PROPERTY);
         String  description  = (String) properties.get(_DESCRIPTION_PROPERTY);
         String  uri          = (String) properties.get(_URI_PROPERTY);
         String  imageLink    = (String) properties.get(_IMAGE_LINK_PROPERTY);
         String  imageUrl     = (String) properties.get(_IMAGE_URL_PROPERTY);
         String  imageTitle   = (String) properties.get(_IMAGE_TITLE_PROPERTY);
         String  buildLink    = (String) properties.get(_BUILD_LINK_PROPERTY);

         // Verify that all the _required_ properties are here; the project name is the channel title
         if(((projectName == null) ||
             (outputFile  == null) ||
             (uri         == null) ||
             (description == null) ||
             (link        == null) ||
             (buildLink   == null))) {
            // This assumes the error stream was set before the build finished; it is cleared at
            // the end of this method.
            _errorStream.println(_PREFIX + "Failed to initialize RSSLogger");
            if(projectName == null) {
               _errorStream.println(_PREFIX + "Must specify a name for the project in your build file to use RSSLogger");
            }
            if(outputFile == null) {
               _errorStream.println(_PREFIX + "Must specify property " + _OUTPUT_FILE_PROPERTY + " in your build file for project " + projectName + " to use RSSLogger");
            }
            if(uri == null) {
               _errorStream.println(_PREFIX + "Must specify property " + _URI_PROPERTY + " in your build file for project " + projectName + " to use RSSLogger");
            }
            if(description == null) {
               _errorStream.println(_PREFIX + "Must specify property " + _DESCRIPTION_PROPERTY + " in your build file for project " + projectName + " to use RSSLogger");
            }
            if(link == null) {
               _errorStream.println(_PREFIX + "Must specify property " + _LINK_PROPERTY + " in your build file for project " + projectName + " to use RSSLogger");
            }
            if(buildLink == null) {
               _errorStream.println(_PREFIX + "Must specify property " + _BUILD_LINK_PROPERTY + " in your build file for project " + projectName + " to use RSSLogger");
            }
         } else {
            // Declare variables used in this method
            RssChannel    channel   = null;
            RssDocument   rssDocument  = null;

            // Refer to the existing RSS file
            File    file = new File(outputFile);
            // If the file is missing or cannot be parsed as RSS, the catch below starts a fresh
            // version 1.0 document. Any earlier history in that file is then lost when the file is
            // rewritten.
            try {
               _log("Parsing input file " + outputFile);
               
               // Parse the RSS file
               rssDocument = RssParser.parseRss(file);
               for(Enumeration e = rssDocument.channels() ; e.hasMoreElements() ;) {
                  channel = (RssChannel) e.nextElement();
                  // Log items in channel
                  _logItems(channel);
               }
            } catch(RssParseException rpe) {
               // Create new document
               _log("Creating new RSS document");
               rssDocument = new RssDocument();
               rssDocument.setVersion("1.0");
            }

            // See if we already have a channel for this project
            channel = null;
            // The channel is matched by exact title equal to the Ant project name. A channel with no
            // title would make compareTo fail here.
            for(Enumeration e = rssDocument.channels() ; e.hasMoreElements() ;) {
               channel = (RssChannel) e.nextElement();
               // Verify that we have the correct channel
               if(channel.getChannelTitle().compareTo(projectName) == 0) {
                  _log("Found our channel in parsed file");
                  break;
               } else {
                  _log("Failed to find out channel in parsed file");
                  channel = null;
               }
            }

            // If the channel is null then we need to create one
            if(channel == null) {
               _log("Creating channel");
               // Create one
               channel = new RssChannel();
               // Set values
               channel.setChannelTitle(projectName);
               channel.setChannelLink(link);
               channel.setChannelDescription(description);
               channel.setChannelUri(uri);
               // Create a new channel image
               RssChannelImage image = new RssChannelImage();
               // Verify that we have everything required
               if((imageLink != null) &&
                  (imageUrl  != null) &&
                  (imageTitle != null)) {
                  // Set values
                  image.setImageLink(imageLink);
                  image.setImageUrl(imageUrl);
                  image.setImageTitle(imageTitle);
               } else {
                  _log("You may specify values for all of the following in your build file for image support: " + _IMAGE_LINK_PROPERTY + ", " + _IMAGE_URL_PROPERTY + ", " + _IMAGE_TITLE_PROPERTY);
                  // Set dummy values
                  image.setImageLink("http://ant.apache.org/");
                  image.setImageUrl("http://ant.apache.org/favicon.ico");
                  image.setImageTitle("Apache Ant");
               }
               // Add the channel image
               channel.setChannelImage(image);
               // Add the channel to the document
               rssDocument.addChannel(channel);
            }
         
            // Initialize timing and syndication values
            Date  now = new Date();
            // The syndication, build and publication dates are reset on every build, whether the
            // channel was found or newly created.
            channel.setDublinCore(new RssDublinCore());
            channel.setChannelSyndication(new RssSyndication("hourly", 1, now));
            channel.setChannelLastBuildDate(now.toString());
            channel.setChannelPubDate(now.toString());
         
            _log("Creating new item in channel");

            // Create a new item
            RssChannelItem item = new RssChannelItem();
            Throwable           throwable  = event.getException();
            String              title      = null;
            String              text       = null;
            // A failed build stores the exception text as its description, while a successful
            // build repeats the title text.
            if(throwable != null) {
               title  = "failed";
               text   = throwable.toString();
            } else {
               title = "succeeded";
               text  = "Build " + title + " at " + now.toString();
            }
            item.setItemTitle("Build " + title + " at " + now.toString());
            RssDublinCore dublinCore = new RssDublinCore();
            item.setItemLink(buildLink);
            item.setItemDescription(text);

            // Set item values
            dublinCore.setDate(now);
            dublinCore.setDescription(text);
            dublinCore.setPublisher(_DEFAULT_PUBLISHER);
            item.setDublinCore(dublinCore);

            // Add new item, removing overflow if necessary
            int prevItemCount = channel.getItemCount();
            // Every existing item is wrapped so that QuickSort can order it by its Dublin Core
            // date.
            Vector allItems = new Vector(prevItemCount);
            for(Enumeration e = channel.items() ; e.hasMoreElements() ;) {
               RssChannelItem itemElement = (RssChannelItem) e.nextElement();
               allItems.add(new _ComparableRssChannelItem(itemElement));
            }
            // Only when the parsed channel already holds more than _maxItems entries is it
            // trimmed. With _maxItems 19 and 25 stored items, the 19 newest are kept and the 6
            // oldest dropped, so the channel ends up with 20 entries counting the new one. A
            // channel holding exactly 20 items falls through to the else branch and grows to 21.
            if(prevItemCount > _maxItems) {
               // Keep the most current items and drop the older ones
               Vector nextItems = new Vector(_maxItems);
               QuickSort.sort(allItems);
               for(int index = (prevItemCount -1) ; index >= 0 ; --index) {
                  // After the ascending sort, positions above (prevItemCount - _maxItems) - 1 hold
                  // the newest items. With 25 items and a limit of 19, that threshold is 5, so
                  // positions 24 down to 6 are kept and 0 to 5 are dropped. Walking downward
                  // fills nextItems newest first.
                  if(index > ((prevItemCount - _maxItems) - 1)) {
                     nextItems.add(((_ComparableRssChannelItem) allItems.elementAt(index)).getItem());
                  }
               }
               // Always delete all the previous items, add the new one and add 
               // all the remaining old ones
               // Clearing before adding puts the new build item first and the kept items after it
               // in newest-to-oldest order. Reversing these steps would duplicate the stored
               // items.
               _removeAllItems(channel);
               channel.addItem(item);
               for(int index = 0 ; index < nextItems.size() ; ++index) {
                  channel.addItem((RssChannelItem) nextItems.elementAt(index));
               }
            } else {
               // The sort relies on every stored item carrying a Dublin Core date, because
               // _ComparableRssChannelItem reads it in its constructor and compares dates
               // directly. An item without one would fail here.
               QuickSort.sort(allItems);
               _removeAllItems(channel);
               channel.addItem(item);
               // Iterating from the end of the sorted vector re-adds the old items newest first,
               // directly after the new item.
               for(int index = (allItems.size() -1) ; index >= 0 ;  --index) {
                  channel.addItem(((_ComparableRssChannelItem) allItems.elementAt(index)).getItem());
               }
            }
            _logItems(channel);

            // Write the RSS file
            file = new File(outputFile);
            // A generation failure is printed to the error stream and does not fail the build.
            try {
               // Verbose output
               _log("Generating RSS output file " + outputFile);
               // Generate file
               RssGenerator.generateRss(rssDocument, file);
            } catch(RssGenerationException rge) {
               // Display error
               rge.printStackTrace(_errorStream);
            }
         }
      }

      // Destroy valid output streams
      _errorStream  = null;
      _outputStream = null;
   }

   /** Target starts.
       @param event Context
   */
   public void targetStarted(BuildEvent event) 
   {
   }

   /** Target finishes.
       @param event Context
   */
   public void targetFinished(BuildEvent event) 
   {
   }

   /** Task starts.
       @param event Context
   */
   public void taskStarted(BuildEvent event) 
   {
   }

   /** Task finishes.
       @param event Context
   */
   public void taskFinished(BuildEvent event) 
   {
   }

   /** Message is logged during builds.
       @param event Context
   */
   public void messageLogged(BuildEvent event) 
   {
   }

   /** Log RSS message to output as verbose.
       @param message Message to log
   */
   private void _log(String message)
   {
      // Messages appear only when Ant runs at verbose or debug level.
      if(_messageOutputLevel >= Project.MSG_VERBOSE) {
         _outputStream.println(_PREFIX + message);
      }
   }
   
   /** Log items in channel.
       @param channel Channel to scan for items
   */
   private void _logItems(RssChannel channel)
   {
      for(Enumeration e = channel.items() ; e.hasMoreElements() ;) {
         RssChannelItem item = (RssChannelItem) e.nextElement();
         _log(" Item is [" + item.getItemTitle() +"][" + item.getItemDescription() + "]");
      }
   }

   /** Empty the channel's item list; rss4j's RssChannel has no public way to do it.
       @param channel Channel to empty
   */
   private static void _removeAllItems(RssChannel channel)
   {
      try {
         Field items = RssChannel.class.getDeclaredField("items");
         items.setAccessible(true);
         ((Vector) items.get(channel)).removeAllElements();
      } catch(Exception e) {
         throw new RuntimeException(e);
      }
   }

   /** Comparable way of ordering RSS items by date.  This class uses the
       Dublin Core time stamp to determine ordering of items
   */
   private class _ComparableRssChannelItem implements Comparable
   {
      /** RSS item */
      RssChannelItem _item = null;
      
      /** Timestamp */
      Date           _date = null;

      /** Basic constructor.  Reads the Dublin Core date and saves the item for
          use later.
      */
      public _ComparableRssChannelItem(RssChannelItem item)
      {
         _item = item;
         RssDublinCore dc = item.getDublinCore();
         _date = dc.getDate();
      }

      /** Get item associated with this date
          @return Item
      */
      public RssChannelItem getItem()
      {
         return(_item);
      }

      /** Compare this object to the other.  The other object must also be an 
          instance of _ComparableRssChannelItem so that we can compare the time
          information that is stored in the item; otherwise 0 is returned.
          @return   An int < 0 if this is less than the specified object, 0 if 
                    they are equal, and > 0 if this is greater.
      */
      public int compareTo(Object o)
      {
         // Compare the two by the date stamp
         int   result = 0;
         // Comparison with any other type returns 0, which treats it as equal.
         if(o instanceof _ComparableRssChannelItem) {
            _ComparableRssChannelItem that = (_ComparableRssChannelItem) o;
            Date   thatDate = that.getItem().getDublinCore().getDate();
            // This sorts ascending, oldest first. It assumes both dates are present.
            result = _date.compareTo(thatDate);
         }
         return(result);
      }
   }
}
