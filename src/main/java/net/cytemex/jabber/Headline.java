package net.cytemex.jabber;

/**
 * Headline is used to indicate a message of type "headline"
 */
public class Headline implements IMessageType{
	/** Override of Object.toString() to return string representation. */
	public final String toString() {return "headline";}
}
