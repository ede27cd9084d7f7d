/*
 * Holds one character's stats, equipment and skills: the constructor fills every field from the
 * character's resource stream, and battle and script code then change them through the setters.
 * write puts out only part of that state (level, HP, MP, most stats, experience, equipment, state,
 * the joined flag and both skill lists), so fields such as name, strength or luck come only from
 * the resource. Skills live in two places, a slot array of int ids where 0 means empty and a
 * Vector of learned ids kept as strings; getSkills merges the two, and knowsSkill and forgetSkill
 * work across both. Equipment is kept as seven ids and turned into an Equipment on each
 * getEquipment call.
 */
package current;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A party member or an enemy. The base data of character id comes from /file/actor/<id>: UTF name,
 * int job, level, maxLevel, exp, nextExp, maxHp, maxMp, attack, defense, magic, spirit, agility,
 * strength, vitality, intelligence, luck, dexterity, criticalRate, spriteId, price, bool joined, 7 ints of
 * equipment ids (weapon, armor, helmet, accessory, shield, ring, boots), short n + n skill ids, short m
 * + m skill table rows (int level, int learned skill id, int forgotten skill id or 0).
 * An enemy's exp is the experience it gives.
 */
public class CharacterData
{
    public int id;
    public String name;
    public int job;
    public int level;
    /** Battle sprite, /file/newsprite/<spriteId>. */
    public int spriteId;
    /** Shop price to hire the character. */
    public int price;

    private boolean joined;
    private int maxLevel;
    private int exp;
    private int nextExp;
    private int hp;
    private int mp;
    private int maxHp;
    private int maxMp;
    private int attack;
    private int defense;
    private int magic;
    private int spirit;
    private int agility;
    private int strength;
    private int vitality;
    private int intelligence;
    private int luck;
    private int dexterity;
    private int criticalRate;
    /**
     * Set only through setState and saved by write; no method shown here reads it back.
     */
    private int state;
    /**
     * Slot order is the one listed at getEquipment; an id of 0 means the slot is empty.
     */
    private int[] equipment = new int[7];
    /** Skill ids by slot (0 = empty). */
    private int[] skills = new int[0];
    /** Skill ids learned by level, as text. */
    private Vector learnedSkills = new Vector();
    /**
     * Rows of {level, learned skill id, forgotten skill id or 0}; stays null if the read fails
     * before this point.
     */
    private int[][] skillTable;

    /**
     * Fields are read in the exact order of the resource layout, so changing the order here needs
     * every actor file changed too. On an IOException the fields read so far keep their values and
     * the rest stay at their defaults: 0, null, an empty skills array and a null skillTable.
     */
    public CharacterData(int id)
    {
        this.id = id;
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/file/actor/" + id));
            name = in.readUTF();
            job = in.readInt();
            level = in.readInt();
            maxLevel = in.readInt();
            exp = in.readInt();
            nextExp = in.readInt();
            // Current HP and MP start full.
            maxHp = hp = in.readInt();
            maxMp = mp = in.readInt();
            attack = in.readInt();
            defense = in.readInt();
            magic = in.readInt();
            spirit = in.readInt();
            agility = in.readInt();
            strength = in.readInt();
            vitality = in.readInt();
            intelligence = in.readInt();
            luck = in.readInt();
            dexterity = in.readInt();
            criticalRate = in.readInt();
            spriteId = in.readInt();
            price = in.readInt();
            joined = in.readBoolean();
            for (int i = 0; i < equipment.length; i++)
            {
                equipment[i] = in.readInt();
            }
            // The count is a signed short, so a slot list longer than 32767 cannot be stored.
            skills = new int[in.readShort()];
            for (int i = 0; i < skills.length; i++)
            {
                skills[i] = in.readInt();
            }
            skillTable = new int[in.readShort()][];
            for (int i = 0; i < skillTable.length; i++)
            {
                // Java evaluates array initializers left to right, so the three ints land as
                // level, learned id, forgotten id.
                skillTable[i] = new int[] {in.readInt(), in.readInt(), in.readInt()};
            }
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /** Writes the save record body in the order TitleScreen.loadGame reads it. */
    public void write(DataOutputStream out) throws IOException
    {
        // These twelve ints open the record in this order; strength, vitality, intelligence, luck,
        // dexterity and criticalRate are not saved.
        int[] values = {level, hp, mp, maxHp, maxMp, attack, defense, magic, spirit, agility, exp, nextExp};
        for (int i = 0; i < values.length; i++)
        {
            out.writeInt(values[i]);
        }
        for (int i = 0; i < equipment.length; i++)
        {
            out.writeInt(equipment[i]);
        }
        out.writeInt(state);
        // A zero int always sits between state and the joined flag, so a reader must take that
        // position too.
        out.writeInt(0);
        // The flag is written as an int (1 or 0), not as a boolean byte.
        out.writeInt(joined ? 1 : 0);
        // Empty slots are written as 0 so that slot positions survive a save.
        out.writeInt(skills.length);
        for (int i = 0; i < skills.length; i++)
        {
            out.writeInt(skills[i]);
        }
        // Each learned entry is cast to String, so a Vector given to setLearnedSkills must hold
        // only Strings.
        out.writeInt(learnedSkills.size());
        for (int i = 0; i < learnedSkills.size(); i++)
        {
            out.writeUTF((String) learnedSkills.elementAt(i));
        }
    }

    /** The ids of all skills the character knows: slots first, then the learned ones. */
    public int[] getSkills()
    {
        // Slot ids are turned into strings so both sources share one form, then all are parsed
        // back. Example: slots {5, 0, 7} and learned {"9"} give [5, 7, 9]. Empty slots are
        // dropped, but an id found in both lists appears twice, and a learned string that is not a
        // number makes parseInt throw.
        Vector all = new Vector();
        for (int i = 0; i < skills.length; i++)
        {
            if (skills[i] != 0)
            {
                all.addElement(String.valueOf(skills[i]));
            }
        }
        for (int i = 0; i < learnedSkills.size(); i++)
        {
            all.addElement(learnedSkills.elementAt(i));
        }
        int[] ids = new int[all.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = Integer.parseInt((String) all.elementAt(i));
        }
        return ids;
    }

    /** Condition 1 of a condition branch: the character knows skill skillId. */
    public boolean knowsSkill(int skillId)
    {
        // Rebuilds the full merged list on every call.
        int[] ids = getSkills();
        for (int i = 0; i < ids.length; i++)
        {
            if (ids[i] == skillId)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicates are kept out by String equality; the id goes only into the learned list, never
     * into a slot.
     */
    public void learnSkill(String skillId)
    {
        if (!learnedSkills.contains(skillId))
        {
            learnedSkills.addElement(skillId);
        }
    }

    /**
     * removeElement drops only the first equal string, so duplicates brought in by
     * setLearnedSkills outlive one call. Each slot whose id, written in decimal, equals skillId is
     * set to 0; the slot array keeps its length.
     */
    public void forgetSkill(String skillId)
    {
        learnedSkills.removeElement(skillId);
        for (int i = 0; i < skills.length; i++)
        {
            if (String.valueOf(skills[i]).equals(skillId))
            {
                skills[i] = 0;
            }
        }
    }

    /**
     * An index past the end grows the array to index + 1 and fills the gap with 0. Example: length
     * 2 and index 4 give length 5 with slots 2 and 3 empty. A negative index throws.
     */
    public void setSkill(int index, int skillId)
    {
        if (index >= skills.length)
        {
            int[] grown = new int[index + 1];
            System.arraycopy(skills, 0, grown, 0, skills.length);
            skills = grown;
        }
        skills[index] = skillId;
    }

    /**
     * Keeps the given Vector itself, so later changes to it by the caller show up here.
     */
    public void setLearnedSkills(Vector skills)
    {
        learnedSkills = skills;
    }

    /**
     * Returns the internal array, not a copy, and it is null when loading failed early.
     */
    public int[][] getSkillTable()
    {
        return skillTable;
    }

    /** The equipment in slot (0 weapon, 1 armor, 2 helmet, 3 accessory, 4 shield, 5 ring, 6 boots), or null. */
    public Equipment getEquipment(int slot)
    {
        // Reads the equipment resource anew on each call; slot must be 0 to 6.
        return equipment[slot] == 0 ? null : new Equipment(equipment[slot]);
    }

    public boolean isJoined()
    {
        return joined;
    }

    public void setJoined(boolean joined)
    {
        this.joined = joined;
    }

    /** Joins (true) or leaves (false) the active party. */
    public void setActive(boolean active)
    {
        // Writes the same flag as setJoined; Party.rebuildMembers picks members by this flag.
        joined = active;
    }

    /** HP after a full heal: the maximum plus extra. */
    public int getFullHp(int extra)
    {
        // Only computes the value; hp itself is not changed.
        return maxHp + extra;
    }

    public int getAttackBonus()
    {
        // Example: strength 10 and a weapon with attack 5 give 15; an empty weapon slot gives
        // strength alone.
        Equipment weapon = getEquipment(0);
        return strength + (weapon == null ? 0 : weapon.attack);
    }

    public int getMagicPower()
    {
        return magic + spirit;
    }

    /**
     * These combat values are stored stats with no scaling: magic defense is intelligence, hit
     * rate luck, evasion dexterity and speed agility.
     */
    public int getMagicDefense()
    {
        return intelligence;
    }

    public int getHitRate()
    {
        return luck;
    }

    public int getEvasion()
    {
        return dexterity;
    }

    public int getSpeed()
    {
        return agility;
    }

    public int getCriticalRate()
    {
        return criticalRate;
    }

    public int getMaxLevel()
    {
        return maxLevel;
    }

    public int getLevel()
    {
        return level;
    }

    /**
     * No check against maxLevel is made here, and nextExp is not recomputed.
     */
    public void setLevel(int level)
    {
        this.level = level;
    }

    public int getExp()
    {
        return exp;
    }

    public void setExp(int exp)
    {
        this.exp = exp;
    }

    public void setNextExp(int nextExp)
    {
        this.nextExp = nextExp;
    }

    public int getHp()
    {
        return hp;
    }

    /**
     * No clamping here; Battle.act clamps HP and MP to 0 and the maximum after each hit.
     */
    public void setHp(int hp)
    {
        this.hp = hp;
    }

    public int getMp()
    {
        return mp;
    }

    public void setMp(int mp)
    {
        this.mp = mp;
    }

    public int getMaxHp()
    {
        return maxHp;
    }

    public void setMaxHp(int maxHp)
    {
        this.maxHp = maxHp;
    }

    public int getMaxMp()
    {
        return maxMp;
    }

    public void setMaxMp(int maxMp)
    {
        this.maxMp = maxMp;
    }

    public int getAttack()
    {
        return attack;
    }

    public void setAttack(int attack)
    {
        this.attack = attack;
    }

    public int getDefense()
    {
        return defense;
    }

    public void setDefense(int defense)
    {
        this.defense = defense;
    }

    public void setMagic(int magic)
    {
        this.magic = magic;
    }

    public int getSpirit()
    {
        return spirit;
    }

    public void setSpirit(int spirit)
    {
        this.spirit = spirit;
    }

    public int getAgility()
    {
        return agility;
    }

    public void setAgility(int agility)
    {
        this.agility = agility;
    }

    public int getStrength()
    {
        return strength;
    }

    public void setStrength(int strength)
    {
        this.strength = strength;
    }

    public int getVitality()
    {
        return vitality;
    }

    public void setVitality(int vitality)
    {
        this.vitality = vitality;
    }

    public int getIntelligence()
    {
        return intelligence;
    }

    public void setIntelligence(int intelligence)
    {
        this.intelligence = intelligence;
    }

    public int getLuck()
    {
        return luck;
    }

    public void setLuck(int luck)
    {
        this.luck = luck;
    }

    public int getDexterity()
    {
        return dexterity;
    }

    public void setDexterity(int dexterity)
    {
        this.dexterity = dexterity;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    /**
     * An id of 0 empties the slot, so getEquipment returns null and getAttackBonus counts strength
     * only.
     */
    public void setWeapon(int id)
    {
        equipment[0] = id;
    }

    public void setArmor(int id)
    {
        equipment[1] = id;
    }

    public void setHelmet(int id)
    {
        equipment[2] = id;
    }

    public void setAccessory(int id)
    {
        equipment[3] = id;
    }

    public void setShield(int id)
    {
        equipment[4] = id;
    }

    public void setRing(int id)
    {
        equipment[5] = id;
    }

    public void setBoots(int id)
    {
        equipment[6] = id;
    }
}
