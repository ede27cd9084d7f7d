package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/** The map screen: walks the player over the current map, runs its events and draws the scene. */
public final class Game
{
    public static Game instance;

    GameCanvas canvas;
    Graphics graphics;
    Sprite cursor;
    /** ARGB work buffer of the screen effects: one column of screenHeight pixels. */
    int[] pixelBuffer;
    GameState gameState;
    MapData map;
    MapObject player;
    /** The one open map stream: MapData, MapEvent and EventPage read it in turn. */
    DataInputStream input;
    /** Screen position of the map's top-left pixel. */
    int cameraX, cameraY;
    /** Nine-slice frame of the message panels, name plate (3 frames) and the continue arrow. */
    Sprite windowSprite, labelFrameSprite;
    Image arrowImage;
    Sprite picture, overlaySprite;
    int[] overlayFrames;
    boolean overlaySequenced;
    int spriteX, spriteY;
    /** The lasting tint over the scene, or null. */
    int[] overlay;
    boolean locked, mapLoaded, optionFlag, skipWaits;
    int frameCount, textIndex;
    boolean textShown;
    Vector spriteList = new Vector();
    Object cacheA, cacheB, cacheC, cacheD, cacheE, cacheF, cacheG, tempLayer, textImage, textSprite;
    int weatherType, weatherSpeed, particleCount;
    float[] particleDrifts;
    int[] particleFrames, particleSpeeds, particleXs, particleYs;
    Sprite snowSprite, rainSprite;
    LayerManager layerManager;
    int viewX, viewY;
    private boolean quit;
    /** Set by an exit: the next map puts the player on its spawn tile. */
    private boolean toSpawn;
    private long overlayTime;

    public Game(GameCanvas canvas, Graphics graphics, Sprite cursor, int[] pixelBuffer, GameState gameState)
    {
        instance = this;
        this.canvas = canvas;
        this.graphics = graphics;
        this.cursor = cursor;
        this.pixelBuffer = pixelBuffer;
        this.gameState = gameState;
        windowSprite = sheet("/images/system/speak_frame.png", 3, 3);
        labelFrameSprite = sheet("/images/system/label_frame.png", 3, 1);
        arrowImage = loadImage("/images/system/arrow.png");
    }

    private Sprite sheet(String path, int cols, int rows)
    {
        Image image = loadImage(path);
        return image == null ? null : new Sprite(image, image.getWidth() / cols, image.getHeight() / rows);
    }

    /** Runs the game from the saved map and position until it is quit. */
    public void start()
    {
        player = new MapObject(null);
        player.setSheet(gameState.heroSheet, 3, 4);
        player.setStandingFrame(gameState.playerFrame);
        player.facing = gameState.direction;
        // a saved game goes on with the music saved with it, a new one plays the map's
        boolean mapMusic = MapData.currentSound == null || MapData.currentSound.equals("");
        enter(gameState.mapId, gameState.startX, gameState.startY, mapMusic, false);
        if (!mapMusic)
        {
            MapData.playMusic("/sound/", MapData.currentSound, -1);
        }
        while (!quit && !EventPage.quitRequested)
        {
            long begin = System.currentTimeMillis();
            int keys = readKeys();
            if (keys == GameCanvas.KEY_STAR && !locked)
            {
                systemMenu();
            }
            else
            {
                // soft keys and '#' come as key codes, not as key bits
                update(keys < 0 || keys == GameCanvas.KEY_POUND ? 0 : keys);
            }
            repaintScene();
            long spent = System.currentTimeMillis() - begin;
            if (spent < 50)
            {
                TitleScreen.sleepMillis((int) (50 - spent));
            }
        }
    }

    /** Changes to a map through the map change of EventPage (command 0): music = the new map's, fade = effect 5. */
    private void enter(int mapId, int x, int y, boolean music, boolean fade)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            out.writeInt(mapId);
            out.writeByte(x);
            out.writeByte(y);
            out.writeByte(-1);
            out.writeBoolean(music);
            out.writeBoolean(fade);
            out.writeBoolean(false);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        Vector change = new Vector();
        change.addElement(new MapChangeCommand(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        new EventPage((byte) -1, (short) -1).runCommands(change);
    }

    /** One frame: the player's step or move, exits, the events, tile animation, weather. */
    private void update(int keys)
    {
        MapObject p = player;
        boolean walked = p.stepOn();
        if (!walked && !locked)
        {
            if ((keys & GameCanvas.UP_PRESSED) != 0 && p.startMoveUp(false) || (keys & GameCanvas.DOWN_PRESSED) != 0 && p.startMoveDown(false)
                    || (keys & GameCanvas.LEFT_PRESSED) != 0 && p.startMoveLeft(false) || (keys & GameCanvas.RIGHT_PRESSED) != 0 && p.startMoveRight(false))
            {
                walked = p.stepOn();
            }
            p.firePressed = (keys & GameCanvas.FIRE_PRESSED) != 0;
        }
        if (walked && p.moveState == 0 && exitAt(p.tileX, p.tileY))
        {
            return;
        }
        MapData m = map;
        mapLoaded = false;
        for (int i = 0; i < m.events.size() && !mapLoaded; i++)
        {
            ((MapEvent) m.events.elementAt(i)).checkPages(true);
        }
        // moveState 0 marks only the frame in which a step ended
        if (p.moveState == 0)
        {
            p.moveState = -1;
        }
        p.firePressed = false;
        if (++frameCount % 6 == 0)
        {
            animate(map.layerBack, map.animTilesBack);
            animate(map.layerMid, map.animTilesMid);
            animate(map.layerFront, map.animTilesFront);
        }
        for (int i = 0; weatherType != 0 && particleYs != null && i < particleCount; i++)
        {
            particleYs[i] += particleSpeeds[i];
            if (particleDrifts != null)
            {
                particleXs[i] += (int) (particleDrifts[i % particleDrifts.length] / (weatherType == 1 ? 10 : 1));
            }
            if (particleYs[i] > TitleScreen.screenHeight)
            {
                particleYs[i] = -16;
            }
            if (particleXs[i] > TitleScreen.screenWidth)
            {
                particleXs[i] -= TitleScreen.screenWidth + 16;
            }
            else if (particleXs[i] < -16)
            {
                particleXs[i] += TitleScreen.screenWidth + 16;
            }
        }
        if (overlaySequenced && overlaySprite != null && System.currentTimeMillis() - overlayTime >= overlayFrames[overlaySprite.getFrame()])
        {
            overlaySprite.nextFrame();
            overlayTime = System.currentTimeMillis();
        }
        syncState();
    }

    /** Takes the exit on tile (x, y), if there is one, to the spawn tile of its map. */
    private boolean exitAt(int x, int y)
    {
        for (int i = 0; map.exitIds != null && i < map.exitIds.length; i++)
        {
            if (map.exitCols[i] == x && map.exitRows[i] == y)
            {
                toSpawn = true;
                enter(map.exitIds[i], x, y, true, true);
                return true;
            }
        }
        return false;
    }

    /** Steps each animated tile on to its next tile of row[1..4]; an empty entry starts over at row[0]. */
    private static void animate(TiledLayer layer, short[][] rows)
    {
        for (int i = 0; i < rows.length; i++)
        {
            short[] r = rows[i];
            r[5] = (short) (r[5] < 4 && r[r[5] + 1] != 0 ? r[5] + 1 : 0);
            layer.setAnimatedTile(-1 - i, r[r[5]]);
        }
    }

    /** Keeps the save data on the player's map, tile, facing and sheet; done each frame, so every save has them. */
    private void syncState()
    {
        gameState.mapId = map.mapId;
        gameState.startX = (byte) player.tileX;
        gameState.startY = (byte) player.tileY;
        gameState.direction = player.facing;
        gameState.playerFrame = (byte) (player.facing + player.column);
        gameState.heroSheet = player.sheetName;
    }

    /** The system menu ('*'): music, volume, controls, credits, version notes, save, quit; the right soft key leaves. */
    private void systemMenu()
    {
        int picked = new SubMenuScreen(cursor, canvas, graphics).choose(GameText.getMainMenuLabels(), this);
        if (picked == 5)
        {
            new SaveStores(canvas, graphics).save(gameState);
            TitleScreen.waitKeysReleased(canvas);
        }
        quit = picked == 6;
    }

    /** Camera on the player, kept inside the map; a map smaller than the screen is centred. */
    private void follow()
    {
        cameraX = center(TitleScreen.screenWidth, map.pixelWidth, player.getX() + player.getWidth() / 2);
        cameraY = center(TitleScreen.screenHeight, map.pixelHeight, player.getY() + player.getHeight() / 2);
    }

    private static int center(int screen, int size, int at)
    {
        if (size <= screen)
        {
            return (screen - size) / 2;
        }
        return Math.max(screen - size, Math.min(0, screen / 2 - at));
    }

    /** Draws the scene without flushing: map layers and sprites, picture, overlay sprite, weather, tint. */
    void redraw()
    {
        Graphics g = graphics;
        TitleScreen.fillScreen(g, 0);
        if (map != null)
        {
            g.translate(cameraX, cameraY);
            map.layerBack.paint(g);
            map.layerMid.paint(g);
            paintObjects(g, map.objectsType1);
            paintObjects(g, map.objectsType2);
            map.layerFront.paint(g);
            paintObjects(g, map.objectsType3);
            g.translate(-cameraX, -cameraY);
        }
        if (picture != null)
        {
            picture.paint(g);
        }
        if (overlaySprite != null)
        {
            overlaySprite.setPosition(spriteX + cameraX, spriteY + cameraY);
            overlaySprite.paint(g);
        }
        Sprite drop = weatherType == 1 ? snowSprite : rainSprite;
        for (int i = 0; weatherType != 0 && drop != null && particleXs != null && i < particleCount; i++)
        {
            drop.setFrame(particleFrames[i] % drop.getRawFrameCount());
            drop.setPosition(particleXs[i], particleYs[i]);
            drop.paint(g);
        }
        if (weatherType == 3)
        {
            Component.drawOverlay(g, pixelBuffer);
        }
        if (overlay != null)
        {
            Component.drawOverlay(g, overlay);
        }
        TitleScreen.clearBars(g);
    }

    private static void paintObjects(Graphics g, Vector objects)
    {
        MapData.sortByY(objects);
        for (int i = 0; i < objects.size(); i++)
        {
            ((Sprite) objects.elementAt(i)).paint(g);
        }
    }

    /** Camera to the player, draw, flush. */
    void repaintScene()
    {
        follow();
        redraw();
        canvas.flushGraphics();
    }

    int readKeys()
    {
        return canvas.getKeyStates();
    }

    Image loadImage(String path)
    {
        return TitleScreen.loadImage(path);
    }

    /** The whole resource /file/map/<id> in memory, so that available() counts what is left. */
    DataInputStream openStream(int mapId)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            InputStream in = getClass().getResourceAsStream("/file/map/" + mapId);
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;)
            {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /** After a map is read: the spawn tile for an exit, the event pages, the camera. */
    void initMap()
    {
        if (toSpawn)
        {
            toSpawn = false;
            player.placeAt(map.spawnX, map.spawnY);
        }
        for (int i = 0; i < map.events.size(); i++)
        {
            ((MapEvent) map.events.elementAt(i)).checkPages(false);
        }
        follow();
    }

    /** Shows the new map and runs the shown pages that run on load. */
    void startMap()
    {
        repaintScene();
        MapData m = map;
        for (int i = 0; i < m.events.size() && map == m; i++)
        {
            MapEvent e = (MapEvent) m.events.elementAt(i);
            if (e.activePage >= 0)
            {
                ((EventPage) e.pages.elementAt(e.activePage)).activate();
            }
        }
    }

    /** Command 10: the pages are checked again and the scene is shown. */
    void flushMap()
    {
        for (int i = 0; i < map.events.size(); i++)
        {
            ((MapEvent) map.events.elementAt(i)).checkPages(false);
        }
        repaintScene();
    }

    /** Back on the map after a battle: its music and scene. */
    void returnToMap()
    {
        MapData.playMusic("/sound/", MapData.currentSound, -1);
        repaintScene();
    }

    /** After a prompt: the scene again; release first waits until no key is held. */
    void restoreScene(boolean release)
    {
        if (release)
        {
            TitleScreen.waitKeysReleased(canvas);
        }
        repaintScene();
    }

    /** Before a prompt loop: the key that led to it must be let go first. */
    void beginText()
    {
        TitleScreen.waitKeysReleased(canvas);
    }

    /** Shows what the prompt loop drew. */
    void endText()
    {
        canvas.flushGraphics();
    }
}
