package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/** Command 51: a mini-game. Record: int listIdx · StageConfig; the lists at listIdx run on a win / a loss. */
public final class MiniGameCommand extends Component
{
    StageConfig config;
    Vector successCommands;
    Vector failCommands;

    public MiniGameCommand(DataInputStream in, Vector[] successLists, Vector[] failLists) throws IOException
    {
        this.type = 51;
        int listIdx = in.readInt();
        this.config = new StageConfig(in);
        this.successCommands = successLists[listIdx];
        this.failCommands = failLists[listIdx];
    }
}
