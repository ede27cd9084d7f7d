package unnamed;

import java.util.Vector;

/** Command 3: opens the shop (ResultScreen) on the goods of map tags -16/-17. */
public final class SelectionCommand extends Component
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

    public SelectionCommand(Vector items, String s0, String s1, String s2, String s3, String s4,
            String s5, int picindex, int value)
    {
        this.type = 3;
        this.items = items;
        this.titleText = s0;
        this.labelA = s1;
        this.labelB = s2;
        this.labelC = s3;
        this.labelD = s4;
        this.labelE = s5;
        this.columns = picindex;
        this.rows = value;
    }
}
