package unnamed;

/** Sound settings of the options menu; the music volume is SubMenuScreen.volume. */
public class Settings
{
    public static boolean musicEnabled = true;
    public static boolean soundEnabled = true;

    public static int getVolume()
    {
        return SubMenuScreen.volume;
    }
}
