package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

//////////////////////////////////////////////////////////////////////////////

/**
 * Command 20: a choice menu. names are the n choices, shown in a panel at the bottom of the map;
 * up and down move the cursor and fire picks. A soft key picks choice advOver (when it is a
 * choice). The value of the picked choice goes to variables[branchId] (branchId -1: none), then
 * the picked choice's command list runs on the page.
 */
public final class ConditionCommand extends Component
{

	private int branchId;
	private Vector branchLists;
	private String[] names;
	private int[] values;
	private int n;
	private int advOver;

	ConditionCommand(int branchId, Vector branchLists, String[] names, int[] values, int n, int advOver)
	{
		this.type = 20;
		this.branchId = branchId;
		this.branchLists = branchLists;
		this.names = names;
		this.values = values;
		this.n = n;
		this.advOver = advOver;
	}

	final void apply(EventPage page)
	{
		int choice = choose();
		if (this.branchId >= 0)
		{
			Game.instance.gameState.variables[this.branchId] = this.values[choice];
		}
		Vector list = (Vector) this.branchLists.elementAt(choice);
		if (list != null)
		{
			page.runCommands(list);
		}
	}

	/**
	 * Shows the menu until a choice is picked and returns its index.
	 */
	private int choose()
	{
		Game game = Game.instance;
		Graphics g = game.graphics;
		int panelHeight = 10 + this.n * TitleScreen.lineHeight;
		int panelY = TitleScreen.originY + 200 - panelHeight;
		int cursor = 0;
		TitleScreen.waitKeysReleased(game.canvas);
		while (true)
		{
			game.redraw();
			MessageBlock.paintNineSlice(0, panelY, TitleScreen.screenWidth, panelHeight, game.windowSprite);
			g.setColor(TitleScreen.colorA);
			for (int i = 0; i < this.n; i++)
			{
				g.drawString(this.names[i], TitleScreen.originX + 30, panelY + 5 + i * TitleScreen.lineHeight, 0);
			}
			if (game.cursor != null)
			{
				game.cursor.setPosition(TitleScreen.originX + 8, panelY + 5 + cursor * TitleScreen.lineHeight);
				game.cursor.paint(g);
			}
			game.canvas.flushGraphics();
			int keys = game.readKeys();
			if ((keys == -6 || keys == -7) && this.advOver >= 0 && this.advOver < this.n)
			{
				TitleScreen.waitKeysReleased(game.canvas);
				return this.advOver;
			}
			if (keys > 0 && (keys & GameCanvas.UP_PRESSED) != 0)
			{
				cursor = (cursor + this.n - 1) % this.n;
				TitleScreen.waitKeysReleased(game.canvas);
			}
			else if (keys > 0 && (keys & GameCanvas.DOWN_PRESSED) != 0)
			{
				cursor = (cursor + 1) % this.n;
				TitleScreen.waitKeysReleased(game.canvas);
			}
			else if (keys > 0 && (keys & GameCanvas.FIRE_PRESSED) != 0)
			{
				TitleScreen.waitKeysReleased(game.canvas);
				return cursor;
			}
			TitleScreen.sleepMillis(150);
		}
	}
}
