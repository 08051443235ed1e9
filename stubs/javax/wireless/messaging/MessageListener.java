package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API (JSR 120) MessageListener: told when a message arrives
 * on a connection.
 */
public interface MessageListener
{
    void notifyIncomingMessage(MessageConnection conn);
}
