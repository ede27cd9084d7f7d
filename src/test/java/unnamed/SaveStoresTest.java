/*
 * Saves a GameState and party data built by hand, then loads them through the title menu's second
 * entry and checks that each field comes back. The second test checks that the clear record
 * reports the value of the latest write.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import current.CharacterData;
import current.Party;
import current.Inventory;
import current.RPGMIDlet;

class SaveStoresTest
{
    @Test
    void loadGameReadsWhatSaveWrote()
    {
        TitleScreen title = TitleScreenTest.toMenu();
        RPGMIDlet game = RPGMIDlet.instance;
        // Five characters are added but only the second is marked joined, and the loaded party is
        // expected to hold just that one member with its level and HP.
        game.party = new Party();
        for (int id = 1; id <= 5; id++)
        {
            game.party.addCharacter(id);
        }
        CharacterData hero = (CharacterData) game.party.characters.elementAt(1);
        hero.level = 7;
        hero.setHp(33);
        hero.setJoined(true);
        game.inventory = new Inventory();
        game.inventory.money = 1234;
        game.inventory.items.addElement(new int[] {3, 2});
        GameState state = new GameState();
        state.heroSheet = "Hero";
        state.mapId = 2;
        state.startX = 5;
        state.direction = 9;
        state.switches[5] = true;
        state.variables[7] = -42;
        state.keptSwitches[3] = true;
        state.keptVariables[2] = 300;
        state.readEventBits(1)[4] = 9;
        state.paidCounts[1] = 4;
        new SaveStores().save(state);

        Emu.press(Emu.DOWN);
        // Down moves the title menu to entry 1, read from its private selectedIndex by reflection,
        // before fire picks it.
        Emu.waitFor(() -> (Integer) Emu.get(title, "selectedIndex") == 1, 2000);
        Emu.press(Emu.FIRE);
        // The wait ends once Game.instance is set; from then on its gameState is read as the
        // loaded state.
        Emu.waitFor(() -> Game.instance != null, 5000);
        GameState loaded = Game.instance.gameState;
        assertEquals("Hero", loaded.heroSheet);
        assertEquals(2, loaded.mapId);
        assertEquals(5, loaded.startX);
        assertEquals(9, loaded.direction);
        assertTrue(loaded.switches[5]);
        // Switch 4 was never set, so a false here shows that loading does not turn on switches
        // other than the saved ones.
        assertFalse(loaded.switches[4]);
        assertEquals(-42, loaded.variables[7]);
        assertTrue(loaded.keptSwitches[3]);
        assertEquals(300, loaded.keptVariables[2]);
        assertEquals(9, loaded.readEventBits(1)[4]);
        assertEquals(4, loaded.paidCounts[1]);
        CharacterData member = (CharacterData) RPGMIDlet.instance.party.members.elementAt(0);
        assertEquals(1, RPGMIDlet.instance.party.members.size());
        assertEquals(7, member.level);
        assertEquals(33, member.getHp());
        assertEquals(1234, RPGMIDlet.instance.inventory.money);
        assertArrayEquals(new int[] {3, 2}, (int[]) RPGMIDlet.instance.inventory.items.elementAt(0));
    }

    @Test
    void theClearRecordWrittenIsTheOneReported()
    {
        Emu.start();
        SaveStores stores = new SaveStores();
        // The record starts absent after Emu.start; the later writeClearRecord(false, false) makes
        // hasClearRecord(true) report false again, so the latest write wins.
        assertFalse(stores.hasClearRecord(true));
        stores.writeClearRecord(true, true);
        assertTrue(stores.hasClearRecord(true));
        stores.writeClearRecord(false, false);
        assertFalse(stores.hasClearRecord(true));
    }
}
