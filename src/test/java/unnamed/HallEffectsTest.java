package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/** The hall's (map 40) events for music, pictures, screen effects, weather, sprite animations and the intro. */
class HallEffectsTest
{
    /** True once some screen pixel has the colour. */
    static boolean shown(int rgb)
    {
        for (int y = 0; y < 200; y += 2)
        {
            for (int x = 0; x < 176; x += 2)
            {
                if (Emu.pixel(x, y) == rgb)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** The hero below (x, y) fires at it; whileRunning must hold at some time while the page runs; fire closes it. */
    static void act(Game game, int x, int y, BooleanSupplier whileRunning)
    {
        HallScriptsTest.act(game, x, y - 1, 3, whileRunning);
    }

    @Test
    void theHallsEffectsPlayShowShakeSnowTintSlideAnimateAndChangeTheSheet()
    {
        Game game = HallScriptsTest.enterHall();
        act(game, 10, 4, () -> "hall.mid".equals(MapData.lastSound));
        assertEquals("field.mid", MapData.lastSound);
        act(game, 12, 4, () -> game.picture != null && shown(0xFFD700));
        assertNull(game.picture);
        game.player.placeAt(8, 5);
        game.repaintScene();
        int x = game.cameraX;
        int y = game.cameraY;
        act(game, 8, 6, () -> game.cameraX != x || game.cameraY != y);  // shaken sideways, then up and down
        assertEquals(x, game.cameraX);
        assertEquals(y, game.cameraY);
        int[] climates = {1, 2, 3, 0};
        for (int i = 0; i < climates.length; i++)
        {
            final int c = climates[i];
            act(game, 10, 6, () -> game.weatherType == c);
            // the pieces start at random places, on the screen or off it, and fall once the page has ended
            Emu.waitFor(() -> c == 0 || (c == 3 ? game.pixelBuffer[0] == 0x88FFFFFF : shown(c == 1 ? 0xFFFFFF : 0x8090FF)), 15000);
        }
        act(game, 12, 6, () -> game.overlay != null && Emu.pixel(30, 30) >> 16 > (Emu.pixel(30, 30) >> 8 & 0xFF) + 40); // red
        assertNull(game.overlay);
        act(game, 4, 8, () -> shown(0x6A5ACD));                 // the slide
        act(game, 6, 8, () -> shown(0xFFFF80));                 // the sparkle over the dancer
        act(game, 8, 8, () -> "hero2.png".equals(game.player.sheetName));
        assertEquals("hero.png", game.player.sheetName);
        act(game, 12, 8, () -> shown(0x305080));                // the opening scroll, then the title intro
    }
}
