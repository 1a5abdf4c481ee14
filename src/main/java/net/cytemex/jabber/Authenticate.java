package net.cytemex.jabber;

import org.jabber.jabberbeans.Extension.IQAuthBuilder;
import org.jabber.jabberbeans.IQBean;
import org.jabber.jabberbeans.InfoQuery;
import org.jabber.jabberbeans.InfoQueryBuilder;
import org.jabber.jabberbeans.Packet;
import org.jabber.jabberbeans.PacketAdapter;
import org.jabber.jabberbeans.PacketEvent;

/**
 * Authenticate is used to add authentication to a raw jabber connection so
 * that they can be used with the rest of the API.
 */
public class Authenticate {
	/** Create an Authenticate for the given connection */
	public Authenticate(Connection con)
	{
		_connection = con;
		_listener = new _Listener(this);
		_iqBean = new IQBean(_connection.getConnection());
	}
	
	
	/**
	 * Authenticate the user that was specified with the given password and
	 * resource identification.
	 */
	public void authenticate() throws JabberException
	{
		// Clears any reply left from an earlier call so the wait below ends only on a packet that
		// arrives after this point.
		setPacket(null);
		_iqBean.addPacketListener(_listener);
		
		try {
			InfoQuery packet = _authorize();
			_iqBean.send(packet);	
			int count = 0;
			// Polls every 100 ms at most 100 times, so a reply has about 10 seconds to arrive
			// before it counts as missing.
			while (getPacket() == null && count < 100)
			{
				try {
					count++;
					Thread.sleep(100);
				}
				catch (Exception ignore) {}
			}
			
			Packet response = getPacket();
			// Any InfoQuery seen while the listener is attached counts as the reply; a type of
			// "error" means the server refused the credentials.
			if (response == null || !(response instanceof InfoQuery))
			{
				System.err.println("Packet: " + response);
				throw new JabberException("Wrong response to authentication request");
			}
			packet = (InfoQuery) getPacket();
			if (packet.getType().compareTo("error") == 0)
				throw new JabberException("Authentication error - " + packet.getErrorText());
		}
		catch (Exception e)
		{
			// Every failure, including the two JabberExceptions above, is rewrapped here, so the
			// caller's message starts with the inner exception's toString().
			throw new JabberException(e.toString());
		}
		finally {
			// Detached even on failure so later IQ traffic cannot overwrite _packet.
			_iqBean.delPacketListener(_listener);
		}
	}
	
	/**
	 * Get the password used credential validation
	 */
	public String getPassword() {return _password;}
	
	/**
	 * Get the client resource used for validation
	 */
	public String getResource() {return _resource;}
	
	/**
	 * Get the user name used for validation
	 */
	public String getUser() {return _user;}
	
	/**
	 * Set the password used for validation
	 */
	public void setPassword(String password) {_password = password;}
	
	/**
	 * Set the client resource used for validation
	 */
	public void setResource(String resource) {_resource = resource;}
	
	/** 
	 * Set the user used for validation
	 */
	public void setUser(String user) {_user = user;}
	
	//-----------------------------------------------------------------------------
	// Private members and methods
	//-----------------------------------------------------------------------------
	private void setPacket(Packet packet) {_packet = packet;}
	private Packet getPacket() {return _packet;}
	
	/* Generate an IQ:auth packet to send to the server. */
	private InfoQuery _authorize() throws InstantiationException
	{
		InfoQueryBuilder qBuilder = new InfoQueryBuilder();
		IQAuthBuilder authBuilder = new IQAuthBuilder();
		
		qBuilder.setType("set");
		authBuilder.setUsername(getUser());
		authBuilder.setPassword(getPassword());
		authBuilder.setResource(getResource());
		qBuilder.addExtension(authBuilder.build());
		
		return new InfoQuery(qBuilder);
	}
	
	/** Response packet received from the server */
	private volatile Packet _packet = null;	
	/** IQBean associated with the current connection */
	private IQBean _iqBean = null;
	/** Listener for authentication response packets */
	private _Listener _listener = null;
	
	/** Internal class for listening for authentication response packets */
	private static class _Listener extends PacketAdapter
	{
		public _Listener(Authenticate a) {
			_auth = a;
			_auth.setPacket(null);
		}
		
		public void receivedPacket(PacketEvent event)
		{
			// Only InfoQuery packets are kept; other packets on the bean are ignored.
			if (event.getPacket() instanceof InfoQuery)
				_auth.setPacket(event.getPacket());
		}
		
		Authenticate _auth;
	}
	
	private Connection _connection = null;
	private String _password = "default";
	private String _resource = "auto:status";
	private String _user = "Computer";
}
