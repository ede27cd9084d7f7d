package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import current.RPGMIDlet;

class CircleGameTest
{
    @Test
    void circleWonWhenTheBuoyIsDown()
    {
        Game game = ShopTest.toMarket(4);
        Emu.press(Emu.FIRE);
        long circle = MiniGames.seen(0x80C0FF);
        // the circle closes one frame per tick; 9 ticks later the buoy goes down, and fire counts on its frames 3-4
        long down = MiniGames.seen(0xA000FF);
        Emu.sleep(4 * (down - circle) / 9 - 20);
        MiniGames.fire();
        MiniGames.outcome(game, 0, true);
        // the reward table holds items 1 and 4
        int id = ((int[]) RPGMIDlet.instance.inventory.items.elementAt(0))[0];
        assertTrue(id == 1 || id == 4);
    }
}
