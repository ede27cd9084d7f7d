package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The save data of one game (switches, variables, position, per-map event bytes, payments), the settings read
 * from /text/set and the lookup of animation entries under /file/anim/.
 */
public class GameState
{
    public static final int SWITCH_COUNT = 200;
    public static final int VARIABLE_COUNT = 100;
    public static final int MAP_COUNT = 64;
    public static final int MAP_EVENTS = 64;
    public static final int PAYMENT_SLOTS = 8;

    public static boolean battlesEnabled = true;
    public static String gameTitle = "";
    public static String gameVersion = "";
    public static boolean vibrationEnabled;

    public boolean[] switches = new boolean[SWITCH_COUNT];
    public int[] variables = new int[VARIABLE_COUNT];
    // kept in the flag store, which a new game does not clear
    public boolean[] keptSwitches = new boolean[SWITCH_COUNT];
    public int[] keptVariables = new int[VARIABLE_COUNT];
    // a new game starts on map 1 at tile (3, 3) facing down, with the hero's sheet and its standing frame
    public String heroSheet = "hero.png";
    public int mapId = 1;
    public byte startX = 3;
    public byte startY = 3;
    public byte direction = 3;
    public byte playerFrame = 3;
    public byte playerState;
    public int[] paidCounts = new int[PAYMENT_SLOTS];
    public int purchaseCount;
    // one id per map; its event bits hold a byte per event of that map
    public int[] mapIds = new int[MAP_COUNT];
    private byte[][] mapEventBytes = new byte[MAP_COUNT][MAP_EVENTS];

    public GameState()
    {
        for (int i = 0; i < MAP_COUNT; i++)
        {
            this.mapIds[i] = i;
        }
        SaveStores.readPayments(this);
    }

    public byte[] getEventBits(int key)
    {
        if (key < 0 || key >= MAP_COUNT)
        {
            return null;
        }
        return this.mapEventBytes[key];
    }

    public byte[] readEventBits(int mapId)
    {
        return getEventBits(mapId);
    }

    public static Animation get(int id)
    {
        InputStream is = GameState.class.getResourceAsStream("/file/anim/" + id);
        if (is == null)
        {
            return null;
        }
        Animation a = new Animation();
        try
        {
            DataInputStream dis = new DataInputStream(is);
            a.imageName = dis.readUTF();
            a.frameCount = dis.readInt();
            a.frameDelays = new int[a.frameCount];
            for (int i = 0; i < a.frameCount; i++)
            {
                a.frameDelays[i] = dis.readInt();
            }
            a.offsetX = dis.readInt();
            a.offsetY = dis.readInt();
            dis.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return a;
    }
}
