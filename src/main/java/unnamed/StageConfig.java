package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A mini-game's settings (LevelScene.config). Scenes are animation ids (GameState.get) as decimal text, or
 * a character sheet name when the matching hidden flag is set; "" or "0" means none.
 */
public final class StageConfig
{
    int levelType;
    String entryScene;
    boolean entryHidden;
    String midScene;
    boolean midHidden;
    String successScene;
    String failScene;
    String finalScene;
    boolean finalHidden;
    String musicFile;
    String successSound;
    String failSound;
    int[] rewardPairs;

    /**
     * int levelType · UTF entryScene · bool entryHidden · UTF midScene · bool midHidden · UTF
     * successScene · UTF failScene · UTF finalScene · bool finalHidden · UTF musicFile · UTF successSound ·
     * UTF failSound · int n · n × int rewardPairs (catalog id, weight % pairs)
     */
    StageConfig(DataInputStream in) throws IOException
    {
        levelType = in.readInt();
        entryScene = in.readUTF();
        entryHidden = in.readBoolean();
        midScene = in.readUTF();
        midHidden = in.readBoolean();
        successScene = in.readUTF();
        failScene = in.readUTF();
        finalScene = in.readUTF();
        finalHidden = in.readBoolean();
        musicFile = in.readUTF();
        successSound = in.readUTF();
        failSound = in.readUTF();
        rewardPairs = new int[in.readInt()];
        for (int i = 0; i < rewardPairs.length; i++)
        {
            rewardPairs[i] = in.readInt();
        }
    }
}
