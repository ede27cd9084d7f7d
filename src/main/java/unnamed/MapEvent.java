/*
 * Reads one map event from the game's shared input stream: its id, then a column and row byte that
 * place a new Npc sprite on the map. No page starts active. checkPages offers the event to its
 * pages from last to first until one trigger check succeeds.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class MapEvent {
    int id;
    int activePage;
    Vector pages;
    MapObject sprite;

    public MapEvent(MapData mapData) {
        this.activePage = -1;
        this.pages = new Vector();
        final DataInputStream stream = Game.instance.input;
        try {
            this.id = stream.readInt();
            final byte col = stream.readByte();
            final byte row = stream.readByte();
            (this.sprite = new Npc(mapData)).setTile(col, row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void checkPages(final boolean fire) {
        // Walks pages from last to first and stops at the first one whose checkTrigger returns
        // true.
        for (int i = this.pages.size() - 1; i >= 0 && !((EventPage) this.pages.elementAt(i)).checkTrigger(fire); --i) {
        }
    }
}
