/*
 * Connects SocketIO to a PushServer that is started on PushServer.PORT before each test and
 * stopped after it, with push_id p1 allowed under key k1. The callback records connects,
 * disconnects, errors and events as strings in a blocking queue. The test thread waits up to 10 s
 * for each string in turn.
 */
package fw.io.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class SocketIOTest {

    private PushServer server;
    /**
     * The callback may run on a thread other than the test thread, so a blocking queue hands its
     * records over.
     */
    private final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();

    private final SocketIOCallback callback = new SocketIOCallback() {
        public void onConnect() { seen.add("connect"); }
        public void onDisconnect() { seen.add("disconnect"); }
        // Plain messages are not recorded; only named events are.
        public void onMessage(String data, Acknowledge ack) { }
        public void onMessage(JSONObject json, Acknowledge ack) { }
        public void onError(SocketIOException e) { seen.add("error"); }
        public void on(String event, Acknowledge ack, Object... args) {
            // Records the event name followed by its first argument.
            seen.add(event + " " + args[0]);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new PushServer(PushServer.PORT).begin();
        server.allow("p1", "k1");
    }

    @After
    public void stopServer() throws Exception {
        server.stop(1000);
    }

    private SocketIO connect(String psd) throws Exception {
        // The psd query parameter must match the key allowed for p1, and the other parameters ride
        // along on the same handshake URL.
        SocketIO io = new SocketIO(new URI("http://127.0.0.1:" + PushServer.PORT
                + "/?push_id=p1&psd=" + psd + "&devid=t&from=1&packet_type=C1&request_offline_message=1"), callback);
        io.connect();
        return io;
    }

    @Test
    public void receivesAnApiRespEventAfterHandshake() throws Exception {
        SocketIO io = connect("k1");
        assertEquals("connect", seen.poll(10, TimeUnit.SECONDS));
        server.send("{\"packet_type\":\"S10\",\"tid\":\"T1\"}");
        String event = seen.poll(10, TimeUnit.SECONDS);
        assertTrue(event, event.startsWith("api/resp "));
        // The first argument is the packet JSON. The 9 characters skipped are "api/resp " with its
        // space.
        assertEquals("S10", new JSONObject(event.substring(9)).getString("packet_type"));
        io.disconnect();
    }

    @Test
    public void wrongPsdFailsTheHandshake() throws Exception {
        // A wrong psd must produce an error followed by a disconnect, and the server must keep no
        // client.
        connect("bad");
        assertEquals("error", seen.poll(10, TimeUnit.SECONDS));
        assertEquals("disconnect", seen.poll(10, TimeUnit.SECONDS));
        assertEquals(0, server.clientCount());
    }
}
