package fw.io.socket;

/**
 * Reply to a message that carried an id: the arguments go back to the sender as an ack frame.
 */
public interface Acknowledge {
	public void ack(Object... args);
}
