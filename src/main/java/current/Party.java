/*
 * Keeps two lists of CharacterData: characters holds every known character and members only those
 * whose joined flag is set. rebuildMembers derives members from characters; Battle builds its
 * party side from members, and Catalog.getActor searches characters.
 */
package current;

import java.util.Vector;

public class Party
{
    // the current party
    public Vector members = new Vector();
    // every character, by position
    public Vector characters = new Vector();

    /**
     * Linear search by id; every element of list must be a CharacterData.
     */
    public static boolean containsId(Vector list, int id)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (((CharacterData) list.elementAt(i)).id == id)
            {
                return true;
            }
        }
        return false;
    }

    public void addCharacter(int id)
    {
        // Loads base data from the resource with no duplicate check, so adding an id twice gives
        // two entries.
        this.characters.addElement(new CharacterData(id));
    }

    public void rebuildMembers()
    {
        // Clearing first keeps members in the order of characters; call this after any joined
        // change so members catches up.
        this.members.removeAllElements();
        for (int i = 0; i < this.characters.size(); i++)
        {
            CharacterData c = (CharacterData) this.characters.elementAt(i);
            if (c.isJoined())
            {
                this.members.addElement(c);
            }
        }
    }
}
