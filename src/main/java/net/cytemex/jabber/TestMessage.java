/*
 * Connects to a fixed server on the client port, then sends an IQ "set" auth packet with the
 * constant credentials. It then sends one test message to a fixed full JID and sleeps forever, so
 * the process stays up holding the connection. Resolve or connect failures print a note and return
 * from main.
 */
package net.cytemex.jabber;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.Extension.IQAuthBuilder;
import org.jabber.jabberbeans.InfoQuery;
import org.jabber.jabberbeans.InfoQueryBuilder;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.MessageBuilder;
import org.jabber.jabberbeans.util.JID;

public class TestMessage
{
	public final static String SERVER = "chat.example";
	public final static String USER = "testuser";
	public final static String PASSWORD = "PASSWORD_PLACEHOLDER";
	public final static String RESOURCE = "alive";

	public static void main(String [] argv) 
	{
		ConnectionBean connBean = new ConnectionBean();
		try 
		{
			InetAddress serverAddr =
				InetAddress.getByName(SERVER);
			// Port 5222 is the standard Jabber/XMPP client port.
			connBean.connect(serverAddr, 5222);
		}
		catch (UnknownHostException e) 
		{
			System.out.println("Cannot resolve " +SERVER +":"+e.toString());
			return;
		}
		catch (IOException e) 
		{
			System.out.println("Cannot connect to "+SERVER);
			return;
		}
		System.out.println("Connected");
		// Build the Auth packet
		InfoQuery iq = null;
		InfoQueryBuilder iqb = new InfoQueryBuilder();
		IQAuthBuilder authb = new IQAuthBuilder();
		iqb.setType("set");
		authb.setUsername(USER);
		authb.setPassword(PASSWORD);
		authb.setResource(RESOURCE);
		try 
		{
			// The auth extension must be attached before iqb.build(), or the IQ would carry no
			// credentials.
			iqb.addExtension(authb.build());
		}
		catch (InstantiationException e) 
		{
			System.out.println("Fatal Error on Auth object build:");
			System.out.println(e.toString());
			// This exits the process with a failure status, unlike the later build failure, which
			// only returns from main.
			System.exit(1);
		}
		try 
		{
			iq = (InfoQuery)iqb.build();
		}
		catch (InstantiationException e) 
		{
			System.out.println("Fatal Error on IQ object build:");
			System.out.println(e.toString());
			return;
		}
		// send it
		System.out.println("Sending...");
		// Nothing waits for or checks the server's auth reply before the message is sent.
		connBean.send(iq);
		System.out.println("Sent");

		try 
		{
			MessageBuilder builder = new MessageBuilder();
			builder.setBody("Test body");
			builder.setSubject("test");
			// This addresses a full JID, so delivery targets the "Gabber" resource of that
			// account.
			builder.setToAddress(new JID("testuser",SERVER,"Gabber"));
			Message m = new Message(builder);
			connBean.send(m);
			// The loop never ends, and an interrupt only prints "timeout!" before sleeping again.
			for (;;) 
			{
				try 
				{
					Thread.sleep(9999);
				}
				catch (InterruptedException e) 
				{
					System.out.println("timeout!");
				}
			}
		}
		catch (Exception e) 
		{
			// Exceptions from building or sending the message are printed here, and main then
			// returns.
			e.printStackTrace();
		}
	}
}
