package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import current.RPGMIDlet;

class ShopTest
{
    /** A new game, through map 1's door at (8, 7) to the market (map 50), facing the event at (col, 5). */
    static Game toMarket(int col)
    {
        Game game = GameWalkTest.newGame();
        GameWalkTest.taps(Emu.DOWN, 5);
        GameWalkTest.taps(Emu.RIGHT, 5);
        Emu.press(Emu.UP);
        // the market's title is typed out and waits for a key
        Emu.waitFor(() -> {
            Emu.press(Emu.FIRE);
            return game.map.mapId == 50 && !EventPage.quitRequested;
        }, 10000);
        Emu.waitFor(() -> {
            Emu.press(game.player.tileY > 6 ? Emu.UP : Emu.RIGHT);
            return game.player.tileY == 6 && game.player.tileX == col;
        }, 10000);
        Emu.press(Emu.UP);
        assertEquals(6, game.player.tileY);
        assertEquals(0, game.player.facing);
        return game;
    }

    /** The shopkeeper's script prices the herb at 15 and hides slot 2; a herb is bought, then sold for half. */
    @Test
    void buyAndSellThroughTheScreen()
    {
        toMarket(2);
        RPGMIDlet app = RPGMIDlet.instance;
        app.inventory.money = 40;
        int[] keys = {Emu.FIRE, Emu.FIRE, Emu.FIRE, Emu.FIRE, Emu.FIRE};
        for (int key : keys)
        {
            Emu.press(key);
        }
        assertEquals(25, app.inventory.money);
        assertEquals(1, ((int[]) app.inventory.items.elementAt(0))[1]);
        int[] sell = {Emu.SOFT2, Emu.DOWN, Emu.FIRE, Emu.FIRE, Emu.FIRE, Emu.FIRE};
        for (int key : sell)
        {
            Emu.press(key);
        }
        assertEquals(32, app.inventory.money);
        assertEquals(0, app.inventory.items.size());
        Emu.press(Emu.SOFT2);
        Emu.press(Emu.SOFT2);
        // back on the map: the shop's settings are dropped
        Emu.waitFor(() -> app.store.entries.isEmpty() && app.store.disabledSlots.isEmpty(), 3000);
    }
}
