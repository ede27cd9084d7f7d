package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A sprite standing on the 24-px tile grid of a map: tile, facing and step state. */
public class Character extends Sprite
{
    /** The one shared random source of the game. */
    public static Random random = new Random();

    /** 0 up, 3 down, 6 right, 9 left: also the first frame of that row of a 3x4 sheet. */
    byte facing = 3;
    /** Set while the action key is down (player only). */
    boolean firePressed;
    MapData map;
    /** Ticks done of the running step; 0 in the frame a step ends, -1 standing. */
    int moveState;
    /** Draw list 1-3 of the map. */
    byte objectType;
    int tileX;
    int tileY;
    boolean movingUp, movingDown, movingLeft, movingRight;
    /** Column (0-2) of the sheet shown while standing. */
    int column;

    Character(Image image)
    {
        super(image);
    }

    /** Shows frame f when the sheet has it. */
    final void showFrame(int f)
    {
        if (f >= 0 && f < getRawFrameCount())
        {
            setFrame(f);
        }
    }

    /** Stops a running step on its target tile. */
    void halt()
    {
        resetPosition();
    }

    /** Puts the sprite on tile (x, y): centred on the tile, standing on its bottom edge. */
    void placeAt(int x, int y)
    {
        tileX = x;
        tileY = y;
        setPosition(x * 24 + (24 - getWidth()) / 2, y * 24 + 24 - getHeight());
        showFrame(facing + column);
    }

    /** Drops any step state, e.g. after a map change. */
    void resetPosition()
    {
        movingUp = movingDown = movingLeft = movingRight = false;
        moveState = -1;
        placeAt(tileX, tileY);
    }

    void turnUp()
    {
        facing = 0;
        showFrame(facing + column);
    }

    void turnDown()
    {
        facing = 3;
        showFrame(facing + column);
    }

    void turnLeft()
    {
        facing = 9;
        showFrame(facing + column);
    }

    void turnRight()
    {
        facing = 6;
        showFrame(facing + column);
    }
}
