package unnamed;

//////////////////////////////////////////////////////////////////////////////

/**
 * Command 48: shows the given frame of the sheet of the player (eventId -1) or of the event
 * whose id is eventId.
 */
public final class ImageCommand extends Component
{

	private int eventId;
	private int frame;

	ImageCommand(int eventId, int frame)
	{
		this.type = 48;
		this.eventId = eventId;
		this.frame = frame;
	}

	final void run()
	{
		MapObject target = null;
		if (this.eventId == -1)
		{
			target = Game.instance.player;
		}
		else
		{
			for (int i = 0; i < Game.instance.map.events.size(); i++)
			{
				MapEvent e = (MapEvent) Game.instance.map.events.elementAt(i);
				if (e.id == this.eventId)
				{
					target = e.sprite;
					break;
				}
			}
		}
		if (target != null && target.image != null)
		{
			target.setFrame(this.frame);
			target.setStandingFrame(this.frame);
			Game.instance.repaintScene();
		}
	}
}
