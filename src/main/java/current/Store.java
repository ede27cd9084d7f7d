package current;

import java.util.Vector;

/**
 * The shop settings that script codes 16 and 17 make before a shop opens. saved holds
 * int[]{entryId, value, isFlag} entries: a value is the price of catalog entry entryId in this
 * shop, a flag the most of that entry the player may hold (else 99). pending holds the disabled
 * slots (Integer, index in the shop's list). Both are cleared after the shop and after a map change.
 */
public class Store
{
    public Vector saved = new Vector();
    public Vector pending = new Vector();

    public void setFlag(int entryId, int value)
    {
        put(entryId, value, 1);
    }

    public void putValue(int entryId, int value)
    {
        put(entryId, value, 0);
    }

    private void put(int entryId, int value, int isFlag)
    {
        for (int i = 0; i < saved.size(); i++)
        {
            int[] e = (int[]) saved.elementAt(i);
            if (e[0] == entryId && e[2] == isFlag)
            {
                e[1] = value;
                return;
            }
        }
        saved.addElement(new int[] {entryId, value, isFlag});
    }

    /** The value (isFlag 0) or flag (isFlag 1) set for entryId, or dflt when none is set. */
    public int get(int entryId, int isFlag, int dflt)
    {
        for (int i = 0; i < saved.size(); i++)
        {
            int[] e = (int[]) saved.elementAt(i);
            if (e[0] == entryId && e[2] == isFlag)
            {
                return e[1];
            }
        }
        return dflt;
    }

    public void enableSlot(int slot)
    {
        pending.removeElement(new Integer(slot));
    }

    public void disableSlot(int slot)
    {
        if (!isDisabled(slot))
        {
            pending.addElement(new Integer(slot));
        }
    }

    public boolean isDisabled(int slot)
    {
        return pending.contains(new Integer(slot));
    }
}
