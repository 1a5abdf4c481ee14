// Stand-in for the JabberBeans library (no registry serves it), written for this project's calls.
package org.jabber.jabberbeans;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.jabber.jabberbeans.util.XML;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A client connection to a Jabber server, speaking the pre-1.0 stream over a TCP socket.
 * A reader thread turns each stanza the server sends into a packet for the PacketListeners.
 */
public class ConnectionBean {

    private Socket _socket=null;
    private PrintWriter _out=null;
    private Vector _packetListeners=new Vector();
    private Vector _connectionListeners=new Vector();

    /** Open the socket, start the stream and the thread that reads the server's stream. */
    public void connect(InetAddress address, int port) throws IOException {
        _socket=new Socket(address,port);
        _out=new PrintWriter(new OutputStreamWriter(_socket.getOutputStream(),"UTF-8"));
        _write("<stream:stream to='"+address.getHostName()+"' xmlns='jabber:client'"+
               " xmlns:stream='http://etherx.jabber.org/streams'>");
        Thread reader=new Thread(new _Reader(),"jabber reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** End the stream and close the socket. */
    public void disconnect() {
        _write("</stream:stream>");
        try {
            _socket.close();
        } catch (IOException ignore) {
        }
    }

    /** Write the packet, then tell each PacketListener that it was sent. */
    public void send(Packet packet) {
        _write(packet.toString());
        PacketEvent event=new PacketEvent(packet);
        for (Object listener : (Vector)_packetListeners.clone()) {
            ((PacketListener)listener).sentPacket(event);
        }
    }

    public void addPacketListener(PacketListener listener) {
        _packetListeners.add(listener);
    }

    public void delPacketListener(PacketListener listener) {
        _packetListeners.remove(listener);
    }

    public void addConnectionListener(ConnectionListener listener) {
        _connectionListeners.add(listener);
    }

    public void delConnectionListener(ConnectionListener listener) {
        _connectionListeners.remove(listener);
    }

    private synchronized void _write(String text) {
        _out.write(text);
        _out.flush();
    }

    /** Parses the server's stream; each complete child of the stream element becomes a packet. */
    private class _Reader extends DefaultHandler implements Runnable {
        private Element _current=null;
        private int _depth=0;

        public void run() {
            try {
                SAXParserFactory.newInstance().newSAXParser().parse(_socket.getInputStream(),this);
            } catch (Exception e) {
                // The stream ended or the socket was closed.
            }
        }

        public void startElement(String uri, String localName, String name, Attributes attributes) {
            if (++_depth > 1) {
                Element element=(_current == null) ? XML.element(name) : XML.add(_current,name,null);
                for (int i=0; i<attributes.getLength(); i++) {
                    element.setAttribute(attributes.getQName(i),attributes.getValue(i));
                }
                _current=element;
            }
        }

        public void characters(char[] ch, int start, int length) {
            if (_current != null) {
                _current.appendChild(_current.getOwnerDocument().createTextNode(new String(ch,start,length)));
            }
        }

        public void endElement(String uri, String localName, String name) {
            if (--_depth == 1) {
                Packet packet=null;
                if (name.equals("iq")) {
                    packet=new InfoQuery(_current);
                } else if (name.equals("message")) {
                    packet=new Message(_current);
                } else if (name.equals("presence")) {
                    packet=new Presence(_current);
                }
                _current=null;
                if (packet != null) {
                    PacketEvent event=new PacketEvent(packet);
                    for (Object listener : (Vector)_packetListeners.clone()) {
                        ((PacketListener)listener).receivedPacket(event);
                    }
                }
            } else if (_current != null) {
                _current=(Element)_current.getParentNode();
            }
        }
    }
}
