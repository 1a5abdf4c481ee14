/*
 * Drives RSSLogger.buildFinished directly with hand-built events and reads back the feed file it
 * writes with rss4j. _project sets the logger's properties on a project named "demo", _finish
 * captures what the logger prints, and _items parses the feed and checks the channel title. The
 * tests cover new items going first, failures carrying the exception text, missing properties
 * stopping the write, a nameless project, and trimming a long feed to its 20 newest items.
 */
package net.cytemex.ant.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import churchillobjects.rss4j.RssChannel;
import churchillobjects.rss4j.RssChannelItem;
import churchillobjects.rss4j.RssDocument;
import churchillobjects.rss4j.RssDublinCore;
import churchillobjects.rss4j.generator.RssGenerator;
import churchillobjects.rss4j.parser.RssParser;

import net.cytemex.ant.Builds;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Test;

public class RSSLoggerTest {

    private File _feed=null;

    private Project _project(boolean complete) throws Exception {
        // Builds.write is used only for its fresh temporary folder; feed.xml is not created here,
        // so whether it exists later shows whether the logger wrote it.
        _feed=new File(Builds.write("build.xml","").getParentFile(),"feed.xml");
        Project project=new Project();
        project.setName("demo");
        project.setProperty("RSSLogger.output_file",_feed.getPath());
        // With complete false only the output file is set, so the other properties are left for
        // the logger to report as missing.
        if (complete) {
            project.setProperty("RSSLogger.link","http://builds.example/feed.xml");
            project.setProperty("RSSLogger.description","Builds of demo");
            project.setProperty("RSSLogger.uri","http://builds.example/rss");
            project.setProperty("RSSLogger.build_link","http://builds.example/1.html");
        }
        return(project);
    }

    /** Finish a build as Ant does; what the logger printed. */
    private static String _finish(Project project, Throwable exception) {
        ByteArrayOutputStream printed=new ByteArrayOutputStream();
        RSSLogger logger=new RSSLogger();
        logger.setMessageOutputLevel(Project.MSG_INFO);
        logger.setOutputPrintStream(new PrintStream(printed,true));
        logger.setErrorPrintStream(new PrintStream(printed,true));
        // A null exception marks the build as succeeded; a BuildException makes the logger report
        // a failure with its message.
        BuildEvent event=new BuildEvent(project);
        event.setException(exception);
        logger.buildFinished(event);
        return(printed.toString());
    }

    private List _items() throws Exception {
        RssChannel channel=(RssChannel)RssParser.parseRss(_feed).channels().nextElement();
        assertEquals("demo",channel.getChannelTitle());
        // Collections.list copies the items' Enumeration into a List so the tests can index them,
        // newest first.
        return(Collections.list(channel.items()));
    }

    @Test
    public void eachBuildAddsItsItemFirst() throws Exception {
        Project project=_project(true);
        _finish(project,null);
        List items=_items();
        assertEquals(1,items.size());
        assertTrue(((RssChannelItem)items.get(0)).getItemTitle().startsWith("Build succeeded at "));
        // rss4j keys RSS 1.0 items by their link, so each build has its own.
        project.setProperty("RSSLogger.build_link","http://builds.example/2.html");
        // With a new build link the failed build is added as a second item, ahead of the first
        // build's success.
        _finish(project,new BuildException("compile broke"));
        items=_items();
        assertEquals(2,items.size());
        RssChannelItem failed=(RssChannelItem)items.get(0);
        assertTrue(failed.getItemTitle().startsWith("Build failed at "));
        assertTrue(failed.getItemDescription(),failed.getItemDescription().contains("compile broke"));
        assertTrue(((RssChannelItem)items.get(1)).getItemTitle().startsWith("Build succeeded at "));
    }

    @Test
    public void missingPropertiesAreReportedAndNothingIsWritten() throws Exception {
        String printed=_finish(_project(false),null);
        assertTrue(printed,printed.contains("Must specify property RSSLogger.uri"));
        assertTrue(printed,printed.contains("Must specify property RSSLogger.build_link"));
        assertFalse(printed,printed.contains("Must specify property RSSLogger.output_file"));
        // Reporting missing properties means no feed file is created at all.
        assertFalse(_feed.exists());
    }

    @Test
    public void aNamelessProjectIsReportedAndTheFeedKept() throws Exception {
        Project project=_project(true);
        _finish(project,null);
        // The nameless project copies every property of the named one, so the only difference the
        // logger sees is the missing name; the feed from the first build must still hold its
        // single item.
        Project nameless=new Project();
        for (Object name : project.getProperties().keySet()) {
            nameless.setProperty((String)name,project.getProperty((String)name));
        }
        String printed=_finish(nameless,null);
        assertTrue(printed,printed.contains("Must specify a name for the project"));
        assertEquals(1,_items().size());
    }

    @Test
    public void aLongFeedKeepsItsNewestItems() throws Exception {
        Project project=_project(true);
        RssDocument document=new RssDocument();
        document.setVersion("1.0");
        RssChannel channel=new RssChannel();
        channel.setChannelTitle("demo");
        channel.setChannelLink("http://builds.example/feed.xml");
        channel.setChannelDescription("Builds of demo");
        channel.setChannelUri("http://builds.example/rss");
        // Stored out of order, one day apart: item N is N days after the first.
        for (int i=0; i<25; i++) {
            // Because 7 and 25 share no factor, n covers 0 to 24 once each; i=0,1,2,3,4 give
            // n=0,7,14,21,3.
            int n=(i*7)%25;
            RssChannelItem item=new RssChannelItem();
            item.setItemTitle("old "+n);
            item.setItemLink("http://builds.example/"+n);
            item.setItemDescription("old "+n);
            RssDublinCore dc=new RssDublinCore();
            dc.setDate(new Date(1000000000000L+n*86400000L));
            item.setDublinCore(dc);
            channel.addItem(item);
        }
        channel.setDublinCore(new RssDublinCore());
        document.addChannel(channel);
        RssGenerator.generateRss(document,_feed);
        _finish(project,null);
        List items=_items();
        // Of 26 items the logger keeps 20: the new build, then old 24 down to old 6 by date, so
        // old 0 to old 5 are dropped.
        assertEquals(20,items.size());
        assertTrue(((RssChannelItem)items.get(0)).getItemTitle().startsWith("Build succeeded at "));
        for (int i=1; i<20; i++) {
            assertEquals("old "+(25-i),((RssChannelItem)items.get(i)).getItemTitle());
        }
    }
}
