package unnamed;

//////////////////////////////////////////////////////////////////////////////

/**
 * Command 48: shows frame imageValue of the sheet of the player (imageId -1) or of the event
 * whose typeId is imageId.
 */
public final class ImageCommand extends Component
{

	private int imageId;
	private int imageValue;

	ImageCommand(int imageId, int imageValue)
	{
		this.type = 48;
		this.imageId = imageId;
		this.imageValue = imageValue;
	}

	final void run()
	{
		MapObject target = null;
		if (this.imageId == -1)
		{
			target = (MapObject) Game.instance.player;
		}
		else
		{
			for (int i = 0; i < Game.instance.map.groups.size(); i++)
			{
				Effect e = (Effect) Game.instance.map.groups.elementAt(i);
				if (e.typeId == this.imageId)
				{
					target = e.motion;
					break;
				}
			}
		}
		if (target != null && target.image != null)
		{
			target.setFrame(this.imageValue);
			target.setAnimation(this.imageValue);
			Game.instance.repaintScene();
		}
	}
}
