package net.cytemex.ant.event;

import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import net.cytemex.jabber.Authenticate;
import net.cytemex.jabber.Available;
import net.cytemex.jabber.Connection;
import net.cytemex.jabber.Headline;
import net.cytemex.jabber.IMessageType;
import net.cytemex.jabber.JabberException;
import net.cytemex.jabber.Normal;
import net.cytemex.jabber.Roster;
import net.cytemex.jabber.SendMessage;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildLogger;
import org.apache.tools.ant.Project;
import org.jabber.jabberbeans.Presence;
import org.jabber.jabberbeans.PresenceAdapter;
import org.jabber.jabberbeans.PresenceBean;
import org.jabber.jabberbeans.PresenceBuilder;
import org.jabber.jabberbeans.PresenceUserNode;
import org.jabber.jabberbeans.RosterItem;
import org.jabber.jabberbeans.util.JID;

/**
 *
 * Logger that sends an Jabber message at the end of a build.
 *
 */
public class JabberLogger implements BuildLogger {

    // Can be set in the project
    private static final String _PROGRAM_NAME="JabberLogger";
    /**
     * Each key is read from the project properties when the build finishes, for example
     * "JabberLogger.server".
     */
    private static final String _SERVER_PROPERTY=_PROGRAM_NAME+".server";
    private static final String _USER_PROPERTY=_PROGRAM_NAME+".user";
    private static final String _PASSWORD_PROPERTY=_PROGRAM_NAME+".password";
    private static final String _RESOURCE_PROPERTY=_PROGRAM_NAME+".resource";
    private static final String _PORT_PROPERTY=_PROGRAM_NAME+".port";
    private static final String _MESSAGE_TYPE_PROPERTY=_PROGRAM_NAME+".messagetype";
    private static final String _TARGET_RESOURCE_PROPERTY=_PROGRAM_NAME+".targetresource";

    // Private instance variables
    private volatile String _status=null;
    private int _messageOutputLevel=0;
    private PrintStream _outputStream=null;
    private PrintStream _errorStream=null;

    /**
     * Set the message output level. This is the highest priority level 
     * the buildLogger was to log.
     * @param level the level to call the buildLogger to log
     */
    public void setMessageOutputLevel(int level) {
        _messageOutputLevel=level;
    }

    /**
     * Set the output stream for the log
     * @param output the output
     */
    public void setOutputPrintStream(PrintStream output) {
        _outputStream=output;
    }

    /**
     * Set whether or not to use Emacs mode. This does nothing
     * @param useEmacs whether to use Emacs mode
     */
    public void setEmacsMode(boolean useEmacs) {
    }

    /**
     * Set the PrintStream which to write an error too.
     * @param err the stream to write to
     */
    public void setErrorPrintStream(PrintStream err) {
        _errorStream=err;
    }

    /**
     * Nothing happens.
     * @param event the BuildEvent which signified it started
     */
    public void buildStarted(BuildEvent event) {
    }

    /**
     * Send the Jabber message here
     */
    public void buildFinished(BuildEvent event) {
        String server="localhost";
        // These defaults hold unless the matching property is set; 5222 is the standard Jabber
        // client port.
        int port=5222;
        String user=null;
        String password=null;
        String resource=null;
        String targetResource=null;
        Available available=new Available();
        IMessageType messageType=new Normal();
        Connection jabberConnection=null;
        
        try {
            Project project=event.getProject();
            if (project != null) {
                String name=project.getName();
                
                // Get properties from project
                Hashtable ht=project.getProperties();
                if (ht.get(_SERVER_PROPERTY) != null) {
                    server=(String)ht.get(_SERVER_PROPERTY);
                }
                
                if (ht.get(_USER_PROPERTY) != null) {
                    user=(String)ht.get(_USER_PROPERTY);
                }

                if (ht.get(_PASSWORD_PROPERTY) != null) {
                    password=(String)ht.get(_PASSWORD_PROPERTY);
                }

                if (ht.get(_RESOURCE_PROPERTY) != null) {
                    resource=(String)ht.get(_RESOURCE_PROPERTY);
                }

                if (ht.get(_PORT_PROPERTY) != null) {
                    // A non-numeric port throws NumberFormatException, which the outer catch
                    // prints, so no message is sent.
                    port=Integer.parseInt((String)ht.get(_PORT_PROPERTY));
                }

                if (ht.get(_MESSAGE_TYPE_PROPERTY) != null) {
                    String type=(String)ht.get(_MESSAGE_TYPE_PROPERTY);
                    // Only "headline" changes the type; any other value keeps the Normal message.
                    if (type.compareTo("headline")==0) {
                        messageType=new Headline();
                    } 
                }

                if (ht.get(_TARGET_RESOURCE_PROPERTY) != null) {
                    targetResource=(String)ht.get(_TARGET_RESOURCE_PROPERTY);
                }

                // Determine success or failure from exception 
                // or event message and create new message.
                Throwable exception=event.getException();
                String what="succeeded";
                String fullMessage=null;
                    
                String text=event.getMessage();
                if (text != null) {
                    fullMessage=text;
                }
                // A build exception replaces the event message and marks the build as failed.
                if (exception != null) {
                    fullMessage=exception.toString();
                    what="failed";
                }

                Date dateSent=new Date();

                String message=null;
                if (fullMessage != null) {
                    message=fullMessage+
                        System.getProperty("line.separator")+
                        " Build completed at "+dateSent.toString();
                }
                else { 
                    message=" Build completed at "+dateSent.toString();
                }
                
                // Now really send the message
                String subject="Build "+what+" for project "+name;                
                
                jabberConnection=new Connection();
                jabberConnection.setPassword(password);
                jabberConnection.setUser(user);
                jabberConnection.setPort(port);
                jabberConnection.setResource(resource);
                jabberConnection.setServer(server);
                
                jabberConnection.connect();
                Authenticate jabberAuth=new Authenticate(jabberConnection);
                jabberAuth.setUser(user);
                jabberAuth.setPassword(password);
                jabberAuth.setResource(resource);
                jabberAuth.authenticate();
                
                // Set status in such a way than anyone presencing and logged on
                // with the same username will get an update.
                jabberConnection.send(_presence(null,
                                                new JID(jabberConnection.getServer()),
                                                null));


                // Send the message
                SendMessage jabberSend=new SendMessage(jabberConnection);
                jabberSend.setMessage(message);
                jabberSend.setMessageType(messageType);
                jabberSend.setServer(server);
                jabberSend.setSubject(subject);
                jabberSend.setPresence(available);
                
                // Get the roster for the connection
                PresenceBean presenceBean=new PresenceBean();
                presenceBean.setConnBean(jabberConnection.getConnection());
                Roster roster=new Roster(jabberConnection);
                Enumeration rosterItems=roster.requestRoster();

                // Add a listener for one of these things.
                _Listener jabberListener=new _Listener(this,jabberConnection,this);
                int counter=1;
                while (rosterItems.hasMoreElements()) {
                    Object obj=rosterItems.nextElement();
                    // If it is a JID, issue a probe. If we have a JID for it
                    // that means we have permission to do this.
                    if (obj instanceof RosterItem) {
                        RosterItem ri=(RosterItem)obj;
                        _log("Roster item "+ri);
                        JID id=ri.getJID();
                        String subscriptionType=ri.getSubscriptionType();

                        // Make sure I've subscribed to this
                        // Only contacts who receive this user's presence ("both" or "from") are
                        // probed and messaged.
                        if (subscriptionType.compareTo("both")==0 ||
                            subscriptionType.compareTo("from")==0) {
                            String identifier=Integer.toString(counter++);
                            JID addr=new JID(id.getUsername(),
                                             id.getServer(),
                                             targetResource);
                            Presence probe=_presence("probe",addr,identifier);
                            // The status is cleared before the probe so that any earlier reply is
                            // not read as this one.
                            setStatus(null);
                            presenceBean.addPresenceListener(jabberListener);
                            jabberConnection.send(probe);
                            // WAIT FOR STATUS
                            for (int i=0; (getStatus()==null && i<100); i++) {
                                Thread.sleep(100);
                            }
                            presenceBean.delPresenceListener(jabberListener);
                            String status=getStatus();
                            if (status != null) {
                                // _errorStream must be set before this point, otherwise this line
                                // throws and the remaining contacts are skipped.
                                _errorStream.println("Status is "+status);
                                // If online, send message
                                if (status.compareTo("online")==0) {
                                    jabberSend.setToResource(targetResource);
                                    jabberSend.setToAddress(addr.getUsername());
                                    jabberSend.send();
                                }
                                else {
                                    // Message not sent since not online
                                    if (_messageOutputLevel>=Project.MSG_VERBOSE) {
                                        _outputStream.println(addr.getUsername()+" is "+status+", no message send");
                                    }
                                }
                            }
                            else {
                                _errorStream.println("No status returned from probe request");
                            }
                        } // from or both subscription
                    }
                }
                // This short pause before disconnecting lets the last send go out.
                Thread.sleep(100);
                jabberConnection.disconnect();
            }
            else {
                // With no project, no connection is made.
                _errorStream.println(_PROGRAM_NAME+": Failed to find project for Ant");
            }
            
        } catch (JabberException je) {
            // Any failure ends the whole notification; the build itself is not affected.
            je.printStackTrace(_errorStream);
        } catch (Exception e) {
            e.printStackTrace(_errorStream);
        } finally {
            // A failure after connecting still closes the connection.
            if (jabberConnection != null && jabberConnection.getConnection() != null) {
                jabberConnection.disconnect();
            }
        }
    }
       
    /**
     * Nothing happens.
     * @param event the BuildEvent which targetted it started
     */
    public void targetStarted(BuildEvent event) {
    }

    /**
     * Nothing happens.
     * @param event the BuildEvent which targetted finished
     */
    public void targetFinished(BuildEvent event) {
    }

    /**
     * Nothing happens.
     * @param event the BuildEvent which task started
     */
    public void taskStarted(BuildEvent event) {
    }

    /**
     * Nothing happens.
     * @param event the BuildEvent which task finished
     */
    public void taskFinished(BuildEvent event) {
    }

    /**
     * Nothing happens.
     * @param event the BuildEvent which message was logged
     */
    public void messageLogged(BuildEvent event) {
    }

    /**
     * Passes the first presence status from each new user name back to the logger. A repeat from
     * the same name as the last one is ignored.
     */
    private static class _Listener extends PresenceAdapter {

        private JabberLogger _jabber=null;
        private String _lastUser=null;

        public _Listener(JabberLogger jl, Connection c,
                         JabberLogger jabber) {
            _jabber=jabber;
        }
        
        public void changedPresence(Hashtable presences,
                                    Presence p, 
                                    PresenceUserNode node, 
                                    String status) {
            // A status is recorded only when the node name differs from the previous one, so a
            // second probe answered by the same user leaves the status null until the wait runs
            // out.
            if (_lastUser==null||node.getName().compareTo(_lastUser)!=0) {
                _lastUser=node.getName();
                _jabber.setStatus(status);
            }
        }
        
        /**
         * There are no other notifications that are required.
         */
        public void error(Presence p) {            
        }
        public void subscribe(Presence p) {
        }
        public void subscribed(Presence p) {
        }
        public void unsubscribe(Presence p) {
        }
        public void unsubscribed(Presence p) {
        }
    }

    /* 
     * Set an instance variable. Used by the _Listener class.
     * 
     */
    private void setStatus(String status) {
        _status=status;
    }

    private String getStatus() {
        return(_status);
    }

    /* 
     * Return a Presence object based on the type 
     * (which is required) and an optional JID and the 
     * identifier 
     */
    private Presence _presence(String type, JID toAddress,String id) 
        throws InstantiationException {
        // A null type means "available".
        if (type == null) {
            type="available";
        }
  
        // Now create a presence object based on the type
        PresenceBuilder pb=new PresenceBuilder();
        pb.setType(type);
        
        if (toAddress != null) {
            pb.setToAddress(toAddress);
        }
        
        // In general, set the identifier
        if (id != null) {
            pb.setIdentifier(id);
        }
        
        // Create presence object
        Presence presence=new Presence(pb);
        return(presence);
    }
       
    // Optional, do only if required / desired
    private void _log(String message) {
        if (_messageOutputLevel >= Project.MSG_VERBOSE) {
            _outputStream.println(_PROGRAM_NAME+": "+message);
        }
    }

}
// JabberLogger
