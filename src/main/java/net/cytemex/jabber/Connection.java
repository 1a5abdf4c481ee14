package net.cytemex.jabber;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.ConnectionListener;
import org.jabber.jabberbeans.Packet;
import org.jabber.jabberbeans.PacketAdapter;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;

/**
 * Connection is used to create an manage a connection with a jabber
 * server.
 */
public class Connection {
	/** Default constructor */
	public Connection(){}
	
	/** Connect to the specified server and port */
	public void connect() throws JabberException
	{
		try {
			_connection = _connect();
			setConnection(_connection);
			// The listener exists only after a successful connect; send() before connect() works
			// on a null _connection.
			_listener = new _Listener(this);
		}
		catch (Exception e)
		{
			throw new JabberException(e.toString());
		}
	}
	
	/** Disconnect from server */
	public void disconnect()
	{
		// Set presence to unavailable
		try {
			// Sends "unavailable" before closing. This goes through send(), so it can wait up to
			// about 10 seconds. Any failure is ignored so the disconnect always happens.
			Presence p = new Presence(this);
			p.send("unavailable");
		}
		catch (Exception ignore) {}
		_connection.disconnect();
		// From here getConnection() returns null, so send() and the listener methods need a new
		// connect().
		_connection = null;
	}
	
	/** Getter */
	public String getPassword() {return _password;};
	
	/** Getter */
	public String getResource() {return _resource;}
	
	/** Getter */
	public String getUser() {return _user;}
	
	/** Setter */
	public void setPassword(String password) {_password = password;}
	
	/** Setter */
	public void setResource(String resource) {_resource = resource;}
	
	/** Setter */
	public void setUser(String user) {_user = user;}
	
	/** Add a ConnectionListener */
	public void addConnectionListener(ConnectionListener listener) 
	{
		getConnection().addConnectionListener(listener);
	}
	
	/** Remove a ConnectionListener */
	public void removeConnectionListener(ConnectionListener listener)
	{
		getConnection().delConnectionListener(listener);
	}
	
	/** Add a PacketListener */
	public void addPacketListener(PacketListener listener)
	{
		getConnection().addPacketListener(listener);
	}
	
	/** Remove a PacketListener */
	public void removePacketListener(PacketListener listener)
	{
		getConnection().delPacketListener(listener);
	}
	
	/** Getter */
	public int getPort() {return _port;}
	
	/** Setter */
	public void setPort(int port) {_port = port;}
	
	/** Getter */
	public String getServer() {return _server;}
	
	/** Setter */
	public void setServer(String server) {_server = server;}
	
	/** Getter */
	public ConnectionBean getConnection() {return _connection;}
	
	/** Setter */
	public void setConnection(ConnectionBean connection) {_connection = connection;}
	
	/** Send a Packet */
	public void send(Packet packet)	
	{
		// Reset before the listener is attached, so only a sentPacket event raised after this
		// point ends the wait.
		setDone(false);
		_connection.addPacketListener(_listener);
		try {
			_connection.send(packet);
			int count =0;
			// Waits for the bean to report the send, not for a server reply. At most 100 polls of
			// 100 ms, about 10 seconds; a timeout is not reported to the caller.
			while (!isDone() && count < 100)
			{
				count++;
				try {
					Thread.sleep(100);
				}
				catch (Exception ignore) {}
			}
		}
		finally {
			// Removed in finally so listeners never pile up across calls.
			_connection.delPacketListener(_listener);
		}
	}
	
	/** Get a string representation of the class */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		String line = System.getProperty("line.separator");
		
		// Every section depends on _server, so with no server the result is an empty string. The
		// length checks keep separators out of an empty buffer.
		if (_server != null)
		{
			sb.append("Server: ");
			sb.append(_server);
		}
		if (sb.toString().length() > 0) sb.append(line);
		if (_server != null)
		{
			sb.append("Port: ");
			sb.append(_port);
		}
		if (sb.toString().length() > 0) sb.append(line);
		if (_server != null)
		{
			sb.append("User: ");
			sb.append(_user);
		}
		if (sb.toString().length() > 0) sb.append(line);
		if (_server != null)
		{
			sb.append("Resource: ");
			sb.append(_resource);
		}
		
		return sb.toString();
	}
	
	//---------------------------------------------------------------
	// Private accessors
	//---------------------------------------------------------------
	private boolean isDone() {return _done;}
	private void setDone(boolean b) {_done = b;}
	private Packet getPacket() {return _packet;}
	private void setPacket(Packet packet) {_packet = packet;}
	
	//---------------------------------------------------------------
	// Class private members and methods
	//---------------------------------------------------------------
	/** Set to true after a packet has been sent. */
	private volatile boolean _done = false;
	/** Listener for packet events */
	private _Listener _listener = null;
	/** Packet set when a packet is received. */
	private Packet _packet = null;
	/** Connect to the server and return the ConnectionBean */
	private ConnectionBean _connect() throws UnknownHostException, IOException
	{
		ConnectionBean c = new ConnectionBean();
		// The server name is resolved here; the port defaults to 5222.
		c.connect(InetAddress.getByName(getServer()),getPort());
		return c;
	}	
	/** Internal class for catching and handling packet events.*/
	private static class _Listener extends PacketAdapter
	{
		public _Listener(Connection conn) {
			_conn = conn;
		}
		
		public void sentPacket(PacketEvent event)
		{
			// This callback can run on another thread while send() polls; _done is volatile so the
			// poller sees the change.
			_conn.setDone(true);
		}
		
		Connection _conn;
	}
		
	private ConnectionBean _connection = null;
	private int _port = 5222;
	private String _server = null;
	private String _password = "default";
	private String _resource = "auto:status";
	private String _user = "Computer";
}
