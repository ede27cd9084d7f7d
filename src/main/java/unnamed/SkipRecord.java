package unnamed;

import java.io.DataInputStream;

//////////////////////////////////////////////////////////////////////////////
// Reads past a record of one byte and four shorts.
// 

public final class SkipRecord {

	/**
	 * Read errors, including an early end of stream, are printed and swallowed, leaving the stream
	 * partly consumed.
	 */
	public SkipRecord (DataInputStream input) {
		try {
			input.readByte ();
			input.readShort ();
			input.readShort ();
			input.readShort ();
			input.readShort ();
		} catch (Exception e) {e.printStackTrace();}
	}
}

//////////////////////////////////////////////////////////////////////////////
