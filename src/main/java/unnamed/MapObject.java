package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** A map sprite with a 3x4 character sheet: the player and every event. */
public class MapObject extends Character
{
    /** Sheet frames of one walk, per facing row. */
    static int[] upFrames = {0, 1, 0, 2};
    static int[] downFrames = {3, 4, 3, 5};
    static int[] rightFrames = {6, 7, 6, 8};
    static int[] leftFrames = {9, 10, 9, 11};

    /** The walk state of a sheet: startCycle is the column cycle a new sheet starts with. */
    static final class WalkCycles
    {
        Object startCycle = new int[] {1, 0, 2, 0};
    }

    WalkCycles walkCycles = new WalkCycles();
    /** Column cycle (int[]) shown during a step. */
    Object walkCycle = walkCycles.startCycle;
    /** Sheet name under /images/; "" shows nothing. */
    String sheetName = "";
    Image image;
    boolean clearTile;
    boolean directionLocked;
    boolean flagOne, flagTwo, flagThree, flagFour, flagSix, flagSeven;
    /** Ticks of one 24-px step. */
    int moveSpeed = 4;
    /** Frames between two moves of the route. */
    int routeFrequency;
    /** Commands of the page's own route, run one move at a time by display(). */
    Vector route;
    private int routeIndex;
    private int routeWait;

    MapObject(MapData map)
    {
        super(Image.createImage(1, 1));
        this.map = map;
        setVisible(false);
    }

    /** Loads the sheet name (cols x rows frames) under /images/; an empty name hides the sprite. */
    void setSheet(String name, int cols, int rows)
    {
        occupy(false);
        sheetName = name;
        image = name == null || name.equals("") ? null : Game.instance.loadImage("/images/" + name);
        if (image != null)
        {
            setImage(image, image.getWidth() / cols, image.getHeight() / rows);
        }
        setVisible(image != null);
        placeAt(tileX, tileY);
    }

    /** Takes frame as the standing frame: its row gives the facing, its column the pose. */
    void setStandingFrame(int frame)
    {
        column = frame % 3;
        facing = (byte) (frame - column);
        showFrame(frame);
    }

    void setTile(int col, int row)
    {
        placeAt(col, row);
    }

    void setSpeed(int ticks)
    {
        moveSpeed = ticks;
    }

    void setFrequency(int frames)
    {
        routeFrequency = frames;
    }

    void placeAt(int x, int y)
    {
        super.placeAt(x, y);
        occupy(true);
    }

    /** An event with a sheet fills its tile unless its page clears it. */
    private void occupy(boolean on)
    {
        if (this instanceof Npc && image != null && !clearTile && map != null)
        {
            map.occupied[tileY][tileX] = (byte) (on ? 1 : 0);
        }
    }

    /** True when tile (x, y) is inside the map, open in both grids and not the player's. */
    final boolean canEnter(int x, int y)
    {
        if (x < 0 || y < 0 || x >= map.mapCols || y >= map.mapRows || map.collision[y][x] != 0 || map.occupied[y][x] != 0)
        {
            return false;
        }
        MapObject p = Game.instance.player;
        return p == this || p.tileX != x || p.tileY != y;
    }

    /** Turns toward the move (away from it when reverse) and starts a step when the tile is free. */
    private boolean startMove(int dx, int dy, int face, int backFace, boolean reverse)
    {
        if (!directionLocked)
        {
            facing = (byte) (reverse ? backFace : face);
            showFrame(facing + column);
        }
        if (movingUp || movingDown || movingLeft || movingRight || !canEnter(tileX + dx, tileY + dy))
        {
            return false;
        }
        occupy(false);
        tileX += dx;
        tileY += dy;
        occupy(true);
        moveState = 0;
        movingUp = dy < 0;
        movingDown = dy > 0;
        movingLeft = dx < 0;
        movingRight = dx > 0;
        return true;
    }

    boolean startMoveUp(boolean reverse)
    {
        return startMove(0, -1, 0, 3, reverse);
    }

    boolean startMoveDown(boolean reverse)
    {
        return startMove(0, 1, 3, 0, reverse);
    }

    boolean startMoveLeft(boolean reverse)
    {
        return startMove(-1, 0, 9, 6, reverse);
    }

    boolean startMoveRight(boolean reverse)
    {
        return startMove(1, 0, 6, 9, reverse);
    }

    /** One tick of the running step: the sprite slides from the last tile onto tileX/tileY. */
    private void step(int dx, int dy)
    {
        int ticks = moveSpeed > 0 ? moveSpeed : 1;
        int[] cycle = (int[]) walkCycle;
        int left = 24 - 24 * ++moveState / ticks;
        setPosition(tileX * 24 + (24 - getWidth()) / 2 - dx * left, tileY * 24 + 24 - getHeight() - dy * left);
        showFrame(facing + cycle[(moveState - 1) * cycle.length / ticks % cycle.length]);
        if (moveState >= ticks)
        {
            movingUp = movingDown = movingLeft = movingRight = false;
            moveState = 0;
            super.placeAt(tileX, tileY);
        }
    }

    void stepUp()
    {
        step(0, -1);
    }

    void stepDown()
    {
        step(0, 1);
    }

    void stepLeft()
    {
        step(-1, 0);
    }

    void stepRight()
    {
        step(1, 0);
    }

    /** Runs the step started last, if any; false when standing. */
    final boolean stepOn()
    {
        if (movingUp)
        {
            stepUp();
        }
        else if (movingDown)
        {
            stepDown();
        }
        else if (movingLeft)
        {
            stepLeft();
        }
        else if (movingRight)
        {
            stepRight();
        }
        else
        {
            return false;
        }
        return true;
    }

    /** The player jumps to tile (x, y); an event walks there step by step, first across, then along. */
    void moveTo(int x, int y, boolean isPlayer)
    {
        if (isPlayer)
        {
            placeAt(x, y);
            return;
        }
        boolean moved = true;
        while (moved && (tileX != x || tileY != y))
        {
            if (tileX != x)
            {
                moved = tileX < x ? startMoveRight(false) : startMoveLeft(false);
            }
            else
            {
                moved = tileY < y ? startMoveDown(false) : startMoveUp(false);
            }
            while (stepOn())
            {
                Game.instance.repaintScene();
            }
        }
    }

    /** Per frame while the event's page is shown: runs the step, then the next move of the route. */
    void display()
    {
        if (stepOn() || route == null || route.size() == 0 || ++routeWait < routeFrequency)
        {
            return;
        }
        routeWait = 0;
        RouteStep c = (RouteStep) route.elementAt(routeIndex);
        routeIndex = (routeIndex + 1) % route.size();
        MapObject p = Game.instance.player;
        int code = c.code;
        if (code == 4)
        {
            code = (random.nextInt() >>> 1) % 4;
        }
        else if (code == 5 || code == 6)
        {
            int dx = p.tileX - tileX;
            int dy = p.tileY - tileY;
            code = Math.abs(dy) >= Math.abs(dx) ? (dy < 0 ? 0 : 1) : (dx < 0 ? 2 : 3);
            if (c.code == 6)
            {
                code ^= 1;
            }
        }
        switch (code)
        {
            case 0:
                startMoveUp(false);
                break;
            case 1:
                startMoveDown(false);
                break;
            case 2:
                startMoveLeft(false);
                break;
            case 3:
                startMoveRight(false);
                break;
            case 10:
                routeWait = -c.delay / 50;
                break;
            case 11:
                turnUp();
                break;
            case 12:
                turnDown();
                break;
            case 13:
                turnLeft();
                break;
            case 14:
                turnRight();
                break;
            case 15:
                setSpeed(c.arg1);
                break;
            case 16:
                setFrequency(c.arg1);
                break;
        }
    }
}
