/*
 * Plays the market's mini-game of kind 2 twice: firing as soon as the moving colour shows must
 * lose, and firing once its mean x reaches 7 px short of the point's must win.
 */
package unnamed;

import org.junit.jupiter.api.Test;

class GiftGameTest
{
    @Test
    void giftWonOnlyNearThePoint()
    {
        Game game = ShopTest.toMarket(8);
        Emu.press(Emu.FIRE);
        MiniGames.seen(0xFF00FF);
        MiniGames.fire();
        MiniGames.outcome(game, 2, false);
        Emu.press(Emu.FIRE);
        MiniGames.seen(0x00FFFF);
        int point = MiniGames.meanX(0x00FFFF);
        // the hit window is 8 px either side of the point's centre
        Emu.waitFor(() -> MiniGames.meanX(0xFF00FF) >= point - 7, 20000);
        MiniGames.fire();
        MiniGames.outcome(game, 2, true);
    }
}
