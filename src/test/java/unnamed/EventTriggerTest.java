/*
 * Walks the hero next to the villager, then onto a floor trigger. Talking runs the villager's page
 * but leaves switch 1 off. The trigger turns switch 1 on, after which the villager shows its
 * second page's frame.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EventTriggerTest
{
    /** The message panel (speak_frame's colour) covers the bottom of the screen. */
    static boolean messageShown()
    {
        // (88, 185) is mid-width near the bottom of the 176 × 200 screen.
        return Emu.pixel(88, 185) == 0x808080;
    }

    static MapEvent event(Game game, int id)
    {
        // The loop has no end test: an id not on the map makes elementAt throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0;; i++)
        {
            MapEvent e = (MapEvent) game.map.events.elementAt(i);
            if (e.id == id)
            {
                return e;
            }
        }
    }

    @Test
    void actionKeyFacingTheVillagerAndStepOnThePlateRunTheirPages()
    {
        Game game = GameWalkTest.newGame();
        MapObject villager = event(game, 1).sprite;
        GameWalkTest.taps(Emu.RIGHT, 1);
        GameWalkTest.taps(Emu.UP, 1);
        // the villager on (5, 2) blocks the step: the hero only turns to him
        GameWalkTest.taps(Emu.RIGHT, 1);
        // From (3, 3), the right and up taps reach (4, 2).
        assertEquals(4, game.player.tileX);
        assertEquals(6, game.player.facing);
        Emu.press(Emu.FIRE);
        Emu.waitFor(EventTriggerTest::messageShown, 10000);
        // Fire closes the message pages until the panel's colour is gone.
        GameWalkTest.fireUntil(() -> !messageShown());
        assertFalse(game.gameState.switches[1]);
        assertEquals(3, villager.getFrame());
        GameWalkTest.taps(Emu.DOWN, 4);
        GameWalkTest.taps(Emu.RIGHT, 3);
        // The taps lead onto the trigger, whose page turns switch 1 on; fire closes its messages
        // meanwhile.
        GameWalkTest.fireUntil(() -> game.gameState.switches[1]);
        // switch 1 shows the villager's second page
        Emu.waitFor(() -> villager.getFrame() == 9, 10000);
        assertTrue(villager.isVisible());
    }
}
