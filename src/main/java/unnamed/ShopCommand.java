/*
 * Holds the arguments of a shop command: the list of goods, a title, five label strings and the
 * grid size in columns and rows. The type field is set to 3, matching the command number given in
 * the class comment.
 */
package unnamed;

import java.util.Vector;

/** Command 3: opens the shop (ShopScreen) on the goods of map tags -16/-17. */
public final class ShopCommand extends Component
{
    Vector items;
    int columns;
    int rows;
    String titleText;
    String labelA;
    String labelB;
    String labelC;
    String labelD;
    String labelE;

    public ShopCommand(Vector items, String titleText, String labelA, String labelB, String labelC, String labelD,
            String labelE, int columns, int rows)
    {
        this.type = 3;
        this.items = items;
        this.titleText = titleText;
        this.labelA = labelA;
        this.labelB = labelB;
        this.labelC = labelC;
        this.labelD = labelD;
        this.labelE = labelE;
        this.columns = columns;
        this.rows = rows;
    }
}
