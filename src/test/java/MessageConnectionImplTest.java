import static org.junit.Assert.*;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

import velvero.MessageConnectionImpl;

/**
 * velvero.MessageConnectionImpl used as a library: it makes text and binary messages, sends
 * them, and rejects an unknown type and a null message.
 */
public class MessageConnectionImplTest
{
    @Test
    public void makesAndSendsTextAndBinaryMessages() throws Exception
    {
        MessageConnection conn = new MessageConnectionImpl("sms");
        TextMessage text = (TextMessage) conn.newMessage("text", "sms://5550000");
        text.setPayloadText("hello");
        // Made without an address; only the text message's address is checked.
        BinaryMessage data = (BinaryMessage) conn.newMessage("binary");
        data.setPayloadData(new byte[] {1, 2});
        conn.send(text);
        conn.send(data);
        assertEquals("sms://5550000", text.getAddress());
        // Type names are case-sensitive: "TEXT" gives null, not an exception.
        assertNull(conn.newMessage("TEXT"));
        conn.close();
    }

    @Test(expected = IllegalArgumentException.class)
    public void sendRejectsNull() throws Exception
    {
        // A null message must raise IllegalArgumentException, not a NullPointerException.
        new MessageConnectionImpl("sms").send(null);
    }
}
