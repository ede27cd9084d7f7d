package unnamed;

import java.io.DataInputStream;

public final class SaveRecord {

    public boolean musicOn;
    public boolean sfxOn;
    public byte level;
    public boolean vibrate;

    /**
     * Deserialize from stream.
     */
    public SaveRecord(DataInputStream input) {
        try {
            this.musicOn = input.readBoolean();
            this.sfxOn = input.readBoolean();
            this.level = input.readByte();
            this.vibrate = input.readBoolean();
            input.readBoolean();
            input.readBoolean();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
