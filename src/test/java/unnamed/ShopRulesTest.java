/*
 * Tests a shop screen's refusals against one goods list of items 1 and 2 and actor 3: no money, a
 * per-item cap, selling an item not carried, and a too-dear actor, then the actor bought with
 * exact money.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import current.RPGMIDlet;

class ShopRulesTest
{
    @Test
    void refusals()
    {
        Game game = GameWalkTest.newGame();
        RPGMIDlet app = RPGMIDlet.instance;
        Vector goods = new Vector();
        goods.addElement(app.catalog.getItem(1));
        goods.addElement(app.catalog.getItem(2));
        goods.addElement(app.catalog.getActor(3));
        app.store.disableSlot(1);
        app.store.setLimit(1, 1);
        ShopScreen shop = new ShopScreen(game.canvas, game.graphics, goods, 3, 1, "", "", "", "", "", "");
        // the disabled slot is not offered
        assertEquals(2, ((Vector) Emu.get(shop, "goods")).size());
        // Money starts at zero here, so the first herb is refused.
        assertEquals(new String(GameText.getNoMoneyText()), shop.buy(goods.elementAt(0)));
        app.inventory.money = 100;
        assertEquals("您目前有１项物品了", shop.buy(goods.elementAt(0)));
        // the store's flag caps the herbs at one
        assertEquals(new String(GameText.getTooManyItemsText()), shop.buy(goods.elementAt(0)));
        assertEquals(new String(GameText.getNoSuchItemText()), shop.sell(goods.elementAt(1)));
        assertEquals(new String(GameText.getNoMoneyText()), shop.buy(goods.elementAt(2)));
        // Only the herb was bought: 100 - 90 shows it cost 10, and the refused actor took nothing.
        assertEquals(90, app.inventory.money);
        app.inventory.money = 150;
        shop.buy(goods.elementAt(2));
        assertTrue(current.Party.containsId(app.party.members, 3));
        // 150 - 150 = 0: the actor cost exactly the money given, and buying it adds id 3 to the
        // party.
        assertEquals(0, app.inventory.money);
    }
}
