package net.cytemex.ant.event;

import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildLogger;

/**
 * A BuildLogger that loads the loggers named in the LoggerFactory resource bundle and forwards
 * every event to all of them through a dynamic proxy.
 */
public class LoggerFactory implements BuildLogger {

    // Program name
    private static final String _PROGRAM_NAME = "LoggerFactory";
    private static final String _BUNDLE_NAME="LoggerFactory";

    // Can be set in a properties file
    private static final String _LOGGERS_PROPERTY=_PROGRAM_NAME+".logger";
    private static final String _PASS_THROUGH_EXCEPTIONS_PROPERTY=
        _PROGRAM_NAME+".passthru";

    // Private instance variables
    private boolean _initialized=false;
    private boolean _emacsMode=false;
    private int _messageOutputLevel=0;
    private PrintStream _outputStream=null;
    private PrintStream _errorStream=null;
    private Vector _loggerList=new Vector();
    private BuildLogger _proxy=null;
    private boolean _passThroughExceptions=false;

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
     * Set whether or not to use Emacs mode. 
     * @param useEmacs whether to use Emacs mode
     */
    public void setEmacsMode(boolean useEmacs) {
        _emacsMode=useEmacs;
    }

    /**
     * Set the PrintStream which to write an error too.
     * @param err the stream to write to
     */
    public void setErrorPrintStream(PrintStream err) {
        _errorStream=err;
    }
    /**
     * Start sending events
     * @param event the BuildEvent which signified it started
     */
    public void buildStarted(BuildEvent event) {
        // Each event calls _init first, so the loggers are created on whichever event comes first.
        _init(event);

        if (_proxy != null) {
            _proxy.buildStarted(event);
        }
    }

    /**
     * Finish sending event
     */
    public void buildFinished(BuildEvent event) {
        _init(event);

        if (_proxy != null) {
            _proxy.buildFinished(event);
        }
    }
       
    /**
     * Start sending events
     * @param event the BuildEvent which targettede started
     */
    public void targetStarted(BuildEvent event) {
        _init(event);

        if (_proxy != null) {
            _proxy.targetStarted(event);
        }
    }

    /**
     * Finish sending events
     * @param event the BuildEvent which targetted finished
     */
    public void targetFinished(BuildEvent event) {
        _init(event);

        if (_proxy != null) {
            _proxy.targetFinished(event);
        }
    }

    /**
     * Pass the event on to the loggers.
     * @param event the BuildEvent which task started
     */
    public void taskStarted(BuildEvent event) {
        _init(event);

        if (_proxy != null) {
            _proxy.taskStarted(event);
        }
    }

    /**
     * Pass the event on to the loggers.
     * @param event the BuildEvent which task finished
     */
    public void taskFinished(BuildEvent event) {
        _init(event);

        if (_proxy != null) {
            _proxy.taskFinished(event);
        }
    }

    /**
     * Pass the event on to the loggers.
     * @param event the BuildEvent which message was logged
     */
    public void messageLogged(BuildEvent event) {
        _init(event);

        if (_proxy != null) {
            _proxy.messageLogged(event);
        }
    }

    private void _init(BuildEvent event) {
        try {
            if (!_initialized) {
                // The flag is set before loading, so a failed load is never retried. In that case
                // _proxy stays null and all events are dropped.
                _initialized=true;
                
                ResourceBundle resources=
                    PropertyResourceBundle.getBundle(_BUNDLE_NAME);

                // Pass through exceptions 
                try {
                    String ptExceptions=
                        resources.getString(_PASS_THROUGH_EXCEPTIONS_PROPERTY);
                    if (ptExceptions != null) {
                        // The Boolean is auto-unboxed; any text other than "true" (in any case)
                        // gives false.
                        _passThroughExceptions=Boolean.valueOf(ptExceptions);
                    }
                }
                catch (MissingResourceException mre) {
                    // It's okay, fail silently..
                }

                // Start a logger instance for each class listed
                String loggerList=resources.getString(_LOGGERS_PROPERTY);
                StringTokenizer stLoggerName=new StringTokenizer(loggerList,",");
                while (stLoggerName.hasMoreTokens()) {
                    // Names are not trimmed, so a space after a comma makes the class lookup fail.
                    String loggerName=stLoggerName.nextToken();
                    try {
                        BuildLogger logger=
                            (BuildLogger)Class.forName(loggerName).newInstance();
                        _loggerList.add(logger);
                        // The loggers receive the settings in force at first use; later setter
                        // calls on this factory are not passed on.
                        logger.setOutputPrintStream(_outputStream);
                        logger.setErrorPrintStream(_errorStream);
                        logger.setMessageOutputLevel(_messageOutputLevel);
                        logger.setEmacsMode(_emacsMode);
                    }
                    catch (Exception e) {
                        // Well, try the rest of them.
                        _errorStream.println(_PROGRAM_NAME+
                                             ": Failed to load logger class "+
                                             loggerName);
                    }
                }
                InvocationHandler handler=new _Handler();
                
                _proxy = (BuildLogger)Proxy.newProxyInstance(getClass().getClassLoader(),
                                                             new Class[] { BuildLogger.class },
                                                             handler);
            } // _initialized
        } catch (Exception e) {
            _errorStream.println(_PROGRAM_NAME+": Failed to run BuildFactory");
            e.printStackTrace(_errorStream);
        }
    }

    private class _Handler implements InvocationHandler {
        public Object invoke(Object proxy,
                         Method method,
                         Object[] args) throws Throwable {
            // Loggers run in the order listed. With passthru set, the first exception stops the
            // rest of the loggers and reaches the proxy caller. Otherwise each failure is printed
            // and the loop goes on.
            for (int i=0; i<_loggerList.size(); i++) {
                if (_passThroughExceptions) {
                    try {
                        method.invoke(_loggerList.elementAt(i),args);
                    }
                    catch (InvocationTargetException ite) {
                        // Pass on the logger's own exception, not the reflection wrapper.
                        throw(ite.getTargetException());
                    }
                }
                else {
                    try {
                        method.invoke(_loggerList.elementAt(i),args);
                    }
                    catch (Throwable t) {
                        // Catch all the exceptions..
                        t.printStackTrace(_errorStream);
                    }
                }
            }
            // Every BuildLogger method returns void, so null is always a valid result.
            return(null);
        }
    }
}
// LoggerFactory
