package net.cytemex.jabber;

import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.MessageBuilder;
import org.jabber.jabberbeans.util.JID;

/**
 * SendMessage sends a message to someone listed in the roster as being either
 * offline or online.
 */
public class SendMessage {
	/** Create a SendMessage for the given connection */
	public SendMessage(Connection c) {
		_connection = c;
	}
	
	/** 
	 * Get a string representation of the class
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		String line = System.getProperty("line.separator");
		
		// Null fields are left out. "Presence Only" is always the last line and has no trailing
		// separator.
		if (getServer() != null) {buffer.append("Server: "); buffer.append(getServer()); buffer.append(line);}
		if (getMessage() != null) {buffer.append("Message: "); buffer.append(getMessage()); buffer.append(line);}
		if (getMessageType() != null) {buffer.append("MessageType: "); buffer.append(getMessageType()); buffer.append(line);}
		if (getSubject() != null) {buffer.append("Subject: "); buffer.append(getSubject()); buffer.append(line);}
		if (getToAddress() != null) {buffer.append("To: "); buffer.append(getToAddress()); buffer.append(line);}
		if (getToResource() != null) {buffer.append("ToResource: "); buffer.append(getToResource()); buffer.append(line);}
		if (getPresence() != null) {buffer.append("Presence: "); buffer.append(getPresence().toString()); buffer.append(line);}
		buffer.append("Presence Only: ");
		buffer.append(isPresenceOnly());
		
		return buffer.toString();
	}
	
	/** Send the message */
	public void send() throws JabberException
	{
		try {
			// The presence is sent before the message, so the status changes first. Each send can
			// block up to about 10 seconds in Connection.send.
			if (_presence != null)
			{
				Presence presence = new Presence(_connection);
				presence.send(_presence.toString());
			}
			// With presenceOnly set, only the presence goes out. With no presence and presenceOnly
			// set, nothing is sent.
			if (!_presenceOnly)
			{
				Message message = _message();
				_connection.send(message);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The cause's message can be null, which gives a JabberException with no text.
			throw new JabberException(e.getMessage());
		}
	}
	
	/** Getter */	
	public String getMessage() {return _message;}
	
	/** Setter */
	public void setMessage(String message) {_message = message;}
	
	/** Getter */
	public String getServer() {return _server;}
	
	/** Setter */
	public void setServer(String server) {_server = server;}
	
	/** Getter */	
	public String getSubject() {return _subject;}
	
	/** Setter */
	public void setSubject(String subject) {_subject = subject;}
	
	/** Getter */
	public String getToAddress() {return _toUser;}
	
	/** Setter */
	public void setToAddress(String toAddress) {_toUser = toAddress;}
	
	/** Getter */
	public IPresence getPresence() {return _presence;}
	
	/** Setter */
	public void setPresence(IPresence presence) {_presence = presence;}
	
	/** Is presence all that will be sent? */
	public boolean isPresenceOnly() {return _presenceOnly;}
	
	/** Setter -- set to true to send only the presence packet.*/
	public void setPresenceOnly(boolean presenceOnly) {_presenceOnly = presenceOnly;}
	
	/** Getter */
	public String getToResource() {return _toResource;}
	
	/** Setter */
	public void setToResource(String toResource) {_toResource = toResource;}
	
	/** Getter */
	public IMessageType getMessageType() {return _messageType;}
	
	/** Setter */
	public void setMessageType(IMessageType messageType) {_messageType = messageType;}
	
	/** Clean up object before garbage collection. */
	protected void finalize()
	{
		_connection = null;
	}
	//-----------------------------------------------------------------------
	// Private members and methods
	//-----------------------------------------------------------------------
	
	/** Build the message packet */
	private Message _message() throws InstantiationException
	{
		MessageBuilder mBuilder = new MessageBuilder();
		mBuilder.setSubject(getSubject());
		mBuilder.setBody(getMessage());
		// The recipient is toAddress@server/toResource, using this object's own server field, not
		// the connection's.
		mBuilder.setToAddress(new JID(getToAddress(), getServer(),getToResource()));
		// Without a message type, the builder's default type is used.
		if (getMessageType() != null) mBuilder.setType(getMessageType().toString());
		return new Message(mBuilder);
	}
	
	/** Container for the message itself */
	private String _message = null;
	/** Server to connect to */
	private String _server = null;
	/** Subject of the message */
	private String _subject = null;
	/** User to send the message to */
	private String _toUser = null;
	/** Resource of the "to" user */
	private String _toResource = null;
	/** Type of message to send */
	private IMessageType _messageType = null;
	/** Presence to send first, if any */
	private IPresence _presence = null;
	/** Send only the presence? Default is false */
	private boolean _presenceOnly = false;
	
	private Connection _connection = null;
}
