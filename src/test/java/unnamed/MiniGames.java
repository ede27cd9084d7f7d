package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

/** The market's mini-games (map 50, events at (4, 5), (6, 5), (8, 5)); each placeholder image has its own colour. */
final class MiniGames
{
    /** The mean x of the pixels of one colour on the screen, or -1. */
    static int meanX(int rgb)
    {
        BufferedImage screen = Emu.screen();
        int sum = 0;
        int n = 0;
        for (int y = 0; y < screen.getHeight(); y++)
        {
            for (int x = 0; x < screen.getWidth(); x++)
            {
                if ((screen.getRGB(x, y) & 0xFFFFFF) == rgb)
                {
                    sum += x;
                    n++;
                }
            }
        }
        return n == 0 ? -1 : sum / n;
    }

    static long seen(int rgb)
    {
        Emu.waitFor(() -> meanX(rgb) >= 0, 20000);
        return System.currentTimeMillis();
    }

    static void fire()
    {
        Emu.display().keyPressed(Emu.FIRE);
        Emu.display().keyReleased(Emu.FIRE);
    }

    /** Presses fire until the outcome list of game kind has turned its switch on (40+ won, 44+ lost). */
    static void outcome(Game game, int kind, boolean won)
    {
        Emu.waitFor(() -> {
            Emu.press(Emu.FIRE);
            return game.gameState.switches[40 + kind] || game.gameState.switches[44 + kind];
        }, 20000);
        assertEquals(won, game.gameState.switches[40 + kind]);
        game.gameState.switches[40 + kind] = game.gameState.switches[44 + kind] = false;
    }
}
