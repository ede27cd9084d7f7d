package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//////////////////////////////////////////////////////////////////////////////

/**
 * Base of every event command. type is the command code EventPage switches on.
 */
public class Component
{

	int type;

	/** Shared buffer for building resource paths. */
	static StringBuffer pathBuffer = new StringBuffer();

	/**
	 * Fills the overlay buffer with one ARGB colour. A colour without alpha (such as plain black,
	 * 0) is one fade layer of alpha 51, so five stacked layers darken the screen step by step.
	 */
	static void fillOverlay(int[] buffer, int argb)
	{
		if ((argb >>> 24) == 0)
		{
			argb |= 0x33000000;
		}
		for (int i = 0; i < buffer.length; i++)
		{
			buffer[i] = argb;
		}
	}

	/**
	 * Draws the buffer once over the whole screen, blending with its alpha. The buffer is one
	 * column of screenHeight pixels, repeated across the screen width.
	 */
	static void drawOverlay(Graphics g, int[] buffer)
	{
		Image column = Image.createRGBImage(buffer, 1, Math.min(buffer.length, TitleScreen.screenHeight), true);
		for (int x = 0; x < TitleScreen.screenWidth; x++)
		{
			g.drawImage(column, x, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Fades the screen shown now out to black in the given number of steps: one layer more is
	 * stacked each step over what is on the screen, then the screen is black.
	 */
	static void fadeOutToBlack(int steps)
	{
		Game game = Game.instance;
		fillOverlay(game.pixelBuffer, (255 / steps) << 24);
		for (int i = 0; i < steps; i++)
		{
			drawOverlay(game.graphics, game.pixelBuffer);
			game.canvas.flushGraphics();
			TitleScreen.sleepMillis(50);
		}
		TitleScreen.fillScreen(game.graphics, 0);
		game.canvas.flushGraphics();
	}

	/**
	 * Fades the map scene in from black in the given number of steps: the scene is redrawn each
	 * step under one layer fewer.
	 */
	static void fadeInFromBlack(int steps)
	{
		Game game = Game.instance;
		fillOverlay(game.pixelBuffer, (255 / steps) << 24);
		for (int i = 0; i < steps; i++)
		{
			game.redraw();
			for (int j = i; j < steps; j++)
			{
				drawOverlay(game.graphics, game.pixelBuffer);
			}
			game.canvas.flushGraphics();
			TitleScreen.sleepMillis(50);
		}
		game.repaintScene();
	}

	/**
	 * Scrolls the lines up over a black screen, centred, until the last one has left the top.
	 */
	static void showCaption(String[] lines)
	{
		Game game = Game.instance;
		Graphics g = game.graphics;
		int bottom = lines.length * TitleScreen.lineHeight;
		for (int y = TitleScreen.screenHeight; y + bottom > 0; y -= 2)
		{
			TitleScreen.fillScreen(g, 0);
			g.setColor(0xFFFFFF);
			for (int i = 0; i < lines.length; i++)
			{
				int lineY = y + i * TitleScreen.lineHeight;
				if (lineY > -TitleScreen.lineHeight && lineY < TitleScreen.screenHeight)
				{
					g.drawString(lines[i], TitleScreen.screenWidth / 2, lineY, Graphics.TOP | Graphics.HCENTER);
				}
			}
			game.canvas.flushGraphics();
			TitleScreen.sleepMillis(30);
		}
	}
}
