package current;

import java.util.Vector;

/**
 * The one catalog of items and characters.
 */
public class Catalog
{
    /** The item of this id, read from its resource. */
    public ItemData getItem(int id)
    {
        return new ItemData(id);
    }

    /** The character of this id from the party's character list, else its base data. */
    public CharacterData getActor(int id)
    {
        Vector all = RPGMIDlet.instance.party.characters;
        for (int i = 0; i < all.size(); i++)
        {
            CharacterData actor = (CharacterData) all.elementAt(i);
            if (actor.id == id)
            {
                return actor;
            }
        }
        return new CharacterData(id);
    }

    /** Adds count (negative: removes) of item id to the player's items; an entry at 0 goes away. */
    public void grant(int id, int count)
    {
        Vector owned = RPGMIDlet.instance.inventory.items;
        for (int i = 0; i < owned.size(); i++)
        {
            int[] entry = (int[]) owned.elementAt(i);
            if (entry[0] == id)
            {
                entry[1] += count;
                if (entry[1] <= 0)
                {
                    owned.removeElementAt(i);
                }
                return;
            }
        }
        if (count > 0)
        {
            owned.addElement(new int[] {id, count});
        }
    }
}
