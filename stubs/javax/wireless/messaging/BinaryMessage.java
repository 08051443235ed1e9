package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API (JSR 120) BinaryMessage: a message with a byte payload.
 */
public interface BinaryMessage extends Message
{
    byte[] getPayloadData();

    void setPayloadData(byte[] data);
}
