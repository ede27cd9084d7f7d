package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** Stand-in for the wireless messaging API (JSR 120), which no registry serves: an sms:// connection. */
public interface MessageConnection extends Connection
{
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
