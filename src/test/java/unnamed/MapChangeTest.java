/*
 * Walks a new game off map 1's edge onto map 2 and back, then onto the door tile, checking each
 * arrival tile, map 2's width and the facing the door sets.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MapChangeTest
{
    /**
     * Runs GameWalkTest.fireUntil until the map id and both tile coordinates all match; each move
     * that should change map is followed by this.
     */
    static void arrive(Game game, int id, int x, int y)
    {
        GameWalkTest.fireUntil(() -> game.map.mapId == id && game.player.tileX == x && game.player.tileY == y);
    }

    @Test
    void exitsLeadToTheSpawnTileAndTheDoorEventToItsTarget()
    {
        Game game = GameWalkTest.newGame();
        GameWalkTest.taps(Emu.DOWN, 2);
        GameWalkTest.taps(Emu.RIGHT, 8);
        arrive(game, 2, 1, 4);
        // map 2 greets once on load (switch 4)
        GameWalkTest.fireUntil(() -> game.gameState.switches[4]);
        assertEquals(24 * 10, game.map.pixelWidth);
        GameWalkTest.taps(Emu.LEFT, 1);
        arrive(game, 1, 10, 5);
        GameWalkTest.taps(Emu.LEFT, 9);
        GameWalkTest.taps(Emu.DOWN, 3);
        arrive(game, 2, 5, 5);
        // the door turns the hero up (MapChangeCommand facing 1)
        assertEquals(0, game.player.facing);
        assertEquals(game.map, game.player.map);
    }
}
