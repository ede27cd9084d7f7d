package current;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A piece of equipment, from /file/equip/<id>: int attack, statusType, statusChance, statusValue,
 * statusDuration (the status a weapon gives on a hit).
 */
public class Equipment
{
    public int attack;
    public int statusType;
    public int statusChance;
    public int statusValue;
    public int statusDuration;

    public Equipment(int id)
    {
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/file/equip/" + id));
            attack = in.readInt();
            statusType = in.readInt();
            statusChance = in.readInt();
            statusValue = in.readInt();
            statusDuration = in.readInt();
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
