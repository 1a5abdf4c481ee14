package net.cytemex.jabber;

/**
 * Thrown when a jabber connection encounters a problem.
 */
public class JabberException extends Exception
{
	/** Create a JabberException with no description */
	public JabberException() {super(); }
	
	/** Create a JabberException with a description */
	public JabberException(String message) {super (message); }
}
