package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API (JSR 120) TextMessage: a message with a text payload.
 */
public interface TextMessage extends Message
{
    String getPayloadText();

    void setPayloadText(String data);
}
