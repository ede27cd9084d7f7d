package unnamed;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Test helper: runs the MIDlet headless in the test JVM, presses keys, waits, reads the screen and fields. */
public final class Emu
{
    // key codes of the emulator: arrows, fire, soft keys
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    private Emu()
    {
    }

    /**
     * Starts current.RPGMIDlet (constructor and startApp) once per JVM and waits until the title screen is shown;
     * later calls only return it (a second start in one JVM leaves the first MIDlet's threads running).
     */
    public static TitleScreen start()
    {
        if (current.RPGMIDlet.instance != null)
        {
            return (TitleScreen) current();
        }
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "176", "200",
            "current.RPGMIDlet", "--propertiesjad", "game.jad"});
        waitFor(() -> current() instanceof TitleScreen, 10000);
        return (TitleScreen) current();
    }

    public static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    public static Displayable current()
    {
        DisplayAccess da = MIDletBridge.getCurrentMIDlet() == null ? null : display();
        return da == null ? null : da.getCurrent();
    }

    /**
     * Taps a key: pressed and released under the canvas's lock, which getKeyStates takes, so that it reports the
     * tap once (a key still held when polled is reported again by the next poll), then waits 400 ms for the game's
     * 200 ms polling loops to read it.
     */
    public static void press(int key)
    {
        synchronized (current())
        {
            display().keyPressed(key);
            display().keyReleased(key);
        }
        sleep(400);
    }

    /** Holds a key down for ms (a game loop polling meanwhile sees it in every poll), then releases it. */
    public static void hold(int key, long ms)
    {
        display().keyPressed(key);
        sleep(ms);
        display().keyReleased(key);
    }

    /** Waits until the condition holds; fails the test after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            sleep(50);
        }
    }

    /** The emulator's screen as an image. */
    public static BufferedImage screen()
    {
        return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }

    /** The RGB of one screen pixel (alpha stripped). */
    public static int pixel(int x, int y)
    {
        return screen().getRGB(x, y) & 0xFFFFFF;
    }

    /** Reads a field (any access) of an object, or of a class when target is a Class. */
    public static Object get(Object target, String name)
    {
        try
        {
            Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target instanceof Class ? null : target);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    public static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
