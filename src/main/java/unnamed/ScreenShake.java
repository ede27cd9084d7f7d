package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//////////////////////////////////////////////////////////////////////////////

/**
 * Command 49: shakes the screen up and down. The record is three ints: displacement (pixels),
 * sleep (ms per frame) and duration (ms).
 */
public final class ScreenShake extends Component
{

	private int displacement;
	private int sleep;
	private int duration;

	ScreenShake(DataInputStream input)
	{
		this.type = 49;
		try
		{
			this.displacement = input.readInt();
			this.sleep = input.readInt();
			this.duration = input.readInt();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	final void run()
	{
		Game game = Game.instance;
		int previous = game.cameraY;
		int frames = this.sleep > 0 ? this.duration / this.sleep : 1;
		for (int i = 0; i < frames; i++)
		{
			game.cameraY = (i % 2 == 0) ? previous - this.displacement : previous + this.displacement;
			TitleScreen.fillScreen(game.graphics, 0);
			game.redraw();
			game.canvas.flushGraphics();
			TitleScreen.sleepMillis(this.sleep);
		}
		game.cameraY = previous;
		game.repaintScene();
	}
}
