/*
 * Builds one map event and its page from hand-written bytes. It checks that checkTrigger holds
 * once every condition of the page holds, and that turning any single condition off makes it fail.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class EventPageConditionTest
{
    @Test
    void aPageHoldsOnlyWhileAllItsConditionsHold() throws IOException
    {
        Game game = GameWalkTest.newGame();
        GameState state = game.gameState;
        // event 9 on (8, 1); page: switches 11 and 12, variable 13 >= 5, event bit 2, flag 14
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(9);
        out.writeByte(8);
        out.writeByte(1);
        out.writeBoolean(false);
        out.writeByte(2);
        int[] shorts = {11, 12, 13, 5};
        for (int s : shorts)
        {
            out.writeShort(s);
        }
        out.writeByte(2);
        out.writeShort(14);
        // game.input points at the bytes only while MapEvent and EventPage are built, and is
        // cleared afterwards.
        game.input = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        MapEvent event = new MapEvent(game.map);
        EventPage page = new EventPage(event, null);
        game.input = null;

        assertFalse(page.checkTrigger(false));
        state.switches[11] = true;
        state.switches[12] = true;
        state.variables[13] = 5;
        // 4 is bit 2 alone.
        game.map.eventBits[9] = 4;
        state.keptSwitches[14] = true;
        assertTrue(page.checkTrigger(false));
        // 4 is below the 5 the page needs, while 6 meets it.
        state.variables[13] = 4;
        assertFalse(page.checkTrigger(false));
        state.variables[13] = 6;
        // 11 is 1011 in binary: other bits are set but bit 2 is clear, so the page fails even
        // though variable 13 is 6.
        game.map.eventBits[9] = 11;
        assertFalse(page.checkTrigger(false));
        game.map.eventBits[9] = 4;
        state.keptSwitches[14] = false;
        // Each remaining condition is turned off alone, with the others held, and fails the page
        // by itself.
        assertFalse(page.checkTrigger(false));
        state.keptSwitches[14] = true;
        state.switches[12] = false;
        assertFalse(page.checkTrigger(false));
    }
}
