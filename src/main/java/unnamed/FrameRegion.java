package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//////////////////////////////////////////////////////////////////////////////

public final class FrameRegion {

	public short srcX;
	public short srcY;
	public short width;
	public short height;
	
	/**
	 * The record is two shorts, a skipped boolean and two shorts. BattleAnimation uses srcX as a frame
	 * index and width and height as draw offsets.
	 */
	public FrameRegion (DataInputStream input) {
		try {
			this.srcX = input.readShort();
			this.srcY = input.readShort();
			
			// unused flag
			input.readBoolean();

			this.width = input.readShort();
			this.height = input.readShort();
		} catch (IOException e) {e.printStackTrace();}
	}
}

//////////////////////////////////////////////////////////////////////////////
