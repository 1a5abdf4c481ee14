/*
 * Register sends registration queries to the server over an IQBean built from the connection's
 * ConnectionBean. A "get" asks for the required fields, and a "set" carries username, password
 * and, when set, email and name to create the account. Each public call builds a packet, records
 * its identifier, attaches a fresh _Listener, sends the packet, then polls for the listener to
 * store the matching InfoQuery reply in the volatile _packet field. A private helper parses that
 * reply, and a finally block removes the listener. The IQBean is bound in the constructor, so the
 * Connection should be connected first, since getConnection returns null until connect runs.
 */
package net.cytemex.jabber;

import java.util.Enumeration;
import java.util.Vector;

import org.jabber.jabberbeans.Extension.IQRegister;
import org.jabber.jabberbeans.Extension.IQRegisterBuilder;
import org.jabber.jabberbeans.IQBean;
import org.jabber.jabberbeans.InfoQuery;
import org.jabber.jabberbeans.InfoQueryBuilder;
import org.jabber.jabberbeans.Packet;
import org.jabber.jabberbeans.PacketAdapter;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.util.JID;

/**
 * 
 * Register is used to register with a jabber server.
 */
public class Register {
	/** Create a Register for the given connection */
	public Register (Connection connection) {
		_connection = connection;
		// The IQBean wraps whichever ConnectionBean the Connection holds now, so a later reconnect
		// on that Connection is not seen by this Register.
		_iqBean = new IQBean(connection.getConnection());
	}
	
	/** Getter */
	public String getEmailAddress() {return _emailAddress;}
	
	/** Getter */
	public String getName() {return _name;}
	
	/** Getter */ 
	public String getPassword() {return _password;}
	
	/** Getter */
	public String getUserName() {return _userName;}
	
	/** Setter */
	public void setEmailAddress(String address) {_emailAddress = address;}
	
	/** Setter */
	public void setName(String name) {_name = name;}
	
	/** Setter */
	public void setPassword(String password) {_password = password;}
	
	/** Setter */
	public void setUserName(String name) {_userName = name;}
	
	/** Getter */
	public String getResource() {return _resource;}
	
	/** Setter */
	public void setResource(String resource) {_resource = resource;}
	
	/** 
	 * Get a list of the fields required for server registration 
	 */
	public RegistrationInfo getRequiredFields() throws JabberException
	{		
		RegistrationInfo info = null;
		// Constructing the listener resets _packet to null, so a reply left from an earlier call
		// cannot end the wait below early.
		_Listener listen = new _Listener(this);
		try {
			InfoQuery packet = _buildRegisterPacket(_GET);
			// _identifier must be set before the listener is added, because receivedPacket calls
			// equals on it for every incoming packet.
			_identifier = packet.getIdentifier();
			_iqBean.addPacketListener(listen);
			_iqBean.send(packet);
			int count = 0;
			// The loop polls at most 100 times with 100 ms sleeps, about ten seconds, and stops as
			// soon as the listener stores a matching reply.
			while (getPacket() == null  && count < 100)
			{
				try {
					count++;
					Thread.sleep(100);
				}
				catch (Exception ignore) {}
			}
			// On a timeout info stays null, so the caller gets null rather than an exception.
			if (getPacket() != null)
				info = _getRequiredFields();
		}
		catch (Exception e)
		{
			// Any failure, including the JabberException that _getRequiredFields raises for an
			// error reply, is rewrapped with the original's toString as its message.
			throw new JabberException(e.toString());
		}
		finally
		{
			_iqBean.delPacketListener(listen);
		}
		
		return info;
	}
	
	/** Perform registration using the current values */
	public void register() throws JabberException, UserNameNotAvailableException
	{
		_Listener listen = new _Listener(this);
		int count = 0;
		try {
			InfoQuery packet = _buildRegisterPacket(_SET);
			_identifier = packet.getIdentifier();
			_iqBean.addPacketListener(listen);
			_iqBean.send(packet);
			count = 0;
			while (getPacket() == null && count < 100)
			{
				try {
					count++;
					Thread.sleep(100);
				}
				catch (Exception ignore) {}
			}
			// A timeout and a reply that does not confirm registration both end in the same
			// JabberException naming the user and server.
			if (getPacket() == null || !_checkForRegisteredInPacket())
				throw new JabberException("Failed to register " + getUserName() + " on server " + _connection.getServer());
		}
		catch (UserNameNotAvailableException e)
		{
			// This is rethrown unchanged so that the general catch below does not turn it into a
			// plain JabberException.
			throw e;
		}
		catch (Exception e) 
		{
			throw new JabberException(e.toString());
		}
		finally
		{
			_iqBean.delPacketListener(listen);
		}
	}
	
	/** Override of finalize. Cleans up objects. */
	protected void finalize() {_connection = null;}
	
	//-----------------------------------------------------------------------
	// Private members and methods
	//-----------------------------------------------------------------------
	
	/** Loop through the registration packet to get information returned by server */
	private RegistrationInfo _getRequiredFields() throws JabberException
	{
		RegistrationInfo info = null;
		Enumeration e = null;
		IQRegister reg = null;
		
		if (getPacket() instanceof InfoQuery)
		{
			InfoQuery packet = (InfoQuery) getPacket();
			if (packet.getType().compareTo("error") == 0)
				throw new JabberException("Error - " + packet.getErrorText());
			e = packet.Extensions();
			while (e.hasMoreElements())
			{
				Object o = e.nextElement();
				if (o instanceof IQRegister)
				{
					reg = (IQRegister) o;
					Enumeration iter = reg.getNames();
					Vector v = new Vector();
					while (iter.hasMoreElements())
					{
						Object name = iter.nextElement();
						// "instructions" is kept out of the field list and passed separately as
						// the instruction text. For example, the names instructions, username and
						// password yield the fields username and password.
						if (name.toString().compareTo("instructions") != 0) v.add(name);
					}
					info = new RegistrationInfo(reg.getValue("instructions"),v.elements());
					// Only the first IQRegister extension is read; if there is none, null is
					// returned.
					break;
				}
			}
		}
		reg = null;
		e = null;
		
		return info;
	}
	
	/** Check to see that the user has been registered. */
	private boolean _checkForRegisteredInPacket() throws UserNameNotAvailableException, JabberException
	{
		boolean b = false;
		Enumeration e = null;
		IQRegister reg = null;
		
		if (getPacket() instanceof InfoQuery)
		{
			InfoQuery packet = (InfoQuery) getPacket();
			if (packet.getType().compareTo("error") == 0)
			{
				// Error code 409 becomes UserNameNotAvailableException so callers can tell a taken
				// name apart from other server errors.
				if (packet.getErrorCode().compareTo("409") == 0)
                                        throw new UserNameNotAvailableException("User name is already in use");
				else
					throw new JabberException("Error - " + packet.getErrorText());
			}
			e = packet.Extensions();
			while (e.hasMoreElements())
			{
				Object o = e.nextElement();
				if (o instanceof IQRegister)
				{
					reg = (IQRegister) o;
					Enumeration iter = reg.getNames();
					while (iter.hasMoreElements())
					{
						Object name = iter.nextElement();
						if (name.toString().compareTo("registered") == 0)
						{
							b = true;
							break;
						}
					}
					// Only the first register extension is examined
					break;
				}
			}
			// A "result" reply with no extensions at all also counts as a successful registration.
			if (!b && !packet.Extensions().hasMoreElements() && packet.getType().compareTo("result") == 0)
				b = true;
		}
		reg = null;
		e = null;
		
		return b;
	}
	
	/** Build the registration packet according to the given parameters. */
	private InfoQuery _buildRegisterPacket(String type) throws InstantiationException
	{
		InfoQueryBuilder qBuilder = new InfoQueryBuilder();
		IQRegisterBuilder iqRegBuilder = new IQRegisterBuilder();
		
		qBuilder.setType(type);
		// Only a "set" carries the credentials; a "get" sends an empty register extension.
		if (type.compareTo(_SET) == 0)
		{
			iqRegBuilder.set(_USERNAME, getUserName());
			iqRegBuilder.set(_PASSWORD, getPassword());
			if (getEmailAddress() != null) 
				iqRegBuilder.set(_EMAIL, getEmailAddress());
			if (getName() != null)
				iqRegBuilder.set(_NAME, getName());
		}
		qBuilder.addExtension(iqRegBuilder.build());
		// The query is addressed to a JID built from the current user name, the connection's
		// server and the resource.
		qBuilder.setToAddress(new JID(getUserName(), _connection.getServer(), getResource()));
		
		return new InfoQuery(qBuilder);
	}
	
	/** Set the packet received by this class */
	private void setPacket(Packet packet) {_packet = packet;}
	
	/** Get the packet received by this class */
	private Packet getPacket() {return _packet;}
	
	//-----------------------------------------------------------------------
	// Private members Constants
	//-----------------------------------------------------------------------
	private static final String _USERNAME =  "username";
	private static final String _PASSWORD =  "password";
	private static final String _EMAIL    =  "email";
	private static final String _NAME     =  "name";
	private static final String _GET      =  "get";
	private static final String _SET      =  "set";
	 
	//-----------------------------------------------------------------------
	// Private members and methods
	//-----------------------------------------------------------------------
	private Connection _connection = null;
	private String _emailAddress = null;
	private String _name = null;
	private String _password = null;
	private String _userName = null;
	private String _resource = null;
	
	private volatile Packet _packet = null;
	/** Identifier of the request whose reply is awaited */
	private String _identifier = null;
	private IQBean _iqBean = null;
	
	private static class _Listener extends PacketAdapter
	{
		public _Listener(Register reg) {
			_register = reg;
			_register.setPacket(null);
		}
		
		public void receivedPacket(PacketEvent event)
		{
			// Only InfoQuery packets whose identifier matches the pending request are kept, so
			// other IQ traffic on the shared connection cannot satisfy the wait.
			if (event.getPacket() instanceof InfoQuery && _register._identifier.equals(event.getPacket().getIdentifier()))
				_register.setPacket(event.getPacket());
		}
		
		Register _register;
	}
}
