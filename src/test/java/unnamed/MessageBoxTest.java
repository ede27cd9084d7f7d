/*
 * Checks a conversation with the sage, event 33 on the new game's map. The test walks up to it,
 * presses fire, and keeps pressing fire while talking reports a running script. It then checks
 * that the sage turned to the hero and back, that the first panel was drawn at the top, that
 * variable 30 and skipWaits end as the script leaves them, and that the hero can still walk
 * afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MessageBoxTest
{
    /** True while the game thread runs an event's commands. */
    static boolean talking()
    {
        // Scans the stack of every live thread for EventPage.runCommands, so it detects a running
        // script without any hook inside the game.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        {
            for (StackTraceElement e : stack)
            {
                if (e.getClassName().equals("unnamed.EventPage") && e.getMethodName().equals("runCommands"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void theSageTalksPageByPageUntilTheLastKey()
    {
        Game game = GameWalkTest.newGame();
        MapEvent sage = null;
        // The loop keeps the last event whose id is 33; sage stays null if there is none.
        for (int i = 0; i < game.map.events.size(); i++)
        {
            MapEvent e = (MapEvent) game.map.events.elementAt(i);
            sage = e.id == 33 ? e : sage;
        }
        byte facing = sage.sprite.facing;
        GameWalkTest.taps(Emu.LEFT, 1);
        GameWalkTest.taps(Emu.DOWN, 4);                     // to (2, 6), then facing the sage below
        Emu.press(Emu.FIRE);
        Emu.waitFor(MessageBoxTest::talking, 10000);
        assertEquals(0, sage.sprite.facing);                // turned up, to the player
        Emu.waitFor(() -> Emu.pixel(2, 60) == 0x808080, 10000);    // the first panel is at the top
        int presses = 0;
        while (talking())
        {
            // The cap of 40 presses makes a script that never ends fail the test instead of
            // hanging it.
            assertTrue(++presses < 40);
            Emu.press(Emu.FIRE);
        }
        assertTrue(presses > 5);                            // several pages and boxes
        assertEquals(42, game.gameState.variables[30]);
        assertFalse(game.skipWaits);
        assertEquals(facing, sage.sprite.facing);
        GameWalkTest.taps(Emu.RIGHT, 1);
        assertEquals(3, game.player.tileX);                 // the game goes on
    }
}
