package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import current.CharacterData;
import current.RPGMIDlet;

/** The hall (map 40) behind map 1's door: its events run the script commands when the hero acts on them. */
class HallScriptsTest
{
    /** A new game, through map 1's door (touch) into the hall. */
    static Game enterHall()
    {
        Game game = GameWalkTest.newGame();
        GameWalkTest.taps(Emu.UP, 2);
        GameWalkTest.taps(Emu.RIGHT, 7);
        GameWalkTest.taps(Emu.DOWN, 2);
        MapChangeTest.arrive(game, 40, 1, 8);                  // the typed title waits for a key
        GameWalkTest.fireUntil(() -> !MessageBoxTest.talking());
        return game;
    }

    /** The hero on (x, y) facing 0 up / 3 down presses fire; keys close the messages until the page ends. */
    static void act(Game game, int x, int y, int facing)
    {
        act(game, x, y, facing, MessageBoxTest::talking);
    }

    /** As act, and whileRunning must hold at some time while the page runs. */
    static void act(Game game, int x, int y, int facing, BooleanSupplier whileRunning)
    {
        game.player.placeAt(x, y);
        if (facing == 0)
        {
            game.player.turnUp();
        }
        else
        {
            game.player.turnDown();
        }
        Emu.press(Emu.FIRE);
        Emu.waitFor(whileRunning, 15000);
        GameWalkTest.fireUntil(() -> !MessageBoxTest.talking());
    }

    @Test
    void theHallsEventsCountOpenMoveBranchGatherChooseAndCallCommonEvents()
    {
        Game game = enterHall();
        int[] v = game.gameState.variables;
        act(game, 2, 3, 0);
        assertEquals(1, v[10]);                                // visits counted
        act(game, 2, 3, 0);
        act(game, 2, 3, 0);
        assertEquals(3, v[10]);
        act(game, 2, 3, 0);                                    // page 2 (variable 10 >= 3) rolls a die
        assertTrue(v[11] >= 1 && v[11] <= 6);
        MapEvent door = EventTriggerTest.event(game, 11);
        act(game, 4, 3, 0);
        assertEquals(1, game.map.eventBits[11]);              // passage bit 0 opens the door
        assertEquals(1, door.activePage);
        Emu.press(Emu.UP);                                     // onto the open door: it shuts behind
        Emu.waitFor(MessageBoxTest::talking, 3000);
        GameWalkTest.fireUntil(() -> !MessageBoxTest.talking());
        assertEquals(0, game.map.eventBits[11]);
        assertEquals(0, door.activePage);
        act(game, 6, 3, 0);                                    // the guide walks, then moves the hero aside
        assertEquals(5, game.player.tileX);
        assertEquals(0, game.player.facing);
        act(game, 10, 3, 0);
        assertEquals(2, RPGMIDlet.instance.party.members.size());
        CharacterData hero = (CharacterData) RPGMIDlet.instance.party.members.elementAt(0);
        hero.setHp(1);
        act(game, 10, 3, 0);                                   // rest, member 2 leaves
        assertEquals(1, RPGMIDlet.instance.party.members.size());
        assertEquals(hero.getFullHp(0), hero.getHp());
        game.player.placeAt(12, 3);
        game.player.turnUp();
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> {                                    // fire closes "Pick a colour." until the cursor shows
            if (Emu.pixel(10, 146) == 0xFFFF00)
            {
                return true;
            }
            Emu.press(Emu.FIRE);
            return false;
        }, 8000);
        Emu.press(Emu.DOWN);                                   // the choice menu: Green
        Emu.press(Emu.FIRE);
        GameWalkTest.fireUntil(() -> !MessageBoxTest.talking());
        assertEquals(2, v[12]);
        act(game, 2, 3, 3);                                    // common event 1: heals and counts
        assertEquals(1, v[13]);
        game.player.placeAt(4, 3);                             // the credits roll, then switch 22 is set
        game.player.turnDown();
        Emu.waitFor(() -> {
            Emu.press(Emu.FIRE);
            return game.gameState.switches[22];
        }, 40000);
    }
}
