/*
 * Reads the entry's four flags from the stream in a fixed order, then reads two more booleans and
 * drops them so the stream ends up past the entry.
 */
package unnamed;

import java.io.DataInputStream;

public final class AnimationEntry {

    public boolean hidesMainSprite;
    public boolean hidesTargets;
    public byte layer;
    public boolean waitsForLayer;

    /**
     * Deserialize from stream.
     */
    public AnimationEntry(DataInputStream input) {
        try {
            this.hidesMainSprite = input.readBoolean();
            this.hidesTargets = input.readBoolean();
            this.layer = input.readByte();
            this.waitsForLayer = input.readBoolean();
            input.readBoolean();
            input.readBoolean();
        } catch (Exception ex) {
            // On a failed read the fields read so far keep their values.
            ex.printStackTrace();
        }
    }
}
