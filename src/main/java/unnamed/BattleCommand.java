package unnamed;

import java.util.Vector;

//////////////////////////////////////////////////////////////////////////////

/**
 * Command 2: a battle against the given ids, with the lists run on victory, defeat and escape
 * (each may be null).
 */
public final class BattleCommand extends Component
{

	int[] battleIds;
	Vector victoryCommands;
	Vector defeatCommands;
	Vector escapeCommands;

	BattleCommand(int[] battleIds, Vector victoryCommands, Vector defeatCommands, Vector escapeCommands)
	{
		this.type = 2;
		this.battleIds = battleIds;
		this.victoryCommands = victoryCommands;
		this.defeatCommands = defeatCommands;
		this.escapeCommands = escapeCommands;
	}
}
