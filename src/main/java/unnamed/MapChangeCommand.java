/*
 * Reads a type-0 command record: an int map id, bytes for tile x, tile y and facing, then booleans
 * for music change, fade and title, in that order. A failed read prints its trace and leaves the
 * later fields at their defaults.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//////////////////////////////////////////////////////////////////////////////

public final class MapChangeCommand extends Component {

	int mapId;
	byte tileX;
	byte tileY;
	byte facing;
	boolean changeMusic;
	boolean fadeScreen;
	boolean showTitle;

	MapChangeCommand (DataInputStream input) {
        this.type = 0;
		try	{
            this.mapId = input.readInt();
			this.tileX = input.readByte();
			this.tileY = input.readByte();
			this.facing = input.readByte();
			this.changeMusic = input.readBoolean();
			this.fadeScreen = input.readBoolean();
			this.showTitle = input.readBoolean();
		} catch (IOException e) {e.printStackTrace();}
	}
}

//////////////////////////////////////////////////////////////////////////////
