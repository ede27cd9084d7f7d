/*
 * Plays the market's stepper mini-game twice: firing while step 3 shows loses, and firing while
 * step 4 shows wins.
 */
package unnamed;

import org.junit.jupiter.api.Test;

class StepperGameTest
{
    @Test
    void stepperWonOnlyOnTheFourthStep()
    {
        Game game = ShopTest.toMarket(6);
        Emu.press(Emu.FIRE);
        MiniGames.seen(0x008000);
        MiniGames.fire();
        MiniGames.outcome(game, 1, false);
        Emu.press(Emu.FIRE);
        MiniGames.seen(0x00A000);
        MiniGames.fire();
        MiniGames.outcome(game, 1, true);
    }
}
