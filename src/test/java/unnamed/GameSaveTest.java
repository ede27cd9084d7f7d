/*
 * Saves from the in-game system menu, quits to the title and loads the save. It checks that a new
 * Game comes back on the same map, tile and facing, with its variables and switches restored.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GameSaveTest
{
    @Test
    void savedProgressLoadsOnTheSameTileFacingTheSameWay()
    {
        Game game = GameWalkTest.newGame();
        GameWalkTest.taps(Emu.RIGHT, 2);
        GameWalkTest.taps(Emu.UP, 1);
        game.gameState.variables[3] = 77;
        // '*' opens the system menu: 5 down is "save", 6 "quit"
        Emu.press(42);
        GameWalkTest.taps(Emu.DOWN, 5);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.RIGHT);
        Emu.press(42);
        // Up from the first entry wraps to the last one, which is quit.
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        // Quitting clears Game.instance.
        Emu.waitFor(() -> Game.instance == null, 10000);

        TitleScreen title = (TitleScreen) Emu.current();
        Emu.waitFor(() -> ((javax.microedition.lcdui.game.Sprite) Emu.get(title, "selectSprite")).isVisible(), 10000);
        // Entry 1 of the title menu loads the save.
        Emu.press(Emu.DOWN);
        Emu.waitFor(() -> TitleScreenTest.selected(title) == 1, 10000);
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> Game.instance != null && Game.instance.map != null, 10000);
        Game loaded = Game.instance;
        assertNotSame(game, loaded);
        assertEquals(1, loaded.map.mapId);
        assertEquals(5, loaded.player.tileX);
        assertEquals(3, loaded.player.tileY);
        assertEquals(0, loaded.player.facing);
        assertEquals(77, loaded.gameState.variables[3]);
        // Switch 2 was set by the welcome message before saving, so here it comes from the save.
        assertTrue(loaded.gameState.switches[2]);
    }
}
