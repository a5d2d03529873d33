package fw.io.socket;

import org.json.JSONObject;

/**
 * What a SocketIOConnection reports to its user. The ack is null when the sender asked for none.
 */
public interface SocketIOCallback {
	public void onDisconnect();
	
	public void onConnect();
	
	public void onMessage(String data, Acknowledge ack);
	
	public void onMessage(JSONObject json, Acknowledge ack);
	
	public void on(String event, Acknowledge ack, Object... args);
	
	public void onError(SocketIOException socketIOException);
}
