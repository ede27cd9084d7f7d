package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/** Command 51: a mini-game. Record: int listIdx · StageConfig; lists A/B[listIdx] = success/fail. */
public final class CutsceneCommand extends Component
{
    StageConfig levelId;
    Vector successCommands;
    Vector failCommands;

    public CutsceneCommand(DataInputStream in, Vector[] listsA, Vector[] listsB) throws IOException
    {
        this.type = 51;
        int listIdx = in.readInt();
        this.levelId = new StageConfig(in);
        this.successCommands = listsA[listIdx];
        this.failCommands = listsB[listIdx];
    }
}
