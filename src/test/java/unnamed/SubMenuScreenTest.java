/*
 * Opens the title menu's third entry, the options, toggles music off and on, moves the volume, and
 * leaves back to the title menu.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SubMenuScreenTest
{
    @Test
    void optionsToggleMusicChangeVolumeAndReturn()
    {
        TitleScreen title = TitleScreenTest.toMenu();
        TitleScreenTest.select(title, 1, Emu.DOWN);
        TitleScreenTest.select(title, 2, Emu.DOWN);
        Emu.press(Emu.FIRE);
        // A black pixel at (5, 5) marks the options screen. The title's background is 0x203060.
        Emu.waitFor(() -> Emu.pixel(5, 5) == 0, 2000);
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> !Settings.musicEnabled, 2000);
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> Settings.musicEnabled, 2000);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.LEFT);
        // One left press takes the volume from 100 to 90, so each step is 10.
        Emu.waitFor(() -> Settings.getVolume() == 90, 2000);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        // The second right press leaves it at 100, so the volume stops there.
        Emu.waitFor(() -> Settings.getVolume() == 100, 2000);
        // the right soft key leaves the options
        Emu.press(Emu.SOFT2);
        Emu.waitFor(() -> Emu.pixel(5, 5) == 0x203060, 3000);
        assertEquals(2, TitleScreenTest.selected(title));
    }
}
