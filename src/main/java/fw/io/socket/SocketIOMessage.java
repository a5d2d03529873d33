package fw.io.socket;

/**
 * One socket.io 0.9 frame, "type:id:endpoint:data". The id and endpoint may be empty and the data
 * part may be left out ("2::"); the data itself may hold colons.
 */
public class SocketIOMessage {
	
	private int type;
	
	private String id = "";
	
	private String endpoint = "";
	
	private String data = "";
	
	public SocketIOMessage(String message) {
		String[] fields = message.split(":", 4);
		this.type = Integer.parseInt(fields[0]);
		if (fields.length > 1) id = fields[1];
		if (fields.length > 2) endpoint = fields[2];
		if (fields.length > 3) data = fields[3];
	}
	
	public SocketIOMessage(int type, String endpoint, String data) {
		this.type = type;
		this.endpoint = endpoint == null ? "" : endpoint;
		this.data = data == null ? "" : data;
	}
	
	public int getType() {
		return type;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getEndpoint() {
		return endpoint;
	}
	
	public String getData() {
		return data;
	}
	
	@Override
	public String toString() {
		return type + ":" + id + ":" + endpoint + (data.length() == 0 ? "" : ":" + data);
	}
}
