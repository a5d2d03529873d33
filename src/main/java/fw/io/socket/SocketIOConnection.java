/*
 * Runs a socket.io protocol-1 client. connect starts a background HTTP handshake that yields a
 * session id and a heartbeat timeout, then opens a websocket to that session and starts a watchdog
 * timer. State moves from INVALID to HANDSHAKE to CONNECTED, and back to INVALID on disconnect,
 * transport failure or heartbeat loss; outgoing frames are written only while CONNECTED. The
 * transport reports back through the SocketIOTransport methods, where incoming frames are decoded
 * by packet type and dispatched to the SocketIOCallback. Outgoing messages that need a reply get a
 * numbered id, and their Acknowledge waits in a map until the matching ack frame arrives.
 */
package fw.io.socket;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIOConnection implements SocketIOTransport{
	
	private final String TAG = "io.socket";
	
	//=========================================================
	// VARIABLE
	//=========================================================
	
	private static final int STATE_HANDSHAKE = 0;
	
	private static final int STATE_CONNECTED = 1;
	
	private static final int STATE_INVALID = 2;
	
	private final URI uri;
	
	private final SocketIOCallback callback;
	
	private WebsocketTransport transport;
	
	private String sessionId;
	
	/**
	 * Time in ms of the last heartbeat seen, or of the websocket open; the watchdog measures
	 * silence from this point.
	 */
	private long heartbeat;
	
	/**
	 * Milliseconds of silence allowed before the watchdog drops the connection, taken from the
	 * handshake's seconds value times 1000.
	 */
	private long heartbeatTimeout;
	
	private boolean debug = false;
	
	/**
	 * Next outgoing ack id, starting at 1 and only advanced under synthesizeAck's lock.
	 */
	private int nextId = 1;
	
	/**
	 * Pending acknowledges keyed by the id sent with each message; an entry leaves only when its
	 * matching type-6 frame arrives.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Acknowledge> acknowledges = Collections.synchronizedMap(new HashMap<Integer, Acknowledge>());
	
	/**
	 * Starts as INVALID so that the first connect call proceeds.
	 */
	private int state = STATE_INVALID;
	
	private SSLContext sslContext;
	
	//=========================================================
	// PUBLIC METHOD
	//=========================================================
	
	public SocketIOConnection(URI uri, SocketIOCallback callback){
		this.uri = uri;
		this.callback = callback;
	}
	
	public void setDebug(){
		this.debug = true;
	}
	
	public synchronized void disconnect(){
		// The transport is closed only if one exists and the state is not already INVALID; the
		// state is reset either way so that a later connect can start over.
		if(state != STATE_INVALID && transport != null){
			transport.close();
		}
		this.state = STATE_INVALID;
	}
	
	public synchronized void connect(){
		// Calls made while a handshake or connection is active are ignored; the handshake runs on
		// its own thread because it does blocking network I/O.
		if(state == STATE_INVALID){
			state = STATE_HANDSHAKE;
			new Thread(){
				public void run() {
					handshake();
				}
			}.start();
		}
	}
	
	public boolean isConnected(){
		return this.state == STATE_CONNECTED;
	}
	
	private void handshake(){
		Scanner in = null;
		InputStream is = null;
		try{
			String url = String.format("%1$s://%2$s/socket.io/1/?%3$s",
					uri.getScheme(), uri.getAuthority(), uri.getQuery());
			if(debug) Log.d(TAG, "handshake: " + url);
			URL location = new URL(url);
			final URLConnection conn = location.openConnection();
			if(conn instanceof HttpsURLConnection){
				HttpsURLConnection https = (HttpsURLConnection)conn;
				// Called so that sslContext is initialised; if that fails, sslContext stays null
				// and the next line throws into the catch below.
				createSocket();
				https.setSSLSocketFactory(this.sslContext.getSocketFactory());
			}			
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			is = conn.getInputStream();
			in = new Scanner(is);
			// The first response line is colon-separated, with the session id first and the
			// heartbeat timeout in seconds second; for example "abc:60" gives session abc and a
			// 60000 ms timeout.
			String[] data = in.nextLine().split(":");
			this.sessionId = data[0];
			this.heartbeatTimeout = Long.parseLong(data[1]) * 1000;
			this.startConnect();
		}catch(Exception e){
			e.printStackTrace();
			// Any failure (network, timeout, or a line without ':') resets the state to INVALID
			// and reports both an error and a disconnect.
			this.state = STATE_INVALID;
			this.callback.onError(new SocketIOException(e.getMessage(), e));
			this.callback.onDisconnect();
		}finally{
			if(in != null) in.close();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
	}
	
	private void startConnect(){
		// Skipped if disconnect ran during the handshake and reset the state.
		if(state != STATE_INVALID){
			String scheme = "ws://";
			if("https".equals(uri.getScheme())){
				scheme = "wss://";
			}
			String url = String.format("%1$s%2$s/socket.io/1/websocket/%3$s",
					scheme, uri.getAuthority(), this.sessionId);
			if(debug) Log.d(TAG, "uri: " + url);
			try{
				transport = new WebsocketTransport(new URI(url), this);
				transport.connect();
				// Counting silence from the open gives the server a full heartbeatTimeout to send
				// its first heartbeat.
				heartbeat = System.currentTimeMillis();
				// Checked twice under the class lock so only one watchdog is created. It fires at
				// once and then every 5 s, so a lost heartbeat can be noticed up to 5 s late.
				if(timer == null){
					synchronized (SocketIOConnection.class) {
						if(timer == null){
							timer = new Timer();
							timer.schedule(new HeartbeatWatchdog(), 0, 5000);
						}
					}
				}
			}catch(URISyntaxException e){
				e.printStackTrace();
			}
		}
	}
	//=========================================================
	// TRANSPORT CALLBACK
	//=========================================================
	
	@Override
	public void transportDisconnect() {
		this.state = STATE_INVALID;
		this.callback.onDisconnect();
		// Cancelling and clearing the timer lets the next startConnect create a fresh watchdog.
		if (timer != null) {
			synchronized (SocketIOConnection.class) {
				timer.cancel();
				timer = null;
			}
		}
	}

	@Override
	public void transportConnect() {
		// If disconnect was called while the websocket was opening, the state is no longer
		// HANDSHAKE. Setting CONNECTED first makes disconnect actually close the transport before
		// it resets the state to INVALID.
		if(this.state != STATE_HANDSHAKE){
			this.state = STATE_CONNECTED;	
			this.disconnect();
		} else {
			this.state = STATE_CONNECTED;
		}
	}

	@Override
	public void transportError(Exception error) {
		error.printStackTrace();
		// Errors are printed and then handled exactly like a disconnect.
		this.transportDisconnect();
	}

	@Override
	public void transportMessage(String message) {
		if(debug) Log.d(TAG, "<" + message);
		SocketIOMessage msg = new SocketIOMessage(message);
		// Dispatch by socket.io packet type: 0 disconnect, 1 connect, 2 heartbeat, 3 text, 4 JSON,
		// 5 event, 6 ack, 7 error; any other type is ignored.
		switch(msg.getType()){
		case 0:
			transport.close();
			break;
		case 1:
			callback.onConnect();
			break;
		case 2:
			// Heartbeats are echoed back and reset the watchdog's clock.
			sendMessage("2::");
			heartbeat = System.currentTimeMillis();
			break;
		case 3:
			callback.onMessage(msg.getData(), remoteAcknowledge(msg));
			break;
		case 4:
			try{
				JSONObject json = null;
				String data = msg.getData();
				// A literal null payload is passed on as a null JSONObject instead of failing to
				// parse.
				if(data.trim().equals("null")){
				} else{
					json = new JSONObject(data);
				}
				callback.onMessage(json, remoteAcknowledge(msg));
			}catch(Exception e){
				callback.onError(new SocketIOException(e.getMessage(), e));
			}
			break;
		case 5:
			try{
				JSONObject eventJson = new JSONObject(msg.getData());
				// Without an "args" key the handler gets an empty array; JSON nulls stay as Java
				// null slots, so [1,null] gives {1, null}.
				Object[] args = new Object[0];
				if(eventJson.has("args")){
					JSONArray jsonArgs = eventJson.getJSONArray("args");
					args = new Object[jsonArgs.length()];
					for(int i=0, l=jsonArgs.length(); i<l; i++){
						if(jsonArgs.isNull(i)){
							continue;
						}
						args[i] = jsonArgs.get(i);
					}
				}
				String event = eventJson.getString("name");
				callback.on(event, remoteAcknowledge(msg), args);
			} catch (Exception e){
				callback.onError(new SocketIOException(e.getMessage(), e));
			}
			break;
		case 6:
			// Ack data has the form id+[args]; for example 12+["ok"] completes ack 12 with {"ok"}.
			// Without a '+', the frame is answered with an ack that carries the same data.
			String[] data = msg.getData().split("\\+", 2);
			if(data.length == 1){
				sendMessage("6:::" + data[0]);
			} else if(data.length == 2){
				try{
					int id = Integer.parseInt(data[0]);
					// An ack is answered once, so it is dropped as it is taken.
					Acknowledge ack = acknowledges.remove(id);
					// An unknown or already answered id is ignored.
					if(ack != null){
						JSONArray array = new JSONArray(data[1]);
						Object[] args = new Object[array.length()];
						for(int i=0, l=args.length; i<l; i++){
							args[i] = array.get(i);
						}
						ack.ack(args);
					}
				} catch (Exception e) {
					callback.onError(new SocketIOException(e.getMessage(), e));
				}
			}
			break;
		case 7:
			callback.onError(new SocketIOException(msg.getData()));
			break;
		}
	}
	
	@Override
	public Socket createSocket() {
		Socket soc = null;
		try {
			if(null == this.sslContext) {
				synchronized(SocketIOConnection.class) {
					if(null == this.sslContext) {
						this.sslContext = genDefaultSslContext();
					}
				}
			}
			SSLSocketFactory factory = this.sslContext.getSocketFactory();
			soc = factory.createSocket();
		} catch (Exception e) {
			e.printStackTrace();
			soc = null;
		} 
		return soc;
	}

	private Acknowledge remoteAcknowledge(SocketIOMessage message){
		Acknowledge ret;
		String id = message.getId();
		// An empty id means the sender expects no reply, so handlers receive a null Acknowledge.
		if(id.equals("")){
			ret = null;
		} else{
			// The reply must read id+[args], so an id of "5" becomes "5+", and ack("a") then sends
			// a type-6 frame with data 5+["a"] on the original endpoint.
			if(!id.endsWith("+")){
				id += "+";
			}
			final String acknowledgeId = id;
			final String endPoint = message.getEndpoint();
			ret = new Acknowledge(){
				@Override
				public void ack(Object... args) {
					JSONArray array = new JSONArray();
					for(Object arg: args){
						try {
							if(arg == null){
								// Null arguments are sent as JSON null so that later arguments
								// keep their positions.
								arg = JSONObject.NULL;
							}
							array.put(arg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					String data = acknowledgeId + array.toString();
					sendMessage(new SocketIOMessage(6, endPoint, data).toString());
				}
			};
		}		
		return ret;
	}
	
	//=========================================================
	// SEND MESSAGE
	//=========================================================
	
	public void send(Acknowledge ack, String message) {
		// Type 3 carries plain text on the default endpoint; a non-null ack gets an id before the
		// frame is serialised.
		SocketIOMessage msg = new SocketIOMessage(3, "", message);
		this.synthesizeAck(msg, ack);
		sendMessage(msg.toString());
	}
	
	public void send(Acknowledge ack, JSONObject jsonMessage) {
		SocketIOMessage msg = new SocketIOMessage(4, "", jsonMessage.toString());
		this.synthesizeAck(msg, ack);
		sendMessage(msg.toString());
	}
	
	public void emit(String event, Acknowledge ack, Object... args) {
		try {
			// Builds an event frame {"name":event,"args":[...]}; a JSON failure is reported to the
			// callback instead of being thrown.
			JSONObject json = new JSONObject()
				.put("name", event)
				.put("args", new JSONArray(Arrays.asList(args)));
			SocketIOMessage message = new SocketIOMessage(5, "", json.toString());
			this.synthesizeAck(message, ack);
			sendMessage(message.toString());
		} catch (JSONException e) {
			callback.onError(new SocketIOException(e.getMessage(), e));
		}
	}
	
	private synchronized void sendMessage(String message){
		// Frames sent while not CONNECTED are silently dropped, including ack replies and
		// heartbeat echoes.
		if(state == STATE_CONNECTED){
			transport.send(message);
		}
	}
	
	private synchronized void synthesizeAck(SocketIOMessage msg, Acknowledge ack){
		if(ack != null){
			// Ids are unique within one connection object; the '+' suffix asks the server to
			// return data with its ack.
			int id = nextId++;
			acknowledges.put(id, ack);
			msg.setId(id + "+");
		}
	}
	
    // TLS context backed by the platform's default trust managers
    private static SSLContext genDefaultSslContext() throws Exception{
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
        return sslContext;
    }
    
    private Timer timer;
    
    // Periodically checks that heartbeats keep arriving; drops the connection otherwise
    private class HeartbeatWatchdog extends TimerTask {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			long sinceHeartbeat = now - heartbeat;
			if(debug) Log.d(TAG, String.format("beat dx: %1$ds", sinceHeartbeat / 1000));
			// On timeout the timer is cancelled first so the check does not repeat, then the
			// callback is notified and the connection is closed.
			if(sinceHeartbeat > heartbeatTimeout){
				if (timer != null) {
					synchronized (SocketIOConnection.class) {
						timer.cancel();
						timer = null;
					}
				}
				callback.onError(new SocketIOException("lost heart beat!"));
				callback.onDisconnect();
				SocketIOConnection.this.disconnect();
			}
		}
    }

	@Override
	public void sendHeartMsg() { 
	    // Sent as a type-4 JSON frame, not as a protocol heartbeat, and written only while
	    // CONNECTED.
	    String heartMsg = "4:::{\"packet_type\":\"C0\"}";
		sendMessage(heartMsg);
		Log.d(TAG, "发送心跳包  --> " + heartMsg); 
	} 
}
