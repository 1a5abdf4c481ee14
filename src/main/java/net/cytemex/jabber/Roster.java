package net.cytemex.jabber;

import java.util.Enumeration;

import org.jabber.jabberbeans.IQBean;
import org.jabber.jabberbeans.RosterAdapter;
import org.jabber.jabberbeans.RosterBean;

/**
 * The roster represents all contacts that a user knows about.
 * The user administers the roster, adding new contacts and removing old
 * ones.
 */
public class Roster {
	/** Create a Roster for the given connection */
	public Roster(Connection conn) {
		_connection = conn;
	}
	
	/** Retrieve the contact list from the server */
	public Enumeration requestRoster()  throws JabberException
	{		
		try {
			IQBean iqb = new IQBean(_connection.getConnection());
			RosterBean rosterBean = new RosterBean();
			rosterBean.setIQBean(iqb);
			rosterBean.addRosterListener(new _Listener(this));
			// Cleared so the loop below waits for the replacedRoster callback.
			_roster = null;
			rosterBean.refreshRoster();
			int count = 0;
			// At most 100 polls of 100 ms, about 10 seconds. Running out of time raises no error.
			while (_roster == null && count < 100)
			{
				try {
					Thread.sleep(100);
				}
				catch (Exception ignore) {}
				count++;
			}
			// After the wait the result always comes from rosterBean.entries(), replacing whatever
			// the callback stored.
			_roster = rosterBean.entries();
		}
		catch (Exception e)
		{
			// getMessage() can be null, which gives an exception with no text.
			throw new JabberException(e.getMessage());
		}
		return _roster;
	}
	
	/** Get the roster */
	public Enumeration getRoster() {return _roster;}
	
	private void _done(org.jabber.jabberbeans.Extension.Roster r)
	{
		_roster = r.items();
	}
	
	//-----------------------------------------------------------------------
	// Private members and methods
	//-----------------------------------------------------------------------
	private static class _Listener extends RosterAdapter
	{
		public _Listener(Roster r)
		{
			_roster = r;
		}
		
		/**
		 * Incremental changes are ignored; only a full replacement ends the wait.
		 */
		public void changedRoster(org.jabber.jabberbeans.Extension.Roster r)
		{		
		}
		
		public void replacedRoster(org.jabber.jabberbeans.Extension.Roster r)
		{
			_roster._done(r);
		}
		
		private Roster _roster;
	};
	
	private Connection _connection = null;
	private volatile Enumeration _roster = null;
	private boolean _done = false;
}
