package fw.io.socket;

/**
 * A failed handshake, a lost heartbeat, an error frame or a frame that could not be read.
 */
public class SocketIOException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public SocketIOException(String message) {
		super(message);
	}
	
	public SocketIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
