package current;

import java.util.Vector;

public class Inventory
{
    public int money;
    // elements are int[] {id, count}
    public Vector items = new Vector();
    public Vector equipment = new Vector();
}
