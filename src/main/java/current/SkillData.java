package current;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A skill, from /file/skill/<id>: UTF name, int mpCost, targetType, power, variance, statusType,
 * statusChance, statusValue, statusDuration, animationId. Skill 0 is the plain attack.
 * power > 0 hurts the enemy side, < 0 heals the own side; targetType 2/4 hit a whole side, 3/4 dead targets.
 */
public class SkillData
{
    public int id;
    public String name;
    public int mpCost;
    public int targetType;
    public int power;
    public int variance;
    public int statusType;
    public int statusChance;
    public int statusValue;
    public int statusDuration;
    public int animationId;

    public SkillData(int id)
    {
        this.id = id;
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/file/skill/" + id));
            name = in.readUTF();
            mpCost = in.readInt();
            targetType = in.readInt();
            power = in.readInt();
            variance = in.readInt();
            statusType = in.readInt();
            statusChance = in.readInt();
            statusValue = in.readInt();
            statusDuration = in.readInt();
            animationId = in.readInt();
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
