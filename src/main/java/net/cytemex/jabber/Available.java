package net.cytemex.jabber;

/**
 * Available is used to designate presence able to send and receive
 * messages.
 */
public class Available implements IPresence {
	/** Override of Object.toString() to return string representation. */
	public final String toString() {return "available";}
}
