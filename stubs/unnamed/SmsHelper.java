package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing service's client library, which cannot be had. It only gives the
 * fields of the billing text message (fee mode 0, port, order fields); it sends nothing and never
 * reports a payment as done: a payment passes only when the text message itself is sent.
 */
public class SmsHelper
{
    private MIDlet midlet;

    public SmsHelper(MIDlet midlet)
    {
        this.midlet = midlet;
    }

    public static int getFeeMode()
    {
        return 0;
    }

    /** {service name, port}: no real billing number is known, so the port is none that takes messages. */
    public static String[] getPorts(int kind)
    {
        return new String[] {"billing", "0"};
    }

    public static String getId()
    {
        return "0";
    }

    public static String getBusiness()
    {
        return "0";
    }

    public static String getOrderNo()
    {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getVersion()
    {
        return "1";
    }

    public static String getTime()
    {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** {body, port} of a billing message of the given kind and fee. */
    public String[] createMessage(int kind, int fee)
    {
        return new String[] {kind + " " + fee + " " + midlet.getAppProperty("MIDlet-Version"), getPorts(kind)[1]};
    }
}
