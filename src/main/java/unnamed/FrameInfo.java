package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One frame of a FrameAnimation: short duration (ms), short effectId (a /file/spritemove/ id started
 * on the targets, 0 none), byte shakeMode (Shaker mode, 0 none), byte colorCode (flash colour, 0
 * restores the background).
 */
public final class FrameInfo
{
    public int duration;
    public int effectId;
    public byte shakeMode;
    public int colorCode;

    FrameInfo(DataInputStream in) throws IOException
    {
        duration = in.readShort();
        effectId = in.readShort();
        shakeMode = in.readByte();
        colorCode = in.readByte();
    }
}
