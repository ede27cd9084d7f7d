package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Condition 6 of the market's event at (10, 5): success list turns switch 43 on, fail list switch 47. */
class PaymentTest
{
    /** The payment screen shows its two soft-key boxes. */
    static void screenShown()
    {
        Emu.waitFor(() -> Emu.pixel(2, 198) == 0x4B4B4B, 5000);
    }

    @Test
    void cancelAndARefusedSendTakeTheFailList()
    {
        Game game = ShopTest.toMarket(10);
        Emu.press(Emu.FIRE);
        screenShown();
        Emu.press(Emu.SOFT2);
        MiniGames.outcome(game, 3, false);
        Emu.press(Emu.FIRE);
        screenShown();
        // the emulator refuses sms:// connections: unpaid
        Emu.press(Emu.SOFT1);
        MiniGames.outcome(game, 3, false);
        assertEquals(0, game.gameState.paidCounts[0]);
        assertEquals(0, game.gameState.purchaseCount);
    }
}
