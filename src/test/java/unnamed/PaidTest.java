package unnamed;

import org.junit.jupiter.api.Test;

class PaidTest
{
    /** Test-only paid path: the save data already holds the slot's whole fee, so the success list runs. */
    @Test
    void aPaidSlotTakesTheSuccessList()
    {
        Game game = ShopTest.toMarket(10);
        game.gameState.paidCounts[0] = 4;
        Emu.press(Emu.FIRE);
        MiniGames.outcome(game, 3, true);
    }
}
