/*
 * Contract a transport uses to report connection, disconnection, errors and raw frames to its
 * owner, which also supplies sockets and heartbeats.
 */
package fw.io.socket;

import java.net.Socket;

public interface SocketIOTransport {
	public void transportConnect();
	
	public void transportDisconnect();
	
	public void transportError(Exception error);
	
	public void transportMessage(String content);
	
	public Socket createSocket();
	
	public void sendHeartMsg();
}
