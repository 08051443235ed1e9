import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the shop's SMS through the Wireless Messaging API on a thread of its own. status is 0
 * while a send runs, 1 once it went out and any other value when it failed; sending stays true
 * while a send runs, so no second one starts. Only a sent message counts as paid.
 */
final class ScrollText implements Runnable {
    static volatile boolean sending;
    volatile int status;

    private String body;
    private int count;
    private String port;

    public final void sendText(String body, int count, String port) {
        this.body = body;
        this.count = count;
        this.port = port;
        status = 0;
        // Set before the thread starts, so a caller checking right after this call sees the send
        // as running.
        sending = true;
        new Thread(this).start();
    }

    public final void run() {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open("sms://" + port);
            // Sends count copies over one connection. A failure part way leaves the copies already
            // sent, yet status becomes 2.
            for (int i = 0; i < count; i++) {
                TextMessage msg = (TextMessage) conn.newMessage("text", "sms://" + port);
                msg.setPayloadText(body);
                conn.send(msg);
            }
            status = 1;
        } catch (Throwable e) {
            status = 2;
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (Exception e) {
        }
        // Cleared only after the close, whatever the outcome, so a new send never overlaps the old
        // connection.
        sending = false;
    }
}
