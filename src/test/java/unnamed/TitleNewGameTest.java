/*
 * Choosing the first title entry starts a game, and by then the save, flag and data record stores
 * all exist.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TitleNewGameTest
{
    @Test
    void newGameCreatesTheStoresAndStartsTheGame()
    {
        TitleScreenTest.toMenu();
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> Game.instance != null, 5000);
        SaveStores stores = new SaveStores();
        assertTrue(stores.saveStoreExists(true));
        assertTrue(stores.flagStoreExists(true));
        assertTrue(stores.dataStoreExists(true));
    }
}
