/*
 * Checks how SocketIOMessage parses and writes socket.io frames of the form type:id:endpoint:data.
 */
package fw.io.socket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SocketIOMessageTest {

    @Test
    public void parsesFramesKeepingColonsInTheData() {
        // Only the first three colons split the frame, so the "a:b" inside the data stays whole,
        // and the id keeps its plus sign.
        SocketIOMessage event = new SocketIOMessage("5:3+::{\"name\":\"api/resp\",\"args\":[\"a:b\"]}");
        assertEquals(5, event.getType());
        assertEquals("3+", event.getId());
        assertEquals("", event.getEndpoint());
        assertEquals("{\"name\":\"api/resp\",\"args\":[\"a:b\"]}", event.getData());

        // A frame with no third colon still parses, and its missing id and data become empty
        // strings.
        SocketIOMessage heartbeat = new SocketIOMessage("2::");
        assertEquals(2, heartbeat.getType());
        assertEquals("", heartbeat.getId());
        assertEquals("", heartbeat.getData());

        SocketIOMessage error = new SocketIOMessage("7::/chat:bad");
        assertEquals("/chat", error.getEndpoint());
        assertEquals("bad", error.getData());
    }

    @Test
    public void writesTheFramesTheConnectionSends() {
        SocketIOMessage json = new SocketIOMessage(4, "", "{\"packet_type\":\"C0\"}");
        // An empty id and endpoint still keep their colons: 4, colon, empty id, colon, empty
        // endpoint, colon, data.
        assertEquals("4:::{\"packet_type\":\"C0\"}", json.toString());

        SocketIOMessage emit = new SocketIOMessage(5, "", "{\"name\":\"x\"}");
        emit.setId("1+");
        assertEquals("5:1+::{\"name\":\"x\"}", emit.toString());

        // Data that itself starts with "2+" stays in the data field and is never read as an id.
        assertEquals("6::/chat:2+[null]", new SocketIOMessage(6, "/chat", "2+[null]").toString());
    }
}
