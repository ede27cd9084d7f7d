package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.microedition.lcdui.game.Sprite;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import current.RPGMIDlet;

class TitleScreenTest
{
    /** Starts the MIDlet and leaves the blinking prompt with a key: the five-entry menu shows. */
    static TitleScreen toMenu()
    {
        TitleScreen title = Emu.start();
        // the prompt loop hides the menu image until a key
        Emu.waitFor(() -> !((Sprite) Emu.get(title, "selectSprite")).isVisible(), 15000);
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> ((Sprite) Emu.get(title, "selectSprite")).isVisible(), 5000);
        return title;
    }

    static int selected(TitleScreen title)
    {
        return (Integer) Emu.get(title, "selectedIndex");
    }

    static void select(TitleScreen title, int index, int key)
    {
        Emu.press(key);
        Emu.waitFor(() -> selected(title) == index, 2000);
    }

    @Test
    void menuWrapsAndOpenUrlKeepsTheTitle()
    {
        TitleScreen title = toMenu();
        assertEquals(0, selected(title));
        select(title, 4, Emu.UP);
        select(title, 0, Emu.DOWN);
        select(title, 4, Emu.UP);
        select(title, 3, Emu.UP);
        // the left soft key picks too; the emulator's platformRequest answers false, so the menu goes on
        Emu.press(Emu.SOFT1);
        select(title, 2, Emu.UP);
        assertSame(title, Emu.current());
        assertSame(RPGMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
