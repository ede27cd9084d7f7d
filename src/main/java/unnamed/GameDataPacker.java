/*
 * Packs the hero's saved position into a byte array with a DataOutputStream. The fields are set by
 * the second constructor or directly, and toBytes writes them in one fixed order: a modified-UTF
 * sheet name, an int map id, five single bytes, then a modified-UTF sound name. A reader must use
 * the same order: readUTF, readInt, five readByte calls and readUTF.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Record 8 of the save store: hero name, map, position, facing, frame, state and the music playing. */
public class GameDataPacker
{
    public String heroSheet = "";
    public int mapId;
    public byte startX;
    public byte startY;
    public byte direction;
    public byte playerFrame;
    public byte playerState;
    public String soundName = "";

    public GameDataPacker()
    {
    }

    public GameDataPacker(String heroSheet, int mapId, byte startX, byte startY, byte direction, byte playerFrame,
            byte playerState, String soundName)
    {
        this.heroSheet = heroSheet;
        this.mapId = mapId;
        this.startX = startX;
        this.startY = startY;
        this.direction = direction;
        this.playerFrame = playerFrame;
        this.playerState = playerState;
        this.soundName = soundName;
    }

    public byte[] toBytes()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            // writeUTF puts a two-byte length before the modified UTF-8 bytes, so "hero.png" takes
            // 2 + 8 = 10 bytes.
            out.writeUTF(this.heroSheet);
            out.writeInt(this.mapId);
            out.writeByte(this.startX);
            out.writeByte(this.startY);
            out.writeByte(this.direction);
            out.writeByte(this.playerFrame);
            out.writeByte(this.playerState);
            out.writeUTF(this.soundName);
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // With ASCII names of length a and b the array has (2 + a) + 4 + 5 + (2 + b) bytes;
        // "hero.png" and "" give 10 + 4 + 5 + 2 = 21.
        return bytes.toByteArray();
    }
}
