package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the Wireless Messaging API (JSR 120) MessageConnection, which is not served as a
 * package: the connection Connector.open("sms://...") gives, making, sending and receiving
 * messages.
 */
public interface MessageConnection extends Connection
{
    /**
     * JSR 120 also defines TEXT_MESSAGE "text" and BINARY_MESSAGE "binary", not declared here.
     */
    Message newMessage(String type);

    Message newMessage(String type, String address);

    void send(Message msg) throws IOException, InterruptedIOException;

    Message receive() throws IOException, InterruptedIOException;

    void setMessageListener(MessageListener l) throws IOException;

    int numberOfSegments(Message msg);
}
