/*
 * Draws the game title and version centred on the title screen's background and flushes once. It
 * then blocks the calling thread until any key is down or about two seconds pass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/** The game's title and version on a plain screen, for two seconds or until a key. */
public class SplashScreen
{
    private GameCanvas canvas;
    private Graphics graphics;

    public SplashScreen(GameCanvas canvas, Graphics graphics)
    {
        this.canvas = canvas;
        this.graphics = graphics;
    }

    public void show()
    {
        TitleScreen.fillScreen(this.graphics, TitleScreen.bgColor);
        this.graphics.setColor(TitleScreen.textColor);
        int x = TitleScreen.originX + 88;
        // x 88 and y 100 are the middle of a 176 × 200 screen, so the title sits one line above
        // the middle and the version starts at it.
        int y = TitleScreen.originY + 100 - TitleScreen.lineHeight;
        this.graphics.drawString(GameState.gameTitle, x, y, Graphics.TOP | Graphics.HCENTER);
        this.graphics.drawString(GameState.gameVersion, x, y + TitleScreen.lineHeight, Graphics.TOP | Graphics.HCENTER);
        this.canvas.flushGraphics();
        // Keys are checked every 100 ms, so a key ends the wait within that time, and 20 checks
        // make the two seconds.
        for (int waited = 0; waited < 2000 && this.canvas.getKeyStates() == 0; waited += 100)
        {
            TitleScreen.sleepMillis(100);
        }
    }
}
