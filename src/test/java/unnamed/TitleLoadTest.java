/*
 * Choosing Load with no save shows red text, then clears it and stays on a working title menu with
 * no game made.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class TitleLoadTest
{
    static boolean redTextShown()
    {
        BufferedImage screen = Emu.screen();
        for (int y = 0; y < screen.getHeight(); y++)
        {
            for (int x = 0; x < screen.getWidth(); x++)
            {
                int rgb = screen.getRGB(x, y);
                // Red means a red channel above 0xC0 with green and blue both below 0x40: the
                // 0xC0C0 mask keeps the top two bits of each.
                if ((rgb >> 16 & 0xFF) > 0xC0 && (rgb & 0xC0C0) == 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void loadWithoutASaveSaysSoAndStaysOnTheTitle()
    {
        TitleScreen title = TitleScreenTest.toMenu();
        TitleScreenTest.select(title, 1, Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.waitFor(TitleLoadTest::redTextShown, 10000);          // "save not found", in red
        Emu.waitFor(() -> !redTextShown(), 10000);
        TitleScreenTest.select(title, 2, Emu.DOWN);              // the title menu goes on
        assertNull(Game.instance);
    }
}
