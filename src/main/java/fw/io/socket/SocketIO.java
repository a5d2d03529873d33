/*
 * Thin public front for one socket connection: the constructor builds a SocketIOConnection from
 * the URI and callback, and every method forwards to it. Overloads without an Acknowledge pass
 * null, so no ack id is reserved and no reply is awaited. Sends made before the connection is up
 * are dropped, because the connection only writes while connected.
 */
package fw.io.socket;

import java.net.URI;

import org.json.JSONObject;

public class SocketIO {
	
	private final URI uri;
	private final SocketIOCallback callback;
	private final SocketIOConnection connection;
	
	public SocketIO(URI uri, SocketIOCallback callback){
		this.uri = uri;
		this.callback = callback;
		this.connection = new SocketIOConnection(this.uri, this.callback);
	}
	
	public void disconnect(){
		connection.disconnect();
	}
	
	public void connect(){
		connection.connect();
	}
	
	public void setDebug(){
		connection.setDebug();
	}
	
	public void emit(String event, Object...args){
		connection.emit(event, null, args);
	}
	
	public void emit(String event, Acknowledge ack, Object...args){
		connection.emit(event, ack, args);
	}
	
	public void send(JSONObject jsonMessage){
		connection.send(null, jsonMessage);
	}
	
	public void send(Acknowledge ack, JSONObject jsonMessage){
		connection.send(ack, jsonMessage);
	}
	
	public void send(String message){
		connection.send(null, message);
	}
	
	public void sendHeartMsg() { 
		connection.sendHeartMsg();
	}
}
