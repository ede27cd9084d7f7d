package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpriteMove {
    public int moveId;
    public MoveSegment[] segments;
    private int[] segmentEnds;
    private static Class loaderClass;

    private SpriteMove(int moveId, DataInputStream stream) {
        this.moveId = moveId;
        this.readSegments(stream);
    }

    private void readSegments(DataInputStream stream) {
        try {
            this.segments = new MoveSegment[stream.readShort()];
            for (int i = 0; i < this.segments.length; ++i) {
                this.segments[i] = new MoveSegment(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Returns the index of the segment whose cumulative range (starting at base) contains position, or -1.
    public final int findSegment(int base, long position) {
        // segmentEnds caches the running end of each segment's duration and is rebuilt whenever the
        // segment count changes. For durations 10, 5 and 8 the ends are 10, 15 and 23.
        if (this.segmentEnds == null || this.segmentEnds.length != this.segments.length) {
            int[] ends = new int[this.segments.length];
            int total = 0;
            for (int k = 0; k < ends.length; ++k) {
                total = ends[k] = total + this.segments[k].duration;
            }
            this.segmentEnds = ends;
        }
        // Requires at least one segment, since segmentEnds[0] is read unconditionally. Segment 0
        // covers the half-open range [base, base + segmentEnds[0]).
        if (position >= base && position < base + this.segmentEnds[0]) {
            return 0;
        }
        for (int seg = 1; seg < this.segmentEnds.length; ++seg) {
            if (position >= base + this.segmentEnds[seg - 1] && position < base + this.segmentEnds[seg]) {
                return seg;
            }
        }
        // Positions before base, or at or after base plus the total of all spans, match no
        // segment.
        return -1;
    }

    public static SpriteMove load(int id) {
        // The Class lookup is done once and cached in a static field for later loads.
        Class loader = SpriteMove.loaderClass;
        if (loader == null) {
            try {
                loader = Class.forName("unnamed.SpriteMove");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            SpriteMove.loaderClass = loader;
        }
        InputStream resourceAsStream;
        if ((resourceAsStream = loader.getResourceAsStream(new StringBuffer("/file/spritemove/").append(id).toString())) != null) {
            DataInputStream stream = new DataInputStream(resourceAsStream);
            SpriteMove move = new SpriteMove(id, stream);
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return move;
        }
        // When there is no resource for this id, the message is printed and null is returned.
        System.out.println(new StringBuffer("spritemove error ").append(id).toString());
        return null;
    }
}
