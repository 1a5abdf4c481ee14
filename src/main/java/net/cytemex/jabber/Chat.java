package net.cytemex.jabber;

/**
 * Chat is used to indicate a message of type "chat"
 */
public class Chat implements IMessageType {
	/** Override of Object.toString() to return string representation. */
	public final String toString() {return "chat";}
}
