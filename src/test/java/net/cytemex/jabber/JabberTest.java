/*
 * Exercises the Jabber classes against a running local server: registering, logging in,
 * subscribing, messaging, searching, and the JabberLogger and TestMessage programs built on them.
 * Each test makes fresh accounts through newUser, whose names carry a base-36 stamp of the run's
 * start time and a counter, so runs against the same server do not collide. Incoming messages are
 * gathered by _Collector into a shared list, and waitForMessage polls that list because packets
 * arrive while the test keeps running.
 */
package net.cytemex.jabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import net.cytemex.ant.event.JabberLogger;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.PacketAdapter;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.RosterItem;
import org.jabber.jabberbeans.util.JID;
import org.junit.Test;

/**
 * The Jabber library against the local ejabberd (src/test/ejabberd/server start).
 */
public class JabberTest {

    static final String SERVER="localhost";
    static final String PASSWORD="secret";
    /**
     * The stamp is the start time in base 36, e.g. 1000000 ms gives "lfls", so names look like
     * "ulflsx0", "ulflsx1".
     */
    private static final String _RUN=Long.toString(System.currentTimeMillis(),36);
    private static int _count=0;

    static String newUser() {
        return("u"+_RUN+"x"+(_count++));
    }

    /** A new account on SERVER with PASSWORD. */
    static String account() throws Exception {
        String user=newUser();
        register(user,SERVER,PASSWORD);
        return(user);
    }

    static Connection connect(String server) throws JabberException {
        // connect uses the default port; registerWithoutAReplyFails sets its own port instead.
        Connection c=new Connection();
        c.setServer(server);
        c.connect();
        return(c);
    }

    static void register(String user, String server, String password) throws Exception {
        Connection c=connect(server);
        Register r=new Register(c);
        r.setUserName(user);
        r.setPassword(password);
        r.register();
        c.disconnect();
    }

    static Connection login(String user, String server, String password, String resource)
        throws JabberException {
        Connection c=connect(server);
        Authenticate a=new Authenticate(c);
        a.setUser(user);
        a.setPassword(password);
        a.setResource(resource);
        a.authenticate();
        return(c);
    }

    /** A logged-in, online account whose received messages are collected. */
    static Connection online(String user, List messages) throws Exception {
        Connection c=login(user,SERVER,PASSWORD,"test");
        c.addPacketListener(new _Collector(messages));
        new Presence(c).send();
        return(c);
    }

    /**
     * Checks the list up to 100 times, 100 ms apart, so a message has about ten seconds to arrive.
     * It matches on the packet's XML text, so callers pass escaped text such as "&lt;", and it
     * locks the list while scanning because packets may be added during the loop.
     */
    static Message waitForMessage(List messages, String text) throws InterruptedException {
        for (int i=0; i<100; i++) {
            synchronized (messages) {
                for (Object m : messages) {
                    if (m.toString().contains(text)) {
                        return((Message)m);
                    }
                }
            }
            Thread.sleep(100);
        }
        fail("no message with "+text+" in "+messages);
        return(null);
    }

    /** a and b accept each other's requests; a asks b; both end up subscribed both ways. */
    static void subscribeBoth(Connection a, Connection b, String userA, String userB) throws Exception {
        new Subscription(a).Initialize();
        new Subscription(b).Initialize();
        new Presence(a).send();
        new Presence(b).send();
        new Presence(a).send("subscribe",new JID(userB,SERVER,null),null);
        // Polls both rosters until each side sees the other as "both", up to 100 times 100 ms
        // apart; the asserts after it report whichever side was still short.
        for (int i=0; i<100 && !(_subscription(a,userB).equals("both") &&
                                  _subscription(b,userA).equals("both")); i++) {
            Thread.sleep(100);
        }
        assertEquals("both",_subscription(a,userB));
        assertEquals("both",_subscription(b,userA));
    }

    /**
     * Requests c's roster and returns the subscription type of the entry with that user name, or
     * "missing" when there is none, which never equals "both" so the polling loop keeps waiting.
     */
    private static String _subscription(Connection c, String user) throws JabberException {
        for (Enumeration e=new Roster(c).requestRoster(); e.hasMoreElements(); ) {
            RosterItem item=(RosterItem)e.nextElement();
            if (user.equals(item.getJID().getUsername())) {
                return(item.getSubscriptionType());
            }
        }
        return("missing");
    }

    @Test
    public void registerGivesFieldsAndRefusesATakenName() throws Exception {
        String user=newUser();
        Connection c=connect(SERVER);
        Register r=new Register(c);
        r.setUserName(user);
        RegistrationInfo info=r.getRequiredFields();
        assertNotNull(info.getInstructions());
        List fields=Collections.list(info.getRequiredFields());
        assertTrue(fields.toString(),fields.contains("username") && fields.contains("password"));
        r.setPassword(PASSWORD);
        r.register();
        c.disconnect();
        // Registering the same name again on a fresh connection must throw
        // UserNameNotAvailableException; any other exception ends the test in error.
        try {
            register(user,SERVER,PASSWORD);
            fail("a taken name was registered again");
        } catch (UserNameNotAvailableException expected) {
        }
    }

    @Test
    public void registerWithoutAReplyFails() throws Exception {
        // A local socket with a backlog of one that never accepts or answers, so register must end
        // in a JabberException.
        ServerSocket silent=new ServerSocket(0,1,InetAddress.getByName(SERVER));
        Connection c=new Connection();
        c.setServer(SERVER);
        c.setPort(silent.getLocalPort());
        c.connect();
        Register r=new Register(c);
        r.setUserName(newUser());
        r.setPassword(PASSWORD);
        try {
            r.register();
            fail("a registration that got no reply succeeded");
        } catch (JabberException expected) {
        }
        c.disconnect();
        silent.close();
    }

    @Test
    public void authenticateChecksThePassword() throws Exception {
        String user=account();
        login(user,SERVER,PASSWORD,"test").disconnect();
        try {
            login(user,SERVER,"wrong","test");
            fail("a wrong password logged in");
        } catch (JabberException expected) {
            assertTrue(expected.getMessage(),expected.getMessage().contains("Authentication error"));
        }
    }

    @Test
    public void subscriptionAcceptsAndAsksBack() throws Exception {
        String a=account(), b=account();
        Connection ca=login(a,SERVER,PASSWORD,"test");
        Connection cb=login(b,SERVER,PASSWORD,"test");
        subscribeBoth(ca,cb,a,b);
        Roster roster=new Roster(ca);
        roster.requestRoster();
        // After subscribing both ways, a's roster holds exactly one entry, b.
        assertEquals(1,Collections.list(roster.requestRoster()).size());
        ca.disconnect();
        cb.disconnect();
    }

    @Test
    public void sendMessageReachesAnotherAccount() throws Exception {
        String to=account(), from=account();
        List messages=new Vector();
        Connection receiver=online(to,messages);
        Connection sender=login(from,SERVER,PASSWORD,"test");
        SendMessage send=new SendMessage(sender);
        send.setServer(SERVER);
        send.setToAddress(to);
        // The subject and body contain XML special characters, so the received packet must show
        // them escaped as "&amp;" and "&lt;...&gt;".
        send.setSubject("Greeting & more");
        send.setMessage("Hello <there>");
        send.setMessageType(new Chat());
        send.setPresence(new Available());
        send.send();
        String xml=waitForMessage(messages,"Hello &lt;there&gt;").toString();
        assertTrue(xml,xml.contains("<subject>Greeting &amp; more</subject>"));
        assertTrue(xml,xml.contains("type='chat'"));
        // A null message type must still send; the second body is matched without checking any
        // type attribute.
        send.setMessageType(null);
        send.setMessage("No type");
        send.send();
        waitForMessage(messages,"No type");
        sender.disconnect();
        receiver.disconnect();
    }

    @Test
    public void searchPrintsTheReply() throws Exception {
        String user=account();
        Connection c=login(user,SERVER,PASSWORD,"test");
        PrintStream out=System.out;
        ByteArrayOutputStream printed=new ByteArrayOutputStream();
        ByteArrayOutputStream printedAgain=new ByteArrayOutputStream();
        Search search=new Search(c);
        // Each search runs with System.out pointed at its own buffer, restored in finally, so the
        // two printed replies can be told apart.
        try {
            System.setOut(new PrintStream(printed,true));
            search.searchForAll();
            System.setOut(new PrintStream(printedAgain,true));
            search.searchForAll();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(),printed.toString().contains("<iq"));
        // The second search prints its own reply, not the first one again.
        assertTrue(printedAgain.toString(),printedAgain.toString().contains("<iq"));
        assertFalse(printed.toString().equals(printedAgain.toString()));
        c.disconnect();
    }

    @Test
    public void testMessageDeliversToGabber() throws Exception {
        // The fixed TestMessage account may already exist from an earlier run, so a taken name is
        // ignored.
        try {
            register(TestMessage.USER,TestMessage.SERVER,TestMessage.PASSWORD);
        } catch (UserNameNotAvailableException alreadyThere) {
        }
        List messages=new Vector();
        Connection gabber=login(TestMessage.USER,TestMessage.SERVER,TestMessage.PASSWORD,"Gabber");
        gabber.addPacketListener(new _Collector(messages));
        // TestMessage.main runs on a daemon thread so that if it never returns the test can still
        // finish and the JVM can exit.
        Thread main=new Thread() {
            public void run() {
                TestMessage.main(new String[0]);
            }
        };
        main.setDaemon(true);
        main.start();
        waitForMessage(messages,"<body>Test body</body>");
        gabber.disconnect();
    }

    @Test
    public void jabberLoggerSendsTheBuildResultToOnlineContacts() throws Exception {
        // The contact stays online and collecting messages; the sender only subscribes and then
        // disconnects, leaving its account to JabberLogger through the JabberLogger properties.
        String sender=account(), contact=account();
        List messages=new Vector();
        Connection cc=online(contact,messages);
        Connection cs=login(sender,SERVER,PASSWORD,"test");
        subscribeBoth(cs,cc,sender,contact);
        cs.disconnect();
        Project project=new Project();
        project.setName("demo");
        project.setProperty("JabberLogger.user",sender);
        project.setProperty("JabberLogger.password",PASSWORD);
        project.setProperty("JabberLogger.resource","build");
        JabberLogger logger=new JabberLogger();
        logger.setMessageOutputLevel(Project.MSG_INFO);
        logger.setOutputPrintStream(System.out);
        logger.setErrorPrintStream(System.err);
        // A finished event without an exception is the success case; the one with a BuildException
        // must give a failure message that includes the exception text.
        logger.buildFinished(new BuildEvent(project));
        waitForMessage(messages,"Build succeeded for project demo");
        BuildEvent failed=new BuildEvent(project);
        failed.setException(new BuildException("compile broke"));
        logger.buildFinished(failed);
        assertTrue(waitForMessage(messages,"Build failed for project demo").toString().contains("compile broke"));
        cc.disconnect();
    }

    /**
     * Keeps only Message packets, adding them to the list it was given; iq and presence packets
     * are ignored.
     */
    private static class _Collector extends PacketAdapter {
        private List _messages=null;

        _Collector(List messages) {
            _messages=messages;
        }

        public void receivedPacket(PacketEvent event) {
            if (event.getPacket() instanceof Message) {
                _messages.add(event.getPacket());
            }
        }
    }
}
