/*
 * Runs a phone game's title screen on a GameCanvas, from the settings read at startup through the
 * menu to the hand-off into the game. The constructor reads a packed settings resource into static
 * layout and color fields, then initScreen loads the title sprites into a LayerManager. run shows
 * a splash and blinks a prompt until a key is pressed, then polls a five-row menu every 200 ms.
 * The new-game and load-game paths rebuild the global party, inventory and a fresh GameState, read
 * record stores into them, and pass the canvas and buffers to Game; when Game.start returns, the
 * title is rebuilt. Soft-key codes arrive through keyPressed, are remapped and consumed by
 * getKeyStates, while hideNotify sets a pause that the overridden flushGraphics holds until a key
 * is pressed.
 */
package unnamed;

import current.CharacterData;
import current.Party;
import current.Inventory;
import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class TitleScreen extends GameCanvas implements Runnable
{
    
    /**
     * Current menu row, kept in 0..4 by the wrap-around in runMenuLoop; it selects both the title
     * text frame and the row offset in updateCursor.
     */
    private int selectedIndex = 0;    
    private Sprite backgroundSprite;
    
    /**
     * Menu backdrop; its position is the anchor from which every row and the cursor are placed.
     */
    private Sprite selectSprite;
    private Sprite titleTextSprite;
    /**
     * Offsets and row step come from the settings resource; offsetFromBackground decides whether
     * the offsets are relative to the centered background or to the screen's top-left.
     */
    private int selectOffsetX;
    private int selectOffsetY;
    private int rowSpacing;
    private boolean offsetFromBackground;
    
    private Sprite cursorSprite;
    private Sprite pushAnyKeySprite;
    private Sprite goldSprite;
    
    /**
     * Alternates on each updateCursor call so the cursor sits one pixel left, then one pixel
     * right, of its base spot.
     */
    private boolean cursorFlip;
    /**
     * The menu loop runs while this is true; leaving the game goes through exitGame instead.
     */
    private boolean running = true;
    /**
     * Set by hideNotify and cleared inside flushGraphics when a key is seen; while true every
     * flush blocks on the pause prompt.
     */
    public boolean paused;
    /**
     * Set to 15 by initScreen; it sizes the particle arrays and bounds the update loop.
     */
    private int particleCount;
    /**
     * Size of the game's design area, 176x200 unless the settings resource overrides it;
     * originX/originY center a 176x200 layout inside it.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 200;
    /**
     * Real canvas size, read in initScreen; clearBars uses it to black out whatever lies below the
     * design area.
     */
    private static int canvasWidth;
    public static int canvasHeight;
    private boolean mediumFont;
    private LayerManager layers;
    /**
     * Example: a 240x320 design area gives originX = (240 - 176) / 2 = 32 and originY = (320 -
     * 200) / 2 = 60.
     */
    public static int originX;
    public static int originY;
    
    /**
     * Taken again in the constructor after full-screen mode is set.
     */
    private Graphics graphics = this.getGraphics();
    /**
     * Parallel per-particle arrays: index i of each describes the same gold particle.
     */
    private int[] particleFrames;
    private float[] particleSpeedY;
    private int[] particleSpeedX;
    private int[] particleX;
    private int[] particleY;
    private int[] particleTransform;
    
    /**
     * Width of the digit zero in the chosen font and a fixed 17-pixel line step; both are used for
     * text layout here and by other screens through the statics.
     */
    public static int charWidth;
    public static int lineHeight;
    
    /**
     * Colors are overwritten from the settings resource in this exact field order.
     */
    public static int bgColor = 0x000000;
    public static int textColor = 0xFFFFFF;
    public static int colorB = 0x000000;
    public static int colorC = 0xFFFFFF;
    public static int colorD = 0xFFFFFF;
    public static int colorE = 0xFFFFFF;
    public static int colorF = 0xFFFFFF;
    public static int colorG = 0xFFFFFF;
    public static int colorH = 0xFFFFFF;
    
    /**
     * One int per design-area row (length screenHeight); shared with Component's overlay calls and
     * handed to Game.
     */
    private int[] pixelBuffer;
    /**
     * Replaced by resetData at the start of each new or loaded game; null until one of those runs.
     */
    private GameState saveData;
    /**
     * Created once in initScreen and kept across reinitializations.
     */
    private SaveStores saveStores;
    /**
     * Nine-frame 3x3 border image used to draw the pause box in flushGraphics.
     */
    private static Sprite speakFrame;
    /**
     * Selects the soft-key mapping in getKeyStates; values 0 to 4 have a mapping, anything else
     * falls straight to the key bitmask.
     */
    private byte inputMode;
    /**
     * Last raw key code from keyPressed or keyRepeated; getKeyStates reads it and resets it to 0.
     */
    private int pendingKey;
    /**
     * -1 means no volume is stored; muteMusic stores one, and resuming in flushGraphics restores
     * it and resets the marker.
     */
    private int savedVolume = -1;
    /**
     * Top-left of the 112x112 pause box, recomputed on each paused frame.
     */
    private int frameX;
    private int frameY;

    
    /**
     * Settings must be read before initScreen, because screen size, font choice and menu offsets
     * all feed the layout computed there.
     */
    public TitleScreen()
    {
        // Passing false keeps key events enabled, so keyPressed and keyRepeated are called; soft
        // keys are only seen through them.
        super(false);
        this.setFullScreenMode(true);
        // Full-screen mode may give the canvas a new buffer, so its Graphics is taken again.
        this.graphics = this.getGraphics();
        
        // Fields are read strictly in the order they were written; a missing resource keeps the
        // defaults, and a read error partway keeps the fields read so far with defaults for the
        // rest.
        InputStream is = this.getClass().getResourceAsStream("/text/set");
        if (is != null) 
        {
            DataInputStream dis = new DataInputStream(is);
            try 
            {
                screenWidth = dis.readInt();
                screenHeight = dis.readInt();
                this.inputMode = dis.readByte();
                Settings.soundEnabled = dis.readBoolean();
                GameState.vibrationEnabled = dis.readBoolean();
                // One boolean is read and discarded only to keep the following fields aligned.
                dis.readBoolean();
                this.mediumFont = dis.readBoolean();
                GameState.gameTitle = dis.readUTF();
                GameState.gameVersion = dis.readUTF();
                this.selectOffsetX = dis.readInt();
                this.selectOffsetY = dis.readInt();
                this.rowSpacing = dis.readInt();
                this.offsetFromBackground = dis.readBoolean();
                bgColor = dis.readInt();
                textColor = dis.readInt();
                colorB = dis.readInt();
                colorC = dis.readInt();
                colorD = dis.readInt();
                colorE = dis.readInt();
                colorF = dis.readInt();
                colorG = dis.readInt();
                colorH = dis.readInt();
                is.close();
                dis.close();
            } 
            catch (IOException e) 
            {
                System.err.println("read screen size error!!");
                e.printStackTrace();
            }
        }
        
        // The canvas is made current before initScreen, which sizes everything from getWidth and
        // getHeight.
        Display.getDisplay(RPGMIDlet.instance).setCurrent(this);
        initScreen();
    }

    /**
     * Runs at construction and again after each game ends, rebuilding the sprites and particle
     * arrays that releaseResources dropped.
     */
    private void initScreen() 
    {
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        // Clip covers the whole canvas so the bars below the design area can be painted.
        this.graphics.setClip(0, 0, canvasWidth, canvasHeight);
        
        Font font;
        if (this.mediumFont)
        {
            font = Font.getFont(0, 0, Font.SIZE_MEDIUM);
        }
        else
        {
            font = Font.getFont(0, 0, Font.SIZE_SMALL);
        }
        
        this.graphics.setFont(font);
        
        // Line height is fixed at 17 whichever font size was chosen.
        lineHeight = 17;
        charWidth = font.charWidth(GameText.zeroChar);
        originX = (screenWidth - 176) / 2;
        originY = (screenHeight - 200) / 2;
        // Rebuilt on every call, so the buffer Game receives always matches the current
        // screenHeight.
        pixelBuffer = new int[screenHeight];
        
        particleCount = 15;
        
        if (this.saveStores == null) 
        {
            this.saveStores = new SaveStores(this, this.graphics);
        }
        
        this.backgroundSprite = loadSprite("/images/system/title_background.png", 1, 1);
        // Centers the background; e.g. a 176x200 image on a 240x320 area lands at (32, 60).
        this.backgroundSprite.setPosition((screenWidth - this.backgroundSprite.getWidth()) / 2,(screenHeight - this.backgroundSprite.getHeight()) / 2);
        
        this.selectSprite = loadSprite("/images/system/title_select.png", 1, 1);
        if(this.offsetFromBackground)
        {
            this.selectSprite.setPosition(this.selectOffsetX + this.backgroundSprite.getX(), this.selectOffsetY + this.backgroundSprite.getY());
        }
        else
        {
            this.selectSprite.setPosition(this.selectOffsetX, this.selectOffsetY);
        }
        
        Image speakFrameImage = loadImage("/images/system/speak_frame.png");
        // The border image is cut into a 3x3 grid; flushGraphics uses frames 0 to 8 as corners,
        // edges and center.
        speakFrame = new Sprite(speakFrameImage, speakFrameImage.getWidth() / 3, speakFrameImage.getHeight() / 3);
        
        // Five columns, one per menu entry, so frame number equals selectedIndex.
        this.titleTextSprite = loadSprite("/images/system/title_text.png", 5, 1);
        this.cursorSprite = loadSprite("/images/system/title_cursor.png", 1, 1);
        this.pushAnyKeySprite = loadSprite("/images/system/title_pushanykey.png", 1, 1);
        this.pushAnyKeySprite.setPosition((screenWidth - this.pushAnyKeySprite.getWidth()) / 2, screenHeight - this.pushAnyKeySprite.getHeight());
        this.pushAnyKeySprite.setVisible(false);
        // Five frames; each particle picks one of them in particleFrames.
        this.goldSprite = loadSprite("/images/system/title_gold.png", 5, 1);
        
        initParticles(this.particleCount);
        
        // A LayerManager paints index 0 closest to the viewer, so the prompt sits above the
        // cursor, text, select plate and background in that order.
        this.layers = new LayerManager();
        this.layers.setViewWindow(0, 0, screenWidth, screenHeight);
        this.layers.append(this.pushAnyKeySprite);
        this.layers.append(this.cursorSprite);
        this.layers.append(this.titleTextSprite);
        this.layers.append(this.selectSprite);
        this.layers.append(this.backgroundSprite);
    }
    
    /**
     * Thread body for the whole title lifetime: splash, prompt, then the menu loop, which does not
     * return while running stays true.
     */
    public final void run()
    {
        new SplashScreen(this, this.graphics).show();
        
        MapData.fadeMusic(false, 0);
        
        System.out.println(this.getWidth() + " " + this.getHeight());
        
        // Waiting for release after the fade keeps a key still held from the splash from skipping
        // the prompt.
        this.fadeIn();
        waitKeysReleased(this);
        
        MapData.playMusic("/sound/", "system_title.mid", -1);
        
        this.pushAnyKeySprite.setVisible(true);
        this.selectSprite.setVisible(false);
        this.titleTextSprite.setVisible(false);
        this.cursorSprite.setVisible(false);
        int tickCounter = 0;
        
        // Each pass lasts about 200 ms and adds 200 to tickCounter: passes at 200 to 800 show the
        // prompt, the pass reaching 1000 hides it and resets, so it is off about one pass in five.
        while (this.getKeyStates() == 0) 
        {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.layers.paint(this.graphics, 0, 0);
            tickCounter += 200;
            
            // blink the "push any key" prompt
            if(tickCounter >= 1000)
            {
                this.pushAnyKeySprite.setVisible(false);
                tickCounter = 0;
            }
            else
            {
                this.pushAnyKeySprite.setVisible(true);
            }
            // Particles are drawn after the layers so they float over the background, in the
            // 176x200 box shifted by the origin.
            this.updateParticles(0, 0, 176, 200, this.particleCount, originX, originY);
            // Drawn last so nothing painted past the design area's bottom edge stays visible.
            clearBars(this.graphics);
            this.flushGraphics();
            sleepMillis(200);
        }
        
        // Any nonzero key state ends the prompt, including a mapped soft-key code.
        this.runMenuLoop();
    }

    /**
     * Polls keys once per 200 ms pass, so a held direction moves one row per pass.
     */
    private void runMenuLoop() 
    {
        // Without this wait, the key that ended the prompt would be read as a menu choice.
        waitKeysReleased(this);
        
        this.pushAnyKeySprite.setVisible(false);
        this.selectSprite.setVisible(true);
        this.titleTextSprite.setVisible(true);
        this.cursorSprite.setVisible(true);
        this.updateCursor();
        
        while (this.running) 
        {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.layers.paint(this.graphics, 0, 0);
            this.updateParticles(0, 0, 176, 200, this.particleCount, originX, originY);
            clearBars(this.graphics);
            this.flushGraphics();
            int keyState;
            // The state must equal the flag exactly, so pressing two keys at once matches no
            // branch.
            if ((keyState = this.getKeyStates()) == GameCanvas.UP_PRESSED) 
            {
                this.selectedIndex--;
                if (this.selectedIndex < 0) 
                {
                    this.selectedIndex = 4;
                }
            } 
            else if (keyState == GameCanvas.DOWN_PRESSED) 
            {
                this.selectedIndex++;
                if (this.selectedIndex > 4) 
                {
                    this.selectedIndex = 0;
                }
            } 
            else if (keyState == GameCanvas.FIRE_PRESSED || keyState == -6) 
            {
                switch (this.selectedIndex) 
                {
                    case 0:
                        // New game and load game return only after the started game has ended and
                        // the title has been rebuilt.
                        this.startNewGame();
                        break;
                    case 1:
                        this.loadGame();
                        break;
                    case 2:
                    {
                        new SubMenuScreen(this.cursorSprite, this, this.graphics).show();
                        break;
                    }
                    case 3:
                    {
                        // Exits the app only when the platform requires it; otherwise the menu
                        // keeps running.
                        openUrl(RPGMIDlet.instance.getAppProperty("GameCenterUrl"));
                        break;
                    }
                    case 4:
                        exitGame();
                        break;
                }
            }
            // Also runs on passes with no key so the cursor keeps wiggling.
            this.updateCursor();
            sleepMillis(200);
        }
    }

    /**
     * Places the title text and cursor on the current row: row y is selectY + rowSpacing * index,
     * and the cursor sits its own width plus one pixel left of the plate and 15 pixels higher.
     * Example: selectY 100, rowSpacing 20, index 3 gives text y 160 and cursor y 145.
     */
    private void updateCursor() 
    {
        this.titleTextSprite.setVisible(true);
        switch (this.selectedIndex) 
        {
            // Cases 0 and 1 spell out the same formula as the general one with index 0 and 1.
            case 0 :
                this.titleTextSprite.setFrame(this.selectedIndex);
                this.titleTextSprite.setPosition(this.selectSprite.getX() - 1, this.selectSprite.getY());
                this.cursorSprite.setPosition(this.selectSprite.getX() - this.cursorSprite.getWidth() - 1,
                        this.selectSprite.getY() - 15); 
                break;
            case 1 : 
                this.titleTextSprite.setFrame(this.selectedIndex);
                this.titleTextSprite.setPosition(this.selectSprite.getX() - 1, this.selectSprite.getY() + this.rowSpacing);
                this.cursorSprite.setPosition(this.selectSprite.getX() - this.cursorSprite.getWidth() - 1,
                        this.selectSprite.getY() + this.rowSpacing - 15);
                break;
            case 2 :             
                this.titleTextSprite.setFrame(this.selectedIndex);
                this.titleTextSprite.setPosition(this.selectSprite.getX() - 1, this.selectSprite.getY() + this.rowSpacing * this.selectedIndex );
                this.cursorSprite.setPosition(this.selectSprite.getX() - this.cursorSprite.getWidth() - 1,
                        this.selectSprite.getY() + this.rowSpacing * this.selectedIndex  - 15);            
                break;
            case 3 :             
                this.titleTextSprite.setFrame(this.selectedIndex);
                this.titleTextSprite.setPosition(this.selectSprite.getX() - 1, this.selectSprite.getY() + this.rowSpacing * this.selectedIndex );
                this.cursorSprite.setPosition(this.selectSprite.getX() - this.cursorSprite.getWidth() - 1,
                        this.selectSprite.getY() + this.rowSpacing * this.selectedIndex  - 15);
                break;
            case 4 :             
                this.titleTextSprite.setFrame(this.selectedIndex);
                this.titleTextSprite.setPosition(this.selectSprite.getX() - 1, this.selectSprite.getY() + this.rowSpacing * this.selectedIndex );
                this.cursorSprite.setPosition(this.selectSprite.getX() - this.cursorSprite.getWidth() - 1,
                        this.selectSprite.getY() + this.rowSpacing * this.selectedIndex  - 15);
                break;
        }
                
        // wiggle the cursor by one pixel each frame
        if(this.cursorFlip)
        {
            this.cursorFlip = false;
            this.cursorSprite.move(1, 0);
        }
        else
        {
            this.cursorFlip = true;
            this.cursorSprite.move(-1, 0);
        }
    }
    
    /**
     * Sets up the record stores on first play, then starts a game from the default GameState plus
     * any kept switches and variables in the flag store.
     */
    private void startNewGame()
    {
        this.resetData();
        // A local SaveStores separate from the field; all store checks below go through it.
        SaveStores saveStores = new SaveStores(this, this.graphics);
        GameState saveData = this.saveData;
        
        // The packer receives the hero sheet as a string, so a null is replaced with an empty one.
        if (this.saveData.heroSheet == null)
        {
            this.saveData.heroSheet = "";
        }
        
        // Packs the default start position and an empty sound name as the initial position data
        // for a new save store.
        byte[] packedData = new GameDataPacker(this.saveData.heroSheet, this.saveData.mapId, this.saveData.startX, this.saveData.startY, 
                this.saveData.direction, this.saveData.playerFrame, this.saveData.playerState, "").toBytes();
        
        // create any record store that does not exist yet
        if (!saveStores.flagStoreExists(false)) 
        {
            saveStores.createFlagStore(true, false);
        }
        
        if (!saveStores.saveStoreExists(false)) 
        {
            saveStores.createSaveStore(saveData, packedData, true, false);
        }
        
        if (!SaveStores.storeExists(saveStores.recordStoreName)) 
        {
            saveStores.initRecords(saveData);
            saveStores.initMapRecords(saveData);
        }
        
        if (!saveStores.dataStoreExists(false)) 
        {
            saveStores.createDataStore(saveStores.defaultData(), true);
        }
        
        // If any store is still missing after creation, storage is treated as full: a message is
        // shown, FIRE is awaited and the app exits.
        if (!(saveStores.flagStoreExists(false) && saveStores.saveStoreExists(false) && saveStores.dataStoreExists(false))) 
        {
            String[] memoryErrorLines = GameText.getOutOfMemoryMessage();
            
            waitKeysReleased(this);
            this.graphics.setColor(0x000000);
            this.graphics.fillRect(0, 0, screenWidth, screenHeight);
            this.graphics.setColor(0xFFFFFF);
            
            for(int line = 0; line < memoryErrorLines.length; ++line)
            {
                // Message lines start 30 pixels below originY, one lineHeight apart.
                this.graphics.drawString(memoryErrorLines[line], originX, originY + 30 + lineHeight * line, 0);
            }
            
            this.flushGraphics();
            waitForKey(this, GameCanvas.FIRE_PRESSED);
            waitKeysReleased(this);
            exitGame();
            return;
        }

        // Title sprites and particle arrays are dropped before Game allocates its own; initScreen
        // rebuilds them afterwards.
        this.releaseResources();
        MapData.fadeMusic(false, 0);
        
        try 
        {
            // On failure the title cursor is kept and passed to Game instead.
            this.cursorSprite = new Sprite(Image.createImage("/images/system/info_cursor.png"));
        } 
        catch (Exception e) 
        {
        }
        Game game = new Game(this, this.graphics, this.cursorSprite, this.pixelBuffer, this.saveData);
        
        // Kept switches and variables from the flag store carry into the new game.
        RecordStore flagStore = saveStores.openFlagStore();
        this.readKeptSwitches(flagStore);
        this.readKeptVariables(flagStore);
        SaveStores.closeStore(flagStore);
        System.gc();
        // Control returns here when start returns; the static instance is then cleared and the
        // title screen, music and fade are restored.
        game.start();
        Game.instance = null;
        this.initScreen();
        MapData.fadeMusic(false, 0);
        MapData.playMusic("/sound/", "system_title.mid", -1);
        this.fadeIn();
    }

    /**
     * Restores a game from the save store, whose records are: 1 to 6 characters, 7 money and item
     * lists, 8 position, 9 switches, 10 variables, 11 onward per-map event bits. With no save,
     * shows a notice for one second and returns to the menu.
     */
    private void loadGame() 
    {
        this.resetData();
        
        SaveStores saveStores;
        if ((saveStores = new SaveStores(this, this.graphics)).saveStoreExists(true)) 
        {
            this.releaseResources();
            MapData.fadeMusic(false, 0);
            
            RecordStore store = saveStores.openSaveStore();
            
            try 
            {
                // Members are cleared and later rebuilt from the character data just loaded.
                RPGMIDlet.instance.party.members.removeAllElements();
                
                // records 1-6 hold the characters
                for (int index = 1; index < 7; ++index) 
                {
                    byte[] bytes = store.getRecord(index);
                    ByteArrayInputStream bais;
                    DataInputStream dis = new DataInputStream(bais = new ByteArrayInputStream(bytes));
                    CharacterData playerData = null;
                    
                    // Records are matched to characters by position: record n fills
                    // characters.elementAt(n - 1).
                    if (index - 1 < RPGMIDlet.instance.party.characters.size()) 
                    {
                        playerData = (CharacterData) RPGMIDlet.instance.party.characters.elementAt(index - 1);
                    }
                    
                    Vector learnedSkills = new Vector();
                    
                    // A leading false marks an empty slot; nothing else is read from that record.
                    if (dis.readBoolean()) 
                    {
                        playerData.level = dis.readInt();
                        playerData.setHp(dis.readInt());
                        playerData.setMp(dis.readInt());
                        playerData.setMaxHp(dis.readInt());
                        playerData.setMaxMp(dis.readInt());
                        playerData.setAttack(dis.readInt());
                        playerData.setDefense(dis.readInt());
                        playerData.setMagic(dis.readInt());
                        playerData.setSpirit(dis.readInt());
                        playerData.setAgility(dis.readInt());
                        playerData.setExp(dis.readInt());
                        playerData.setNextExp(dis.readInt());
                        playerData.setWeapon(dis.readInt());
                        playerData.setArmor(dis.readInt());
                        playerData.setHelmet(dis.readInt());
                        playerData.setAccessory(dis.readInt());
                        playerData.setShield(dis.readInt());
                        playerData.setRing(dis.readInt());
                        playerData.setBoots(dis.readInt());
                        playerData.setState(dis.readInt());
                        // One int is read and discarded to keep the following fields aligned.
                        dis.readInt();
                        
                        // Joined is stored as an int: 1 means joined, any other value not joined.
                        if (dis.readInt() == 1) 
                        {
                            playerData.setJoined(true);
                        } 
                        else 
                        {
                            playerData.setJoined(false);
                        }
                        
                        int count;
                        int i;
                        
                        // Both lists are count-prefixed: first a skill count and the skill ids,
                        // then a count of learned skills and their ids as UTF text.
                        for(i = 0, count = dis.readInt(); i < count; ++i)
                        {
                            playerData.setSkill(i, dis.readInt());
                        }
                        
                        for(i = 0, count = dis.readInt(); i < count; ++i)
                        {
                            learnedSkills.addElement(dis.readUTF());
                        }
                        
                        playerData.setLearnedSkills(learnedSkills);
                    }
                    
                    dis.close();
                    bais.close();
                }
                
                // Record 7 holds money, then a count-prefixed list of two-int pairs for items,
                // then another for equipment.
                RPGMIDlet.instance.party.rebuildMembers();
                byte[] bytes = store.getRecord(7);
                ByteArrayInputStream bais;
                DataInputStream dis = new DataInputStream(bais = new ByteArrayInputStream(bytes));
                RPGMIDlet.instance.inventory.money = dis.readInt();
                Vector pairs = new Vector();
                
                int count;
                int i;
                for(i = 0, count = dis.readInt(); i < count; ++i)
                {
                    // Each pair is stored as a two-element int array in read order.
                    pairs.addElement(new int[] {dis.readInt(), dis.readInt()});
                }
                
                RPGMIDlet.instance.inventory.items = pairs;
                pairs = new Vector();
                
                for(i = 0, count = dis.readInt(); i < count; ++i)
                {
                    pairs.addElement(new int[] {dis.readInt(), dis.readInt()});
                }
                
                RPGMIDlet.instance.inventory.equipment = pairs;
                
                dis.close();
                bais.close();
                SaveStores.closeStore(store);
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
                SaveStores.closeStore(store);
            }
            // Reopened because the block above closes the store on both paths; each reader below
            // catches its own errors.
            store = saveStores.openSaveStore();
            this.readPositionRecord(store, 8);
            this.readSwitchesRecord(store, 9);
            this.readVariablesRecord(store, 10);
            this.readMapRecords(store, 11);
            SaveStores.closeStore(store);
            
            // Flag-store values are read after the save records, so the kept switches can set
            // entries on top of the loaded switches.
            store = saveStores.openFlagStore();
            this.readKeptSwitches(store);
            this.readKeptVariables(store);
            SaveStores.closeStore(store);
            
            try 
            {
                this.cursorSprite = new Sprite(Image.createImage("/images/system/info_cursor.png"));
            } 
            catch (Exception e) 
            {
            }
            
            Game game = new Game(this, this.graphics, this.cursorSprite, this.pixelBuffer, this.saveData);
            // Fades to black before start; the new-game path does not fade.
            Component.fadeOutToBlack(5);
            System.gc();
            
            game.start();
            Game.instance = null;
            this.initScreen();
            MapData.fadeMusic(false, 0);
            MapData.playMusic("/sound/", "system_title.mid", -1);
            this.fadeIn();
            return;
        }
        
        waitKeysReleased(this);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.graphics.setColor(255, 0, 0);
        // Drawn in red at the left edge; with a 200-pixel design height the text sits at y 70.
        this.graphics.drawString(GameText.getSaveNotFoundText(), 0, screenHeight / 2 - 30, 0);
        this.flushGraphics();
        sleepMillis(1000);
    }
    
    /**
     * The MIDP lifecycle ends only with notifyDestroyed; destroyApp(true) runs the app's own
     * cleanup first.
     */
    private static void exitGame()
    {
        MapData.fadeMusic(false, 0);
        RPGMIDlet midlet = RPGMIDlet.instance;
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
    
    /**
     * An empty or null address falls back to a fixed default; the app exits only when
     * platformRequest returns true, meaning the platform needs the app closed before it can handle
     * the request.
     */
    public static void openUrl(String url) 
    {
        try 
        {
            if (url == null || url.equals(""))
            {
                url = "http://games.example/";
            }
            
            if (!RPGMIDlet.instance.platformRequest(url))
            {
                return;
            }
                
            exitGame();
            
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Fresh inventory, GameState and party, with characters 1 to 5 added in that order; new and
     * loaded games both start from this state.
     */
    private void resetData()
    {
        EventPage.quitRequested = false;
        RPGMIDlet.instance.inventory = new Inventory();
        this.saveData = new GameState();
        RPGMIDlet.instance.party = new Party();
        RPGMIDlet.instance.party.addCharacter(1);
        RPGMIDlet.instance.party.addCharacter(2);
        RPGMIDlet.instance.party.addCharacter(3);
        RPGMIDlet.instance.party.addCharacter(4);
        RPGMIDlet.instance.party.addCharacter(5);
    }
    
    /**
     * Drops references to title graphics so garbage collection can reclaim them before Game loads;
     * cursorSprite and speakFrame are kept.
     */
    private void releaseResources()
    {
        this.layers = null;
        this.backgroundSprite = null;
        this.selectSprite = null;
        this.titleTextSprite = null;
        this.pushAnyKeySprite = null;
        this.goldSprite = null;
        this.particleFrames = null;
        this.particleSpeedY = null;
        this.particleSpeedX = null;
        this.particleX = null;
        this.particleY = null;
        this.particleTransform = null;
        System.gc();
    }
    
    /**
     * Shows the background over five steps of about 200 ms: step k draws the overlay 5 - k times,
     * so passes go 5, 4, 3, 2, 1.
     */
    private void fadeIn()
    {
        // Fills the overlay buffer with 0 before the passes draw it.
        Component.fillOverlay(this.pixelBuffer, 0);
        this.backgroundSprite.setPosition((screenWidth - this.backgroundSprite.getWidth()) / 2, (screenHeight - this.backgroundSprite.getHeight()) / 2);
        
        for(int fadeFrame = 0; fadeFrame < 5; ++fadeFrame)
        {
            clearBars(this.graphics);
            this.backgroundSprite.paint(this.graphics);
            
            for(int frame = fadeFrame; frame < 5; ++frame)
            {
                Component.drawOverlay(this.graphics, this.pixelBuffer);
            }
            
            this.flushGraphics();
            sleepMillis(200);
        }
        
        this.backgroundSprite.setPosition((screenWidth - this.backgroundSprite.getWidth()) / 2, (screenHeight - this.backgroundSprite.getHeight()) / 2);
    }
    
    /**
     * Initial speeds are 1..3 on both axes and frames 0..4. X is taken from a signed remainder, so
     * it ranges -175..175 and some particles start off the left edge; Y is 0..199. Transforms 0..7
     * cover all eight Sprite transform constants.
     */
    private void initParticles(int particleCount) 
    {
        this.particleSpeedY = new float[particleCount];
        this.particleSpeedX = new int[particleCount];
        this.particleX = new int[particleCount];
        this.particleY = new int[particleCount];
        this.particleFrames = new int[particleCount];
        this.particleTransform = new int[particleCount];
        
        for(int i = 0; i < particleCount; ++i) 
        {
            this.particleSpeedX[i] = Math.abs(MapObject.random.nextInt() % 3) + 1;
            this.particleSpeedY[i] = Math.abs(MapObject.random.nextInt() % 3) + 1;
            this.particleX[i] = MapObject.random.nextInt() % 176;
            this.particleY[i] = Math.abs(MapObject.random.nextInt() % 200);
            this.particleFrames[i] = Math.abs(MapObject.random.nextInt() % 5);
            this.particleTransform[i] = Math.abs(MapObject.random.nextInt() % 8);
        }
    }
    
    /**
     * All particles share goldSprite: each one's transform, position and frame are set just before
     * it is painted. Movement is right and down by the per-particle speed each call.
     */
    private void updateParticles(int x, int y, int width, int height, int particleCount, int offsetX, int offsetY) 
    {
        // Callers pass particleCount (15), the same count initParticles sized the arrays with. The two
        // must stay equal.
        for(int i = 0; i < particleCount; ++i) 
        {
            // Y speed is a float but the position is truncated to int on each step.
            this.particleY[i] = (int)(this.particleY[i] + this.particleSpeedY[i]);
            this.particleX[i] += this.particleSpeedX[i];
           
            // respawn particles that left the screen
            if(this.particleX[i] > 176) 
            {
                this.particleX[i] = MapObject.random.nextInt() % 176;
                this.particleY[i] = MapObject.random.nextInt() % 200;
                this.particleSpeedX[i] = Math.abs(MapObject.random.nextInt() % 3) + 1;
                this.particleSpeedY[i] = Math.abs(MapObject.random.nextInt() % 3) + 1;
                this.particleFrames[i] = Math.abs(MapObject.random.nextInt() % 5);
            }
            
            // A roll of 0..199 gives each particle an 8-in-200 chance per frame to change
            // transform; rolls 1 to 3 also raise both speeds by 1, 2 or 3, and those gains add up
            // until the next respawn resets them. Example: X speed 2 plus roll 3 becomes 5.
            switch(Math.abs(MapObject.random.nextInt() % 200)) 
            {
                case 0 :
                    this.particleTransform[i] = 0;
                    break;
                case 1 :
                    this.particleTransform[i] = 1;
                    this.particleSpeedX[i]++;
                    this.particleSpeedY[i] += 1.0F;
                    break;
                case 2 :
                    this.particleTransform[i] = 2;
                    this.particleSpeedX[i] += 2;
                    this.particleSpeedY[i] += 2.0F;
                    break;
                case 3 :
                    this.particleTransform[i] = 3;
                    this.particleSpeedX[i] += 3;
                    this.particleSpeedY[i] += 3.0F;
                    break;
                case 4 :
                    this.particleTransform[i] = 4;
                    break;
                case 5 :
                    this.particleTransform[i] = 5;
                    break;
                case 6 :
                    this.particleTransform[i] = 6;
                    break;
                case 7 :
                    this.particleTransform[i] = 7;
                    break;
            }
            
            this.goldSprite.setTransform(this.particleTransform[i]);
            this.goldSprite.setPosition(this.particleX[i] + offsetX, this.particleY[i] + offsetY);
            this.goldSprite.setFrame(this.particleFrames[i]);
            this.goldSprite.paint(this.graphics);
        }
    }
    
    /**
     * Reads record 8 as UTF hero sheet, int map id, five bytes (x, y, direction, frame, state) and
     * UTF sound name. A parse error is logged and the packer's defaults are copied into saveData
     * in its place.
     */
    private void readPositionRecord(RecordStore store, int recordId) 
    {
        GameDataPacker data = new GameDataPacker();
        
        try 
        {
            byte[] bytes = store.getRecord(8);
            
            try 
            {
                ByteArrayInputStream bais;
                DataInputStream dis = new DataInputStream(bais = new ByteArrayInputStream(bytes));
                data.heroSheet = dis.readUTF();
                data.mapId = dis.readInt();
                data.startX = dis.readByte();
                data.startY = dis.readByte();
                data.direction = dis.readByte();
                data.playerFrame = dis.readByte();
                data.playerState = dis.readByte();
                data.soundName = dis.readUTF();
                dis.close();
                bais.close();
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            
            this.saveData.heroSheet = data.heroSheet;
            this.saveData.direction = data.direction;
            this.saveData.mapId = data.mapId;
            this.saveData.startX = data.startX;
            this.saveData.startY = data.startY;
            this.saveData.playerFrame = data.playerFrame;
            this.saveData.playerState = data.playerState;
            // The saved sound name becomes the current sound for the loaded map.
            MapData.currentSound = data.soundName;
        } 
        catch (RecordStoreNotOpenException e) 
        {
            e.printStackTrace();
        } 
        catch (InvalidRecordIDException e) 
        {
            e.printStackTrace();
        } 
        catch (RecordStoreException e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads record 1 of the flag store; the loop stops at the shorter of the switch array and the
     * record, and nonzero bytes leave their entry as it was.
     */
    private void readKeptSwitches(RecordStore store) 
    {
        byte[] data;
        
        try 
        {
            data = store.getRecord(1);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            return;
        }
        
        // a zero byte marks a set flag
        for(int i = 0; i < this.saveData.keptSwitches.length && i <= data.length - 1; ++i) 
        {
            if(data[i] == 0) 
            {
                this.saveData.keptSwitches[i] = true;
            }
        }
    }

    /**
     * Reads record 2 of the flag store into keptVariables; any error reading the record leaves
     * them all unchanged.
     */
    private void readKeptVariables(RecordStore store) 
    {
        byte[] data;
        
        try 
        {
            data = store.getRecord(2);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            return;
        }
        
        // big-endian ints, four bytes each
        for(int i = 0; i < this.saveData.keptVariables.length && i * 4 <= data.length - 1; ++i) 
        {
            // Addition binds tighter than shift, so this is ((b0 << 8 + b1) << 8 + b2) << 8 + b3
            // with each part grouped left to right; bytes 00 00 01 02 give 258.
            this.saveData.keptVariables[i] = ((((data[0 + i * 4] & 255) << 8) + (data[1 + i * 4] & 255) << 8) + (data[2 + i * 4] & 255) << 8) 
                    + (data[3 + i * 4] & 255);
        }
    }

    /**
     * Reads record 9 one byte per switch, zero meaning on; a record shorter than the array ends in
     * an exception caught below, leaving later switches as they were.
     */
    private void readSwitchesRecord(RecordStore store, int recordId) 
    {
        try 
        {
            byte[] byteData = store.getRecord(9);
            ByteArrayInputStream inputStream;
            DataInputStream dataSource = new DataInputStream(inputStream = new ByteArrayInputStream(byteData));
            
            for(int i = 0; i < this.saveData.switches.length; ++i) 
            {
                if (dataSource.readByte() == 0) 
                {
                    this.saveData.switches[i] = true;
                }
            }
            
            dataSource.close();
            inputStream.close();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads record 10 as one int per variable in order; a short record stops the loop, keeping
     * values read so far.
     */
    private void readVariablesRecord(RecordStore store, int recordId) 
    {
        try 
        {
            byte[] data = store.getRecord(10);
            ByteArrayInputStream inputStream;
            DataInputStream dataSource = new DataInputStream(inputStream = new ByteArrayInputStream(data));
            
            for(int i = 0; i < this.saveData.variables.length; ++i) 
            {
                int value = dataSource.readInt();
                this.saveData.variables[i] = value;
            }
            
            dataSource.close();
            inputStream.close();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Any exception, such as a missing record, stops the remaining maps and leaves their buffers
     * as they were.
     */
    private void readMapRecords(RecordStore store, int recordId) 
    {
        try 
        {
            int recordIndex = 0;
            
            for(int i = 0; i < this.saveData.mapIds.length; ++i) 
            {
                byte[] mapBuffer;
                if ((mapBuffer = this.saveData.getEventBits(this.saveData.mapIds[i])) != null) 
                {
                    // Image records start at 11 and are numbered consecutively, but only over keys
                    // that have a buffer. A key without one takes no record, so the set of buffers
                    // must match the set present when the store was written. Data is copied into
                    // the existing array, mapBuffer.length bytes of it.
                    byte[] recordData = store.getRecord(recordIndex + 11);
                    
                    for(int j = 0; j < mapBuffer.length; ++j) 
                    {
                        mapBuffer[j] = recordData[j];
                    }
                    recordIndex++;
                }
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Blacks out the strip from screenHeight to the canvas bottom; e.g. a 208-pixel canvas with a
     * 200 design height gets an 8-pixel bar. Only the area below is cleared, not the sides.
     */
    public static void clearBars(Graphics graphics) 
    {
        graphics.setColor(0);
        graphics.fillRect(0, screenHeight, canvasWidth, canvasHeight - screenHeight);
    }

    /**
     * Logs the path and returns null when the image cannot be read.
     */
    public static Image loadImage(String path) 
    {
        try 
        {
            return Image.createImage(path);
        } 
        catch (IOException e) 
        {
            System.out.println(new StringBuffer("\u66f4\ue5fc\u74dc\ue657").append(path).append("\u5cbf\u7c87").toString());
            return null;
        }
    }

    /**
     * Frames are cut only horizontally: width / columns wide and the full image height, e.g. a
     * 200-pixel-wide strip with 5 columns gives 40-pixel frames.
     */
    private static Sprite loadSprite(String path, int columns, int rows) 
    {
        Image sourceImage = loadImage(path);
        return new Sprite(sourceImage, sourceImage.getWidth() / columns, sourceImage.getHeight());
    }
    
    /**
     * Spins without sleeping until no key is reported; because getKeyStates is overridden, this
     * also consumes any pending soft-key code.
     */
    public static void waitKeysReleased(GameCanvas canvas)
    {
        while(canvas.getKeyStates() != 0) 
        {
        }
    }

    /**
     * Waits for release first, then polls every 100 ms until the state equals the target exactly.
     */
    public static void waitForKey(GameCanvas canvas, int targetKey) 
    {
        waitKeysReleased(canvas);
        
        while(canvas.getKeyStates() != targetKey) 
        {
            sleepMillis(100);
        }
    }
    
    /**
     * An interrupt is logged and ends the wait early.
     */
    public static void sleepMillis(int duration) 
    {
        try 
        {
            Thread.sleep(duration);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Covers only the design area; the bars below are left to clearBars.
     */
    public static void fillScreen(Graphics graphics, int color) 
    {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
    
    // maps the handset's soft key codes to the codes the game expects
    public final int getKeyStates() 
    {
        // Every call consumes the stored code, so a soft key is reported once, to whichever loop
        // polls first. Mapped results are -6, -7 or the '#' (KEY_POUND) and '*' (KEY_STAR) key codes.
        // Anything else is answered from the GameCanvas key bitmask.
        int pressedKey = this.pendingKey;
        this.pendingKey = 0;
        
        if (this.inputMode == 0) 
        {
            switch (pressedKey) 
            {
                // Mode 0 passes -6 and -7 through unchanged.
                case -7:
                    return -7;
                case -6:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
                default:
                    break;
            }
        } 
        else if (this.inputMode == 1) 
        {
            switch (pressedKey) 
            {
                // Modes 1 and 2 share one mapping: -21 becomes -6 and -22 becomes -7.
                case -21:
                    return -6;
                case -22:
                    return -7;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
                default:
                    break;
            }
        } 
        else if (this.inputMode == 2) 
        {
            switch (pressedKey) 
            {
                case -21:
                    return -6;
                case -22:
                    return -7;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
                default:
                    break;
            }
        } 
        else if (this.inputMode == 3) 
        {
            switch (pressedKey) 
            {
                // Mode 3 swaps the two codes.
                case -7:
                    return -6;
                case -6:
                    return -7;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } 
        else if (this.inputMode == 4) 
        {
            switch (pressedKey)
            {
                // Mode 4 maps -10 to -6 and -11 to -7.
                case -11:
                    return -7;
                case -10:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        }
        return super.getKeyStates();
    }

    /**
     * Only the latest code is kept; a second press before the next poll replaces the first.
     */
    protected final void keyPressed(int keyCode)
    {
        this.pendingKey = keyCode;
    }

    protected final void keyRepeated(int keyCode)
    {
        this.pendingKey = keyCode;
    }
    
    /**
     * Stores the current volume only when none is stored yet, so repeated hides do not overwrite
     * it with the muted level of 0.
     */
    public final void muteMusic()
    {
        if(MapData.music != null)
        {
            if(this.savedVolume == -1)
            {
                this.savedVolume = SubMenuScreen.volume;
            }
            SubMenuScreen.setVolume(MapData.music, 0);
        }
    }
    
    /**
     * Every frame flushed through this canvas, including frames drawn by Game and the other
     * screens that receive it, passes through the pause check here.
     */
    public final void flushGraphics()
    {
        // while paused, show a framed prompt until a key is pressed
        while(this.paused)
        {
            if(this.getKeyStates() != 0)
            {
                this.paused = false;
                if(MapData.music != null)
                {
                    if(MapData.lastSound != null)
                    {
                        MapData.stopMusic();
                        MapData.fadeMusic(false, 0);
                        MapData.playMusic("/sound/", MapData.lastSound, -1);
                    }
                    
                    // Puts back the level stored by muteMusic and resets the marker to -1 so
                    // the next hide stores a fresh level.
                    SubMenuScreen.volume = this.savedVolume;
                    SubMenuScreen.setVolume(MapData.music, SubMenuScreen.volume);
                    this.savedVolume = -1;
                }
            }
            
            this.paint(this.graphics);
            
            // Centers the 112-pixel box in the canvas; a 240-wide canvas puts it at x 64.
            this.frameX = (this.getWidth() - 112) / 2;
            this.frameY = (this.getHeight() - 112) / 2;
            
            Graphics frameGraphics = this.graphics;
            int left = this.frameX;
            int top = this.frameY;
            Sprite frame = speakFrame;
            
            // draw a 112x112 box from the nine frames of the speak frame sprite
            if (frame != null)
            {
                int x = left;
                int y = top;
                int tileSize = frame.getWidth();
                // right and bottom are the last positions for edge tiles. With tile 16 and left
                // 64, right is 144: edge tiles go at 80 to 144 and the closing corner at 160, so
                // the row spans 64 to 176, which is 112 pixels.
                int right = left + 112 - (tileSize << 1);
                int bottom = top + 112 - (tileSize << 1);
                frame.setFrame(0);
                frame.setPosition(left, top);
                frame.paint(frameGraphics);
                frame.setFrame(1);
                
                while (x < right)
                {
                    x += tileSize;
                    frame.setPosition(x, top);
                    frame.paint(frameGraphics);
                }
                
                frame.setFrame(2);
                frame.setPosition(x + tileSize, top);
                frame.paint(frameGraphics);
                
                while (y < bottom)
                {
                    int rowX = left;
                    y += tileSize;
                    frame.setFrame(3);
                    frame.setPosition(left, y);
                    frame.paint(frameGraphics);
                    frame.setFrame(4);
                    
                    while (rowX < right)
                    {
                        rowX += tileSize;
                        frame.setPosition(rowX, y);
                        frame.paint(frameGraphics);
                    }
                    
                    frame.setFrame(5);
                    frame.setPosition(rowX + tileSize, y);
                    frame.paint(frameGraphics);
                }
                
                int bottomX = left;
                int bottomY = y + tileSize;
                frame.setFrame(6);
                frame.setPosition(left, bottomY);
                frame.paint(frameGraphics);
                frame.setFrame(7);
                
                while (bottomX < right)
                {
                    bottomX += tileSize;
                    frame.setPosition(bottomX, bottomY);
                    frame.paint(frameGraphics);
                }
                
                frame.setFrame(8);
                frame.setPosition(bottomX + tileSize, bottomY);
                frame.paint(frameGraphics);
            }
            else 
            {
                System.out.println("null");
            }
            
            this.graphics.setColor(0);
            // Centers text five character widths wide, with the line half a lineHeight above the
            // box's middle.
            this.graphics.drawString(GameText.getAnyKeyToContinueText(), this.frameX + (112 - charWidth * 5) / 2, 
                    this.frameY + (112 - lineHeight) / 2, 0);
            
            super.flushGraphics();
            sleepMillis(100);
            // Discards a code that arrived during the sleep, so only a key seen by the check at
            // the top of the loop ends the pause.
            this.getKeyStates();
        }
        
        // Normal path when not paused.
        super.flushGraphics();
    }

    /**
     * Called when the canvas is hidden: music is muted and the pause set, and the pending key is
     * cleared so a key pressed before hiding does not end the pause at once.
     */
    public final void hideNotify() 
    {
        System.out.println("hideNotify");
        super.hideNotify();
        this.muteMusic();
        this.paused = true;
        this.getKeyStates();
    }

    /**
     * Does not resume anything; play continues only after a key ends the pause in flushGraphics.
     */
    protected final void showNotify() 
    {
        System.out.println("showNotify");
    }
    
}
