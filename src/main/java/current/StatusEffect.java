package current;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.Character;
import unnamed.Combatant;

/**
 * A status effect on a battler. Types come from /file/status: short n, then for types 1..n a UTF
 * name, int cureChance (percent per hit) and bool disables (no action, no dodge). An effect of
 * type k scales modifier kind k by its value in percent (2 attack bonus, 3 vitality, 6 attack,
 * 7 defense, 8 hit, 9 evasion, 10 critical, 11 magic power, 12 magic defense).
 */
public class StatusEffect
{
    public int type;
    public String name;
    public int value;
    /** Rounds left; 0 = until cured. */
    public int turns;
    public int cureChance;
    private boolean disables;

    private StatusEffect(int type, int value, int turns)
    {
        this.type = type;
        this.value = value;
        this.turns = turns;
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/file/status"));
            int n = in.readShort();
            for (int i = 1; i <= n && i <= type; i++)
            {
                name = in.readUTF();
                cureChance = in.readInt();
                disables = in.readBoolean();
            }
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /** With chance percent, puts an effect of type (0 none) on target, replacing one of the same type. */
    public static void inflict(Combatant target, int type, int chance, int value, int duration)
    {
        if (type <= 0 || (Character.random.nextInt() >>> 16) % 100 + 1 > chance)
        {
            return;
        }
        for (int i = target.effects.size() - 1; i >= 0; i--)
        {
            if (((StatusEffect) target.effects.elementAt(i)).type == type)
            {
                target.effects.removeElementAt(i);
            }
        }
        target.effects.addElement(new StatusEffect(type, value, duration));
    }

    /** The percentage (100 = unchanged) the effects give modifier kind. */
    public static int getModifier(Vector effects, int kind)
    {
        int percent = 100;
        for (int i = 0; i < effects.size(); i++)
        {
            StatusEffect effect = (StatusEffect) effects.elementAt(i);
            if (effect.type == kind)
            {
                percent = percent * effect.value / 100;
            }
        }
        return percent;
    }

    public static boolean isDisabled(Vector effects)
    {
        for (int i = 0; i < effects.size(); i++)
        {
            if (((StatusEffect) effects.elementAt(i)).disables)
            {
                return true;
            }
        }
        return false;
    }

    /** Ends a round: counts down the effects and drops those that run out. */
    public static void tick(Vector effects)
    {
        for (int i = effects.size() - 1; i >= 0; i--)
        {
            StatusEffect effect = (StatusEffect) effects.elementAt(i);
            if (effect.turns > 0 && --effect.turns == 0)
            {
                effects.removeElementAt(i);
            }
        }
    }
}
