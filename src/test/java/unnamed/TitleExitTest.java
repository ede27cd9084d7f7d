/*
 * Up from entry 0 wraps to the last entry, 4, and choosing it ends the MIDlet.
 */
package unnamed;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import current.RPGMIDlet;

class TitleExitTest
{
    @Test
    void lastEntryEndsTheMidlet()
    {
        TitleScreen title = TitleScreenTest.toMenu();
        TitleScreenTest.select(title, 4, Emu.UP);
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> MIDletBridge.getCurrentMIDlet() != RPGMIDlet.instance, 5000);
    }
}
