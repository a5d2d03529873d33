package fw.io.socket;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The websocket under a SocketIOConnection: every text frame and state change goes to the
 * connection. A wss address runs over the socket the connection creates with its TLS context.
 */
public class WebsocketTransport extends WebSocketClient {
	
	private final SocketIOTransport transport;
	
	public WebsocketTransport(URI uri, SocketIOTransport transport) {
		super(uri);
		this.transport = transport;
		if ("wss".equals(uri.getScheme())) {
			setSocket(transport.createSocket());
		}
	}
	
	@Override
	public void onOpen(ServerHandshake handshake) {
		transport.transportConnect();
	}
	
	@Override
	public void onMessage(String message) {
		transport.transportMessage(message);
	}
	
	@Override
	public void onClose(int code, String reason, boolean remote) {
		transport.transportDisconnect();
	}
	
	@Override
	public void onError(Exception ex) {
		transport.transportError(ex);
	}
}
