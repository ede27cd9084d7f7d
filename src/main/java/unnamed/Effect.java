package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class Effect {
    int typeId;
    int target;
    Vector actors;
    MapObject motion;

    public Effect(MapData mapData) {
        this.target = -1;
        this.actors = new Vector();
        // Fields come from the shared game data stream in this order: an int type, then a column
        // byte, then a row byte.
        final DataInputStream stream = Game.instance.input;
        try {
            this.typeId = stream.readInt();
            final byte col = stream.readByte();
            final byte row = stream.readByte();
            (this.motion = new Npc(mapData)).setOffset(col, row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateActors(final boolean fire) {
        // Walks actors from last to first and stops at the first one whose checkTrigger returns
        // true.
        for (int i = this.actors.size() - 1; i >= 0 && !((EventPage) this.actors.elementAt(i)).checkTrigger(fire); --i) {
        }
    }
}
