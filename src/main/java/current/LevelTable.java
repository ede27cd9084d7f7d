package current;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Growth tables, /file/level/<job>: short n, then for levels 1..n ten ints: exp to the next level,
 * maxHp, maxMp, strength, vitality, intelligence, agility, luck, dexterity, spirit.
 */
public class LevelTable
{
    /** The row of level (1 = first) of job, or null past the table. */
    public int[] getLevelData(int job, int level)
    {
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/file/level/" + job));
            int n = in.readShort();
            int[] row = null;
            for (int l = 1; l <= n && row == null; l++)
            {
                int[] values = new int[10];
                for (int i = 0; i < values.length; i++)
                {
                    values[i] = in.readInt();
                }
                if (l == level)
                {
                    row = values;
                }
            }
            in.close();
            return row;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
