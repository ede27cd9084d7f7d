package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

//////////////////////////////////////////////////////////////////////////////

/**
 * Command 20: a choice menu. names are the choiceCount choices, shown in a panel at the bottom of the map;
 * up and down move the cursor and fire picks. A soft key picks choice softKeyChoice (when it is a
 * choice). The value of the picked choice goes to variables[variableId] (variableId -1: none), then
 * the picked choice's command list runs on the page.
 */
public final class ChoiceCommand extends Component
{

	private int variableId;
	private Vector branchLists;
	private String[] names;
	private int[] values;
	private int choiceCount;
	private int softKeyChoice;

	ChoiceCommand(int variableId, Vector branchLists, String[] names, int[] values, int choiceCount, int softKeyChoice)
	{
		this.type = 20;
		this.variableId = variableId;
		this.branchLists = branchLists;
		this.names = names;
		this.values = values;
		this.choiceCount = choiceCount;
		this.softKeyChoice = softKeyChoice;
	}

	final void apply(EventPage page)
	{
		int choice = choose();
		if (this.variableId >= 0)
		{
			Game.instance.gameState.variables[this.variableId] = this.values[choice];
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
		int panelHeight = 10 + this.choiceCount * TitleScreen.lineHeight;
		int panelY = TitleScreen.originY + 200 - panelHeight;
		int cursor = 0;
		TitleScreen.waitKeysReleased(game.canvas);
		while (true)
		{
			game.redraw();
			MessageBlock.paintNineSlice(0, panelY, TitleScreen.screenWidth, panelHeight, game.windowSprite);
			g.setColor(TitleScreen.textColor);
			for (int i = 0; i < this.choiceCount; i++)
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
			if ((keys == -6 || keys == -7) && this.softKeyChoice >= 0 && this.softKeyChoice < this.choiceCount)
			{
				TitleScreen.waitKeysReleased(game.canvas);
				return this.softKeyChoice;
			}
			if (keys > 0 && (keys & GameCanvas.UP_PRESSED) != 0)
			{
				cursor = (cursor + this.choiceCount - 1) % this.choiceCount;
				TitleScreen.waitKeysReleased(game.canvas);
			}
			else if (keys > 0 && (keys & GameCanvas.DOWN_PRESSED) != 0)
			{
				cursor = (cursor + 1) % this.choiceCount;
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
