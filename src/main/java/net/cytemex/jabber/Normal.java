package net.cytemex.jabber;

/**
 * Normal is used to indicate a message of type "normal"
 */
public class Normal implements IMessageType {
	/**Override of Object.toString(); */
	public final String toString() {return "normal";}
}
