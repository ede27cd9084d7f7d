/*
 * Checks a list of conditions as a logical AND and runs one of two command lists on the given
 * event page. Each condition is an int array whose first element picks the test: inventory, party
 * skills or level, money, a blocking payment screen, switches or variables. The first failing test
 * ends the scan and selects failActions. If none fails, including when the list is empty,
 * successActions run.
 */
package unnamed;

import current.CharacterData;
import current.Inventory;
import current.RPGMIDlet;

import java.util.Vector;

//////////////////////////////////////////////////////////////////////////////

public final class ConditionBranch extends Component {

	private Vector conditions;
	private String[] messages;
	private Vector successActions;
	private Vector failActions;

	public ConditionBranch (Vector conditions,
							String[] messages,
							Vector successActions,
							Vector failActions) {
		this.type = 38;
		this.conditions = conditions;
		this.messages = messages;
		this.successActions = successActions;
		this.failActions = failActions;
	}

	public final void evaluate (EventPage page) {
		boolean flag = true;

	loop:
		for (int i = 0, n = conditions.size();i < n;i ++) {
			// Kinds without a case, such as 3 or 4, test nothing and count as met.
			int[] c = (int[])conditions.elementAt(i);
			switch (c[0]) {
			case 0: // an item entry {id, count} with at least c[2] of item c[1]
				// Searches for an item entry with id c[1] and a count of at least c[2]. Running
				// off the end of the list fails the whole check.
				for (int j = 0, m = RPGMIDlet.instance.inventory.items.size();;j++) {
					if (j >= m) {
						flag = false;
						break loop;
					} else {
						int[] item = (int[])RPGMIDlet.instance.inventory.items.elementAt(j);
						if (item[0] == c[1]) {
							if (item[1] >= c[2]) break;
						}
					}
				}
				break;
			case 1:
				for (int j = 0;;j++) {
					if (j >= RPGMIDlet.instance.party.members.size()) {
						flag = false;
						break loop;
					} else {
						CharacterData member = (CharacterData)RPGMIDlet.instance.party.members.elementAt(j);
						if (member.id == c[1]) {
							// A member with the right id who lacks the skill does not stop the
							// search, so a later member with the same id can still pass.
							if (member.knowsSkill(c[2])) break;
						}
					}
				}
				break;
			case 2:
				for (int j = 0;;j++) {
					if (j >= RPGMIDlet.instance.party.members.size()) {
						flag = false;
						break loop;
					} else {
						CharacterData member = (CharacterData)RPGMIDlet.instance.party.members.elementAt(j);
						if (member.id == c[1]) {
							if (member.getLevel() >= c[2]) break;
						}
					}
				}
				break;
			case 5:
				Inventory inventory = RPGMIDlet.instance.inventory;
				if (inventory.money < c[1]) {
					flag = false;
					break loop;
				}
				break;
			case 6: // blocks until the payment screen has finished
				// The screen gets the messages and c[1]. It runs on its own thread, which is
				// joined, so the caller waits for it.
				PaymentScreen pay = new PaymentScreen(Game.instance.canvas,
														Game.instance.graphics,
														Game.instance.gameState,
														this.messages,
														c[1]);
				Thread t = new Thread(pay);
				t.start();
				try {
					t.join();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (!pay.isPaid()) {
					flag = false;
					break loop;
				}
				break;
			case 7: // all listed switches must be on
				for (int j = 1;j < c.length;j ++) {
					if (!Game.instance.gameState.switches[c[j]]) {
						flag = false;
						break loop;
					}
				}
				break;
			case 8: // variable c[1] within [c[2], c[3])
				// For c = {8, 4, 10, 20}, variable 4 holding 10 passes and holding 20 fails.
				if (Game.instance.gameState.variables[c[1]] >= c[2]) {
					if (Game.instance.gameState.variables[c[1]] < c[3]) {
						break;
					}
				}
				flag = false;
				break loop;
			case 9: // all listed kept switches must be set
				for (int j = 1;j < c.length;j ++) {
					if (!Game.instance.gameState.keptSwitches[c[j]]) {
						flag = false;
						break loop;
					}
				}
				break;
			}
		}
		if (flag) {
			page.runCommands(this.successActions);
		} else {
			page.runCommands(this.failActions);
		}
	}
}

//////////////////////////////////////////////////////////////////////////////
