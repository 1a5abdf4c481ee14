package net.cytemex.jabber;

import org.jabber.jabberbeans.PresenceBuilder;
import org.jabber.jabberbeans.util.JID;

/**
 * Presence allows the presence status to be changed.
 * The presence is used to maintain the current status of a user on a
 * server.  It is broadcasted to interested parties, which are disclosed
 * in the user's roster information.  Presence can represent one of
 * many states, ranging from "just stepped out" to "gone for good".
 */
public class Presence {
	/** Create Presence object with a connection in order to manipulate a user's
	 * presence status. */
	public Presence(Connection con)
	{
		_connection = con;
	}
	
	/**
	 * Sends an "available" presence to the Jabber server.
	 */
	public void send() throws InstantiationException
	{
		send(null,null,null);
	}
	
	/**
	 * Sends the presence of type "presenseType" to the jabber server.  The
	 * main presence types are "available" and "unavailable", with the default
	 * being available.
	 */
	public void send(String presenseType) throws InstantiationException
	{
		send(presenseType,null,null);
	}
	
	/**
	 * Sends the presence of type "presenceType" to the jabber server, only 
	 * delivering it to the to address specified.
	 * <p/>
	 * "toAddress" refers to a valid address.
	 */
	public void send(String presenceType, JID toAddress, JID fromAddress) throws InstantiationException
	{
		// A null type is sent as "available", so send() and send(null) are equivalent.
		if (presenceType == null) presenceType = "available";
		
		PresenceBuilder pb = new PresenceBuilder();
		pb.setType(presenceType);
		
		// Null addresses are left unset on the builder.
		if (toAddress != null) pb.setToAddress(toAddress);
		if (fromAddress != null) pb.setFromAddress(fromAddress);
		
		org.jabber.jabberbeans.Presence p = new org.jabber.jabberbeans.Presence(pb);
		
		// Goes through Connection.send, so this blocks until the send is reported or about 10
		// seconds pass.
		_connection.send(p);
	}
	
	//--------------------------------------------------------------------------
	// Private members and methods
	//--------------------------------------------------------------------------
	private Connection _connection = null;
	
}
