package net.cytemex.jabber;

import org.jabber.jabberbeans.Extension.IQSearchRequestBuilder;
import org.jabber.jabberbeans.IQBean;
import org.jabber.jabberbeans.InfoQuery;
import org.jabber.jabberbeans.InfoQueryBuilder;
import org.jabber.jabberbeans.Packet;
import org.jabber.jabberbeans.PacketAdapter;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.util.JID;

/**
 * Search is used to search for users on the server
 */
public class Search {
	/** Basic constructor with the connection */
	public Search(Connection con)
	{
		_connection = con;
		_listener = new _Listener(this);
		_iqBean = new IQBean(_connection.getConnection());
	}
	
	/** Search for all users on the server and print the response */
	public void searchForAll() throws JabberException
	{
		try {
			InfoQueryBuilder qBuilder = new InfoQueryBuilder();
			qBuilder.setType("set");
			IQSearchRequestBuilder request = new IQSearchRequestBuilder();
			// Asks for every entry whose email matches the wildcard "*".
			request.set("email","*");
			qBuilder.addExtension(request.build());
			// Addressed to the server's bare JID, with no user or resource.
			qBuilder.setToAddress(new JID(_connection.getServer()));
			InfoQuery p = new InfoQuery(qBuilder);
			// The identifier is set and the old reply cleared before the listener is attached and
			// the packet sent. This way a quick reply is not missed and a stale one is not taken.
			_identifier = p.getIdentifier();
			setPacket(null);
			_iqBean.addPacketListener(_listener);
			_iqBean.send(p);
			
			int count = 0;
			// At most 100 polls of 100 ms, about 10 seconds.
			while (getPacket() == null && count < 100)
			{
				try {
					count++;
					Thread.sleep(100);
				}
				catch (Exception e) {}
			}
			// Without a reply nothing is printed and no error is raised.
			if (getPacket() != null)
				System.out.println(getPacket().toString());
		}
		catch (Exception e)
		{
			throw new JabberException(e.toString());
		}
	}
	
	/** Set the packet received back from the server */
	private void setPacket(Packet packet) {_packet = packet;}
	
	/** Get the packet received back from the server */
	private Packet getPacket() {return _packet;}
	
	private static class _Listener extends PacketAdapter
	{
		public _Listener(Search s)
		{
			_search = s;
			_search.setPacket(null);
		}
		
		public void receivedPacket(PacketEvent event)
		{
			if (event.getPacket() instanceof InfoQuery && _search._identifier.equals(event.getPacket().getIdentifier()))
				_search.setPacket(event.getPacket());
		}
		
		Search _search;
	}
	
	private Connection _connection = null;
	private IQBean _iqBean = null;
	private volatile Packet _packet = null;
	/** Identifier of the search request whose reply is awaited */
	private String _identifier = null;
	private _Listener _listener = null;
}
