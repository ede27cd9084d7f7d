package javax.wireless.messaging;

/** Stand-in for the wireless messaging API (JSR 120), which no registry serves: a text message. */
public interface TextMessage extends Message
{
    void setPayloadText(String data);
}
