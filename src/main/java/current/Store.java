package current;

import java.util.Vector;

/**
 * The shop settings that script codes 16 and 17 make before a shop opens. entries holds
 * int[]{entryId, value, isLimit} entries: a value is the price of catalog entry entryId in this
 * shop, a limit the most of that entry the player may hold (else 99). disabledSlots holds the disabled
 * slots (Integer, index in the shop's list). Both are cleared after the shop and after a map change.
 */
public class Store
{
    public Vector entries = new Vector();
    public Vector disabledSlots = new Vector();

    public void setLimit(int entryId, int value)
    {
        put(entryId, value, 1);
    }

    public void setPrice(int entryId, int value)
    {
        put(entryId, value, 0);
    }

    private void put(int entryId, int value, int isLimit)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            int[] e = (int[]) entries.elementAt(i);
            if (e[0] == entryId && e[2] == isLimit)
            {
                e[1] = value;
                return;
            }
        }
        entries.addElement(new int[] {entryId, value, isLimit});
    }

    /** The value (isLimit 0) or limit (isLimit 1) set for entryId, or dflt when none is set. */
    public int get(int entryId, int isLimit, int dflt)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            int[] e = (int[]) entries.elementAt(i);
            if (e[0] == entryId && e[2] == isLimit)
            {
                return e[1];
            }
        }
        return dflt;
    }

    public void enableSlot(int slot)
    {
        disabledSlots.removeElement(new Integer(slot));
    }

    public void disableSlot(int slot)
    {
        if (!isDisabled(slot))
        {
            disabledSlots.addElement(new Integer(slot));
        }
    }

    public boolean isDisabled(int slot)
    {
        return disabledSlots.contains(new Integer(slot));
    }
}
