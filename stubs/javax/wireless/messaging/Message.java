package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API (JSR 120) Message, which is not served as a package:
 * only the members the project uses.
 */
public interface Message
{
    /**
     * JSR 120's Message also has getTimestamp, left out of this stub.
     */
    String getAddress();

    void setAddress(String address);
}
