package javax.wireless.messaging;

/** Stand-in for the wireless messaging API (JSR 120), which no registry serves: a message. */
public interface Message
{
}
