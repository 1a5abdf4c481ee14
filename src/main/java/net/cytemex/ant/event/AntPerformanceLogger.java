package net.cytemex.ant.event;

import java.io.PrintStream;

import net.sf.antcontrib.perf.AntPerformanceListener;

import org.apache.tools.ant.BuildLogger;

/**
 *
 * A class to augment ant-contrib's AntPerformance class for 
 * Ant events.
 *
 *
 */
public class AntPerformanceLogger extends AntPerformanceListener 
    implements BuildLogger  {

    // Private instance variables
    private int _messageOutputLevel=0;
    /**
     * These streams are only stored here; nothing in this class writes to them.
     */
    private PrintStream _outputStream=null;
    private PrintStream _errorStream=null;

    /**
     * Timing behaviour comes from AntPerformanceListener. This class adds the BuildLogger setters
     * so Ant can install it as a logger.
     */
    public AntPerformanceLogger() {
	super();
    }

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
}
// AntPerformanceLogger
