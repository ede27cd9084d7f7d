package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class GameWalkTest
{
    /** Taps key count times, each once the player stands still, and waits for the last step to end. */
    static void taps(int key, int count)
    {
        for (int i = 0; i < count; i++)
        {
            Emu.waitFor(() -> Game.instance.player.moveState < 0, 10000);
            Emu.press(key);
        }
        Emu.waitFor(() -> Game.instance.player.moveState < 0, 10000);
    }

    /** A new game from the title, past the welcome message that map 1 runs on load (it turns switch 2 on). */
    static Game newGame()
    {
        Emu.start();
        // fire leaves the splash, the "push any key" prompt, then picks "new game"
        Emu.waitFor(() -> {
            Emu.press(Emu.FIRE);
            return Game.instance != null && Game.instance.map != null;
        }, 30000);
        Game game = Game.instance;
        fireUntil(() -> game.gameState.switches[2]);
        return game;
    }

    /** Presses fire (closing messages, a typed map title) until the condition holds; none once it holds. */
    static void fireUntil(BooleanSupplier condition)
    {
        Emu.waitFor(() -> {
            if (!condition.getAsBoolean())
            {
                Emu.press(Emu.FIRE);
            }
            return condition.getAsBoolean();
        }, 20000);
    }

    @Test
    void newGameWalksTileByTileAndStopsAtTheWall()
    {
        Game game = newGame();
        MapObject hero = game.player;
        assertEquals(1, game.map.mapId);
        assertEquals(3, hero.tileX);
        assertEquals(3, hero.tileY);
        taps(Emu.LEFT, 1);
        assertEquals(2, hero.tileX);
        assertEquals(9, hero.facing);
        assertEquals(2 * 24, hero.getX());
        taps(Emu.LEFT, 2);
        assertEquals(1, hero.tileX);
        taps(Emu.RIGHT, 5);
        assertEquals(6, hero.tileX);
        // the camera keeps the hero in the middle of the 176 px screen
        Emu.waitFor(() -> game.cameraX == 88 - (6 * 24 + 12), 10000);
    }
}
