/*
 * Keeps a roster's presence subscriptions mutual over a Jabber connection, using a PresenceBean
 * bound to that connection's underlying bean. Initialize registers the inner listener, requests
 * the roster and announces "available" presence. Each presence sent goes through the
 * three-argument _presence, which builds a fresh Presence on the shared connection. The listener
 * answers incoming subscribe or unsubscribe requests by sending back a matching reply and a
 * matching request of its own.
 */
package net.cytemex.jabber;

import java.util.Hashtable;

import org.jabber.jabberbeans.PresenceAdapter;
import org.jabber.jabberbeans.PresenceBean;
import org.jabber.jabberbeans.PresenceUserNode;
import org.jabber.jabberbeans.util.JID;

public class Subscription
{
	private Connection	_connection = null;
	private PresenceBean _presenceBean = null;

	public Subscription(Connection connection)
	{
		_connection = connection;
		// The bean is tied to the connection here, before Initialize adds any listener to it.
		_presenceBean = new PresenceBean();
		_presenceBean.setConnBean(connection.getConnection());
	}
	
	public void Initialize() throws JabberException
	{
		try
		{
			// Only the second argument is kept by the listener, so the first one has no effect.
			_Listener listener = new _Listener(this, this);
			_presenceBean.addPresenceListener(listener);
			// The roster request goes out before any presence is announced.
			new Roster(_connection).requestRoster();
			_presence();
			// This sends the same "available" presence to the server JID that _presence() has just
			// sent.
			_presence(null, new JID(_connection.getServer()));
		}
		catch(JabberException exception)
		{
			// Re-throw the JabberException
			throw exception;
		}
		catch(Exception exception)
		{
			// Otherwise wrap the exception in a JabberException
			throw new JabberException(exception.toString());
		}
	}
	
	private void _presence() throws InstantiationException
	{
		// A null state becomes "available", so this addresses an available presence to the
		// server's own JID.
		_presence(null, new JID(_connection.getServer()));
	}

	private void _presence(String presenceState) throws InstantiationException
	{
		_presence(presenceState, null);
	}

	/**
	 * A null state defaults to "available", so _presence(null, serverJid) sends type "available"
	 * to the server, while a null JID is passed to send unchanged.
	 */
	private void _presence(String presenceState, JID to) throws InstantiationException
	{
		// Default presence state is available
		if(presenceState == null)
		{
			presenceState = "available";
		}
		
		Presence presence = new Presence(_connection);

		// Send the presence
		presence.send(presenceState, to, null);
	}
	
	private boolean _done(Presence presence)
	{
		// Gives false for every presence.
		return false;
	}
	

	private static class _Listener extends PresenceAdapter
	{
		private Subscription _subscription = null;

		public _Listener(Subscription owner, Subscription subscription)
		{
			_subscription = subscription;
		}
		
		
		public void changedPresence(Hashtable resources,org.jabber.jabberbeans.Presence p,PresenceUserNode newPresenceNode, String resource) 
		{
		}

		public void subscribe(org.jabber.jabberbeans.Presence p)
		{
			try
			{
				JID to = p.getFromAddress();
				// The resource is dropped to make a bare user@server JID, so replies address the
				// account rather than one client resource.
				JID from = new JID(to.getUsername(),to.getServer(),null);
				// Approving first and then requesting back makes the subscription mutual.
				_subscription._presence("subscribed", from);
				_subscription._presence("subscribe", from);
			}
			catch(Exception e)
			{
				// Failures are only printed, so a bad address never propagates out of the
				// callback.
				e.printStackTrace();
			}
		}

		public void unsubscribe(org.jabber.jabberbeans.Presence p)
		{
			try
			{
				JID to = p.getFromAddress();
				JID from = new JID(to.getUsername(),to.getServer(),null);
				// This mirrors subscribe: it confirms the removal and then drops the reverse
				// subscription too.
				_subscription._presence("unsubscribed", from);
				_subscription._presence("unsubscribe", from);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}


		public void unsubscribed(org.jabber.jabberbeans.Presence p)
		{
		}

		public void subscribed(org.jabber.jabberbeans.Presence p)
		{
		}

		public void error(org.jabber.jabberbeans.Presence p)
		{
			System.out.println("Presence error");
		}
	}
}
