package unnamed;

//////////////////////////////////////////////////////////////////////////////

/**
 * Command 11: the screen flashes to a colour of the palette (0 bgColor, 1 textColor, 2 to 8 colorB to
 * colorH) over fade steps and back to the scene over as many.
 */
public final class FadeCommand extends Component
{

	private int colorIndex;
	private int fadeSteps;

	FadeCommand(int colorIndex, int fadeSteps)
	{
		this.type = 11;
		this.colorIndex = colorIndex;
		this.fadeSteps = fadeSteps;
	}

	final void run()
	{
		int[] palette = {TitleScreen.bgColor, TitleScreen.textColor, TitleScreen.colorB, TitleScreen.colorC,
				TitleScreen.colorD, TitleScreen.colorE, TitleScreen.colorF, TitleScreen.colorG, TitleScreen.colorH};
		int steps = Math.max(1, this.fadeSteps);
		Game game = Game.instance;
		fillOverlay(game.pixelBuffer, ((255 / steps) << 24) | (palette[this.colorIndex] & 0xFFFFFF));
		// Layers 1..steps, then steps-1..0 over the redrawn scene.
		for (int i = 1; i < 2 * steps; i++)
		{
			game.redraw();
			int layers = i <= steps ? i : 2 * steps - i;
			for (int j = 0; j < layers; j++)
			{
				drawOverlay(game.graphics, game.pixelBuffer);
			}
			game.canvas.flushGraphics();
			TitleScreen.sleepMillis(50);
		}
		game.repaintScene();
	}
}
