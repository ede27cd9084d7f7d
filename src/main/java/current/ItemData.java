package current;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An item, from /file/item/<id>: UTF name, UTF imageName ("" none), int targetType, power, ratio,
 * mpChange, statusType, statusChance, statusValue, statusDuration, animationId, price.
 * power > 0 heals, < 0 hurts the enemy side; targetType 2/4 hit a whole side, 3/4 dead targets.
 */
public class ItemData
{
    public int id;
    public String name;
    public boolean hasImage;
    public String imageName;
    public int targetType;
    public int power;
    public int ratio;
    public int mpChange;
    public int statusType;
    public int statusChance;
    public int statusValue;
    public int statusDuration;
    public int animationId;
    /** Shop price. */
    public int price;

    ItemData(int id)
    {
        this.id = id;
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/file/item/" + id));
            name = in.readUTF();
            imageName = in.readUTF();
            hasImage = imageName.length() > 0;
            targetType = in.readInt();
            power = in.readInt();
            ratio = in.readInt();
            mpChange = in.readInt();
            statusType = in.readInt();
            statusChance = in.readInt();
            statusValue = in.readInt();
            statusDuration = in.readInt();
            animationId = in.readInt();
            price = in.readInt();
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
