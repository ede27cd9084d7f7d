package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//////////////////////////////////////////////////////////////////////////////

public final class MoveSegment {

	public short frame;
	public short duration;
	public short offsetX;
	public short offsetY;
	
	/**
	 * The record is two shorts, a skipped boolean and two shorts. BattleAnimation draws frame of the target's
	 * sprite moved by offsetX and offsetY; duration is the segment's time in ms.
	 */
	public MoveSegment (DataInputStream input) {
		try {
			this.frame = input.readShort();
			this.duration = input.readShort();
			
			// unused flag
			input.readBoolean();

			this.offsetX = input.readShort();
			this.offsetY = input.readShort();
		} catch (IOException e) {e.printStackTrace();}
	}
}

//////////////////////////////////////////////////////////////////////////////
