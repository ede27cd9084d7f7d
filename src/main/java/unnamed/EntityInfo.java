package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//////////////////////////////////////////////////////////////////////////////

public final class EntityInfo extends Component {

	int targetId;
	byte offsetX;
	byte offsetY;
	byte layer;
	boolean visible;
	boolean solid;
	boolean locked;

	/**
	 * The record is an int, three bytes and three booleans in this order. A read error leaves
	 * later fields at their defaults.
	 */
	EntityInfo (DataInputStream input) {
        this.type = 0;
		try	{
            this.targetId = input.readInt();
			this.offsetX = input.readByte();
			this.offsetY = input.readByte();
			this.layer = input.readByte();
			this.visible = input.readBoolean();
			this.solid = input.readBoolean();
			this.locked = input.readBoolean();
		} catch (IOException e) {e.printStackTrace();}
	}
}

//////////////////////////////////////////////////////////////////////////////
