/*
 * Holds one page of a map event: the conditions under which the page is active, how it sets up the
 * event's sprite, and the list of commands it runs. Pages are read from Game.instance.input while
 * a map loads. checkTrigger tests switches, variables and the event's map flag bits. It applies
 * this page's sprite settings once per page change, and it runs the commands when the trigger and
 * the player's position or input match. runCommands walks a Vector of Component objects and
 * dispatches on each type code, calling itself again for nested lists such as battle and mini-game
 * outcomes. The static quitRequested and the per-page finished flag are the shared state that
 * stops command processing across lists and within them.
 */
package unnamed;

import current.CharacterData;
import current.Party;
import current.RPGMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/** A set of commands and conditions assigned to a map event. */
public final class EventPage {
    
    /** Size of the event's list when this page was read; marks this page as the event's current one. */
    private byte pageIndex;
    
    /** Switch that must be on; negative means no condition. */
    private short switchId;
    
    /** Second switch that must be on; negative means no condition. */
    private short switchId2;
    
    /** Variable that must be at least {@code variableValue}; negative means no condition. */
    private short variableId;
    
    /** Minimum value of {@code variableId}. */
    private short variableValue;
    
    /** Bit (0-3) of the event's map flags that must be set; negative means no condition. */
    private byte eventBit;
    
    /** Saved switch that must be on; negative means no condition. */
    private short flagId;
    
    /** Trigger type; -1 means none. */
    private byte trigger = -1;
    
    /** The event instance this page controls. */
    private MapEvent event;
    
    /** Sequence of command objects executed when this page is active. */
    Vector commands = new Vector();
    
    /** Sprite sheet (under /images/) assigned to the event object. */
    private String sheetName = "";
    
    /** Sprite frame shown for the event. */
    private byte frame = 0;
    
    /** Speed copied to the event object. */
    private byte speed;
    
    /** Animation passed to the event object. */
    private byte animation = 4;
    
    /** Movement speed copied to the event object. */
    private byte moveSpeed = 4;
    
    /** Movement route copied to the event object. */
    private Vector route;
    
    /** Flag copied to the event object. */
    private boolean flagOne;
    
    /** Flag copied to the event object. */
    private boolean flagTwo;
    
    /** Flag copied to the event object. */
    private boolean flagThree;
    
    /** Flag copied to the event object. */
    private boolean flagFour;
    
    /** When true, the tile attribute under the event is cleared. */
    private boolean clearTile;
    
    /** Flag copied to the event object. */
    private boolean flagSix;
    
    /** Object list (1-3) the event is moved to; 0 keeps it where it is. */
    private byte layer;
    
    /** Flag copied to the event object. */
    private boolean flagSeven;
    
    /** Set by the quit command; no further commands are run afterwards. */
    public static boolean quitRequested = false;
    
    /** Set once this page has changed the map; the event is no longer displayed. */
    private boolean mapChanged = false;
    
    /** Stops the command loop of this page. */
    private boolean finished = false;

    /** Read all parameters of the page from the map stream and link them to the supplied event and route. */
    public EventPage(MapEvent event, Vector route) {
        // The values are read in a fixed order that must match the map stream: the flag for the
        // presentation block, the trigger, the six condition values, and then the presentation
        // block if the flag is set. Reading one value more or fewer would shift every later value
        // read from the same stream.
        try {
            
            // Read the page conditions.
            this.event = event;
            this.route = route;
            // hasAdvancedData says whether the thirteen presentation values after the conditions
            // are present in the stream for this page.
            boolean hasAdvancedData = Game.instance.input.readBoolean();
            // Trigger codes as used by checkTrigger and activate: 0 runs at load; 1 runs when the
            // player stands on the event's tile with moveState 0; 2 runs on fire while facing the
            // event; 3 runs on every firing check, and at load when switchId is on; 4 runs on fire
            // while the player stands on the event's tile. Any other value never starts the
            // commands.
            trigger = Game.instance.input.readByte();
            switchId = Game.instance.input.readShort();
            switchId2 = Game.instance.input.readShort();
            variableId = Game.instance.input.readShort();
            variableValue = Game.instance.input.readShort();
            eventBit = Game.instance.input.readByte();
            flagId = Game.instance.input.readShort();
            // Each page takes the size of event.pages at the moment it is read. checkTrigger
            // compares this value with event.activePage to tell whether this page's presentation has
            // already been applied to the event object.
            pageIndex = (byte) event.pages.size();
            // Without the presentation block, the field defaults stay in place: sheetName "", frame
            // 0, animation 4, moveSpeed 4, speed 0, layer 0 and every flag false. checkTrigger
            // then updates only the sheet and frame of the event object.
            if (!hasAdvancedData) {
                return;
            }
            

            // animation is passed to setStandingFrame in checkTrigger. The same block then calls
            // setStandingFrame(frame), which replaces it.
            animation = Game.instance.input.readByte();
            moveSpeed = Game.instance.input.readByte();
            // speed is copied to the sprite's routeFrequency, not to its moveSpeed.
            speed = Game.instance.input.readByte();
            flagOne = Game.instance.input.readBoolean();
            flagTwo = Game.instance.input.readBoolean();
            // readUTF reads a two-byte length followed by modified UTF-8 bytes, so the sheet name
            // carries its own length in the stream.
            sheetName = Game.instance.input.readUTF();
            frame = Game.instance.input.readByte();
            flagThree = Game.instance.input.readBoolean();
            flagFour = Game.instance.input.readBoolean();
            clearTile = Game.instance.input.readBoolean();
            flagSix = Game.instance.input.readBoolean();
            // A layer equal to the sprite's current objectType still makes checkTrigger remove the
            // sprite and add it again.
            layer = Game.instance.input.readByte();
            flagSeven = Game.instance.input.readBoolean();
            return;
        } catch (IOException e) {
           
            // Fields not read before the failure keep their initial values. switchId, switchId2,
            // variableId and eventBit start at 0, and 0 counts as a condition, not as "none".
            e.printStackTrace();
            // Returning here keeps whatever was read before the failure. If the failure came
            // before the trigger byte, trigger stays -1 and neither checkTrigger nor activate
            // starts the commands.
            return;
        }
    }
    
    /** Initialize the page trigger type and switch identifier. */
    public EventPage(byte trigger, short switchNum) {
        // Builds a page that is not tied to any event: event stays null, route stays null and
        // commands starts empty. runCommands tests event for null before its facing work, and
        // activate reads only trigger and switchId.
        this.trigger = trigger;
        switchId = switchNum;
        return;
    }
    
    /** Evaluate all activation conditions; optionally update the associated map object and start the trigger. */
    public final boolean checkTrigger(boolean fire) {
        // conditionsMet starts true, so a page whose condition fields are all negative is always
        // active. Each later test is guarded by conditionsMet, so once one test fails the
        // remaining arrays are not read.
        boolean conditionsMet = true;
        // switchId indexes gameState.switches directly, so a value of 0 tests switch 0.
        if (switchId >= 0) {
            conditionsMet = Game.instance.gameState.switches[switchId];
        }
        if (conditionsMet && eventBit >= 0) {
            boolean ok;
            if (eventBit == -1) {
                ok = true;
            } else {
                // eventBits holds per-event flag bits indexed by the event's id. eventBit k
                // tests bit 1 << k, so eventBit 2 tests 4. Values above 3 never pass.
                byte bits = Game.instance.map.eventBits[event.id];
                switch (eventBit) {
                    case 0:
                        ok = (bits & 1) != 0;
                        break;
                    case 1:
                        ok = (bits & 2) != 0;
                        break;
                    case 2:
                        ok = (bits & 4) != 0;
                        break;
                    case 3:
                        ok = (bits & 8) != 0;
                        break;
                    default:
                        ok = false;
                        break;
                }
            }
            conditionsMet &= ok;
        }
        if (conditionsMet && switchId2 >= 0) {
            conditionsMet &= Game.instance.gameState.switches[switchId2];
        }
        if (conditionsMet && variableId >= 0) {
            // The test is "at least", not "equal": with variableValue 5, variable values 5 and 9
            // pass and 4 fails.
            conditionsMet &= Game.instance.gameState.variables[variableId] >= variableValue;
        }
        if (conditionsMet && flagId >= 0) {
            // keptSwitches is the saved switch array, the one command 6 writes through its red
            // index and writes to storage.
            conditionsMet &= Game.instance.gameState.keptSwitches[flagId];
        }
        
        // Mark this event page as the active one for this map event.
		if (conditionsMet) { 
            // Apply visual settings to the associated map event object.
            if (event.activePage != pageIndex) {
                // This block runs only when a different page was last applied. Calling it every
                // frame therefore does not keep resetting the sheet, route or layer.
                event.sprite.sheetName = sheetName;
                // The sheet is stored on the sprite and applied even when sheetName is empty,
                // always with the same arguments 3 and 4.
                event.sprite.setSheet(event.sprite.sheetName, 3, 4);
                // An empty sheetName updates only the sheet and frame, and leaves the rest of the
                // object's settings as they were.
                if (!sheetName.equals("")) {
                    // The route Vector given to the constructor is assigned, not copied, so the
                    // page and the sprite share the same object.
                    event.sprite.route = route;
                    event.sprite.setStandingFrame(animation);
                    event.sprite.flagOne = flagOne;
                    event.sprite.flagTwo = flagTwo;
                    event.sprite.moveSpeed = moveSpeed;
                    event.sprite.routeFrequency = speed;
                    event.sprite.route = route;
                    event.sprite.flagThree = flagThree;
                    event.sprite.flagFour = flagFour;
                    event.sprite.clearTile = clearTile;
                    event.sprite.flagSix = flagSix;
                    event.sprite.flagSeven = flagSeven;
                    if (layer != 0) {
                        // Only objectType 1 to 3 is handled; a sprite of any other objectType
                        // stays where it is even when layer is set. In each case the removal uses
                        // the list of the old type, and addObject runs after objectType has been
                        // set to the new layer.
                        switch (event.sprite.objectType) {
                            case 1:
                                event.sprite.map.objectsType1.removeElement(event.sprite);
                                event.sprite.objectType = layer;
                                event.sprite.map.addObject(event.sprite);
                                break;
                            case 2:
                                event.sprite.map.objectsType2.removeElement(event.sprite);
                                event.sprite.objectType = layer;
                                event.sprite.map.addObject(event.sprite);
                                break;
                            case 3:
                                event.sprite.map.objectsType3.removeElement(event.sprite);
                                event.sprite.objectType = layer;
                                event.sprite.map.addObject(event.sprite);
                                break;
                        }
                    }
                    if (clearTile) {
                        // occupied is indexed row first, as [tileY][tileX]. This happens only on a
                        // page change, so the tile is not cleared again on later calls for the
                        // same page.
                        event.sprite.map.occupied[event.sprite.tileY][event.sprite.tileX] = 0;
                    }
                }
                // setFrame and setStandingFrame run on every page change, even with an empty sheet
                // name, and the standing frame ends up as frame.
                event.sprite.setFrame(frame);
                event.sprite.setStandingFrame(frame);
            }
            // activePage is written on every successful check, not only on a change, so the
            // comparison above stays equal until a different page passes.
            event.activePage = pageIndex;
            // With fire false, the page still updates the sprite and is still displayed; only the
            // trigger is skipped.
            if (fire) {
                switch (trigger) {
                    case 1:
                        // Runs only while the player's moveState is 0 and the player's tile equals
                        // the event's tile. halt() is called before runCommands.
                        if (Game.instance.player.moveState == 0 && Game.instance.player.tileX == event.sprite.tileX && Game.instance.player.tileY == event.sprite.tileY) {
                            Game.instance.player.halt();
                            runCommands(commands);
                        }
                        break;
                    case 2:
                        // Trigger 2 fires on input when the event is the tile the player faces: 0
                        // above (y - 1), 3 below, 6 right, 9 left. The player is halted even when
                        // not adjacent.
                        if (Game.instance.player.firePressed) {
                            // Facing codes here are 0, 3, 6 and 9, the values held in the player's
                            // facing field. Any other facing runs nothing, although the player has
                            // already been halted.
                            Game.instance.player.halt();
                            switch (Game.instance.player.facing) {
                                case 0:
                                    if (Game.instance.player.tileY - 1 == event.sprite.tileY && Game.instance.player.tileX == event.sprite.tileX) {
                                        runCommands(commands);
                                    }
                                    break;
                                case 3:
                                    if (Game.instance.player.tileY + 1 == event.sprite.tileY && Game.instance.player.tileX == event.sprite.tileX) {
                                        runCommands(commands);
                                    }
                                    break;
                                case 6:
                                    if (Game.instance.player.tileX + 1 == event.sprite.tileX && Game.instance.player.tileY == event.sprite.tileY) {
                                        runCommands(commands);
                                    }
                                    break;
                                case 9:
                                    if (Game.instance.player.tileX - 1 == event.sprite.tileX && Game.instance.player.tileY == event.sprite.tileY) {
                                        runCommands(commands);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 3:
                        // Trigger 3 has no test of position or input, so with fire true the
                        // commands run again on every call until one of the page's conditions
                        // fails.
                        Game.instance.player.halt();
                        runCommands(commands);
                        break;
                    case 4:
                        // Unlike trigger 1, trigger 4 does not check moveState; it needs
                        // firePressed together with the same tile.
                        if (Game.instance.player.firePressed && Game.instance.player.tileX == event.sprite.tileX && Game.instance.player.tileY == event.sprite.tileY) {
                            Game.instance.player.halt();
                            runCommands(commands);
                        }
                        break;
                }
            }
            // mapChanged is set once this page has changed the map, and from then on the event is not
            // displayed.
            if (event.sprite.sheetName != null && !mapChanged) {
                event.sprite.display();
            }
        }
        // Returns whether all set conditions held, whether or not a trigger fired.
        return conditionsMet;
    }
    
    /** Execute the page on initial load based on the assigned trigger type. */
    public final void activate() {
        // Only triggers 0 and 3 do anything here. Trigger 0 runs with no condition tested. Trigger
        // 3 runs only when switchId is non-negative and that switch is on, and the other
        // conditions are not tested. Pages with other triggers wait for checkTrigger.
        switch (trigger) {
            case 0: {
                runCommands(commands);
            }
            break;
            case 3: {
                if (switchId >= 0) {
                    if (Game.instance.gameState.switches[switchId]) {
                        runCommands(commands);
                    }
                }
            }
            break;
        }
    }
    
    /** Traverse the command vector sequentially and dispatch each command to its handler. */
    public final void runCommands(Vector list) {
        if (list != null) {
            // savedFacing stays -1 when there is no event sprite, and -1 also turns off the facing
            // restore at the end.
            byte savedFacing = -1;
            if (event != null && event.sprite != null) {
                savedFacing = event.sprite.facing;
            }
            loop:
            for (int i = 0; i < list.size() && !finished; i++) {
                Component cmd = (Component)list.elementAt(i);
                // While quitRequested is set, the loop still steps through the remaining items but
                // does nothing with them.
                if (!quitRequested) {
                    dispatch:
                    switch (cmd.type) {
                        case 0:
                        {
                            MapChangeCommand info = (MapChangeCommand)cmd;
                            int mapId = info.mapId;
                            byte offsetX = info.tileX;
                            byte offsetY = info.tileY;
                            byte facing = info.facing;
                            boolean changeMusic = info.changeMusic;
                            boolean fadeScreen = info.fadeScreen;
                            boolean showTitle = info.showTitle;
                            // fadeOutToBlack(5), then a black fill and a flush, leave the screen
                            // black before the old map is released.
                            if (fadeScreen) {
                                Component.fadeOutToBlack(5);
                                TitleScreen.fillScreen(Game.instance.graphics, 0);
                                Game.instance.canvas.flushGraphics();
                            }
                            if (changeMusic) {
                                // This is the same call command 5 makes with persist false and
                                // target volume 0.
                                MapData.fadeMusic(false, 0);
                            }
                            // Every reference to the old map's images, layers, text and caches is
                            // dropped before System.gc(), so the old map can be collected before
                            // the new one is read into memory.
                            Game.instance.map = null;
                            Game.instance.overlay = null;
                            Game.instance.picture = null;
                            Game.instance.tempLayer = null;
                            Game.instance.textImage = null;
                            Game.instance.textSprite = null;
                            Game.instance.spriteList.clear();
                            Game.instance.frameCount = 0;
                            Game.instance.cacheA = null;
                            Game.instance.cacheB = null;
                            Game.instance.cacheC = null;
                            Game.instance.cacheE = null;
                            Game.instance.cacheD = null;
                            Game.instance.cacheF = null;
                            Game.instance.cacheG = null;
                            System.gc();
                            // The new stream is stored in Game.instance.input, the field the
                            // EventPage constructor reads from, before MapData is built. It is
                            // closed and set to null only after the player has been placed.
                            Game.instance.input = Game.instance.openStream(mapId);
                            Game.instance.map = new MapData(mapId);
                            // The player is linked to the new map, given that map's objectType and
                            // added to its object lists. resetPosition and placeAt then set the
                            // player's tile from the command's tileX and tileY.
                            Game.instance.player.map = Game.instance.map;
                            Game.instance.player.objectType = Game.instance.map.objectType;
                            Game.instance.player.map.addObject(Game.instance.player);
                            Game.instance.player.resetPosition();
                            // This runs after the MapData constructor, so the saved flag bytes for
                            // mapId replace whatever the constructor set up. checkTrigger and
                            // command 8 both work on this array.
                            Game.instance.map.eventBits = Game.instance.gameState.readEventBits(mapId);
                            Game.instance.player.placeAt(offsetX, offsetY);
                            // info.facing is a facing code of its own: 0 down, 1 up, 2 right, 3
                            // left, and a negative value keeps the current facing. This differs
                            // from the 0/3/6/9 codes held in the player's facing field.
                            if (facing >= 0) {
                                switch (facing) {
                                    case 0:
                                        Game.instance.player.turnDown();
                                        break;
                                    case 1:
                                        Game.instance.player.turnUp();
                                        break;
                                    case 2:
                                        Game.instance.player.turnRight();
                                        break;
                                    case 3:
                                        Game.instance.player.turnLeft();
                                        break;
                                }
                            }
                            try {
                                // A failed close only prints its stack trace; input is set to null
                                // in either case.
                                Game.instance.input.close();
                            } catch (IOException closeError) {
                                closeError.printStackTrace();
                            }
                            Game.instance.input = null;
                            // initMap runs after the stream is closed, and startMap only after the
                            // optional title screen, so the title is shown before the map starts.
                            Game.instance.initMap();
                            if (changeMusic) {
                                Game.instance.map.playBgm();
                            }
                            // The store's entries and disabled slots are cleared after every map
                            // change. They are cleared again after a shop screen.
                            RPGMIDlet.instance.store.entries.clear();
                            RPGMIDlet.instance.store.disabledSlots.clear();
                            if (showTitle) {
                                // Type out the map title and wait for a key.
                                Game g = Game.instance;
                                String text = Game.instance.map.title;
                                // Each pass draws one more character of the title, 35 ms apart, so
                                // a 10-character title takes about 350 ms to type out. The loop
                                // counter is a byte.
                                for (byte c = 0; c < text.length(); c++) {
                                    TitleScreen.fillScreen(g.graphics, 0);
                                    g.graphics.setColor(255, 255, 255);
                                    g.graphics.drawSubstring(text, 0, c + 1, (TitleScreen.originX + 20), (TitleScreen.originY + 50), Graphics.TOP | Graphics.LEFT);
                                    g.canvas.flushGraphics();
                                    TitleScreen.sleepMillis(35);
                                }
                                boolean waiting = true;
                                // GameCanvas.getKeyStates clears latched key presses when it is
                                // read, so this first call throws away keys pressed before the
                                // title appeared. The loop then spins until any key is held.
                                g.canvas.getKeyStates();
                                while (waiting) {
                                    if (g.canvas.getKeyStates() != 0) {
                                        waiting = false;
                                    }
                                }
                            }
                            System.gc();
                            Game.instance.startMap();
                            if (fadeScreen) {
                                Component.fadeInFromBlack(5);
                            }
                            // mapLoaded, mapChanged and finished are set last. break loop then
                            // skips the remaining commands and goes straight to the facing restore
                            // at the end of the method.
                            Game.instance.mapLoaded = true;
                            mapChanged = true;
                            finished = true;
                            break loop;
                        }
                        case 1:
                        {
                            // Only for trigger 2 does the event turn toward the player: a player
                            // facing 0 makes the event turnDown, 3 turnUp, 6 turnLeft and 9
                            // turnRight. The facing saved at the start is put back after the list.
                            if (event != null && event.sprite != null && trigger == 2) {
                                switch (Game.instance.player.facing) {
                                    case 0:
                                        event.sprite.turnDown();
                                        break;
                                    case 3:
                                        event.sprite.turnUp();
                                        break;
                                    case 6:
                                        event.sprite.turnLeft();
                                        break;
                                    case 9:
                                        event.sprite.turnRight();
                                        break;
                                }
                            }
                            
                            // Display message block.
							MessageBlock block = (MessageBlock)cmd;
                            
                            // Initialize variables.
                            long now = 0L;
                            // The counter starts high so that the first pass already meets
                            // frameDelay >= charDelay and shows a character at once, as long as
                            // charDelay is below 10000.
                            int frameDelay=10000;
                            // textScroll is the index in shownText where the current page of the
                            // box starts. It moves to drawChars each time a full page is
                            // confirmed.
                            int textScroll = 0;
                            int windowWidth = 0;
                            int windowHeight = 0;
                            
                            // Initialize window.
                            if (block.boxType != 0) {
                                switch (block.portraitMode) {
                                    case 0:
                                    {
                                        // Load window image.
										Component.pathBuffer.delete(0, Component.pathBuffer.length());
                                        // The shared pathBuffer was emptied just above, so the
                                        // path built here is /images/ followed only by imageName.
                                        Component.pathBuffer.append("/images/");
                                        Component.pathBuffer.append(block.imageName);
                                        block.image = Game.instance.loadImage(Component.pathBuffer.toString());
                                        if (block.mirrored) {
                                            // Sprite.TRANS_MIRROR flips the image left to right.
                                            // createImage with a transform returns a new Image,
                                            // which replaces the one just loaded.
                                            block.image = Image.createImage(block.image, 0, 0, block.image.getWidth(), block.image.getHeight(), Sprite.TRANS_MIRROR);
                                        }
                                        
                                        // Load window overlay image.
                                        if (block.hasOverlay) {
                                            Component.pathBuffer.delete(0, Component.pathBuffer.length());
                                            Component.pathBuffer.append("/images/");
                                            Component.pathBuffer.append(block.overlayName);
                                            block.overlayImage = Game.instance.loadImage(Component.pathBuffer.toString());
                                            if (block.mirrored) {
                                                block.overlayImage = Image.createImage(block.overlayImage, 0, 0, block.overlayImage.getWidth(), block.overlayImage.getHeight(), Sprite.TRANS_MIRROR);
                                            }
                                        }
                                    }
                                    break;
                                    case 1:
                                    {
                                        
                                        // Load the portrait animation.
                                        if (block.mirrored) {
                                            // Modes 1 and 2 differ only in the directory,
                                            // /file/newsprite/ or /file2/newsprite/. Mirroring is
                                            // set through flipMode instead of by building a new
                                            // image.
                                            block.animation = FrameAnimation.create(block.animName, "/file/newsprite/");
                                            block.animation.flipMode = Sprite.TRANS_MIRROR;
                                        } else {
                                            block.animation = FrameAnimation.create(block.animName, "/file/newsprite/");
                                        }
                                    
                                    }
                                    break;
                                    case 2:
                                    {
                                        
                                        // Load the portrait animation.
                                        if (block.mirrored) {
                                            block.animation = FrameAnimation.create(block.animName, "/file2/newsprite/");
                                            block.animation.flipMode = Sprite.TRANS_MIRROR;
                                        } else {
                                            block.animation = FrameAnimation.create(block.animName, "/file2/newsprite/");
                                        }
                                    
                                    }
                                    break;
                                }
                                // windowWidth and windowHeight come from whichever resource was
                                // loaded. A portraitMode outside 0 to 2 leaves both at 0.
                                switch (block.portraitMode) {
                                    case 0:
                                        windowWidth = block.image.getWidth();
                                        windowHeight = block.image.getHeight();
                                        break;
                                    case 1:
                                    case 2:
                                        windowWidth = block.animation.getWidth();
                                        windowHeight = block.animation.getHeight();
                                        break;
                                }
                            }
                            
                            // Parse and compile the message block text, replacing variable index placeholders with their current values.
                            if (block.hasVariables) {
                                // Placeholders have the form #n#, where n is a variable index. The
                                // text between placeholders is copied into sb, and each #n#
                                // becomes String.valueOf of that variable. Example: "Gold #3# now"
                                // with variables[3] equal to 120 gives "Gold 120 now": the segment
                                // "Gold " is copied, then "120", then the tail " now".
                                StringBuffer sb = new StringBuffer("");
                                int segmentStart = 0;
                                int segmentEnd = block.text.length() - 1;
                                int closeIndex = -1;
                                int shift = 0;
                                // colorRanges is rebuilt from rangesRead each time the message is
                                // shown, so each showing starts from the ranges as read.
                                block.colorRanges = new int[block.rangesRead.length][3];
                                for (int r = 0; r < block.rangesRead.length; r++) {
                                    System.arraycopy(block.rangesRead[r], 0, block.colorRanges[r], 0, 3);
                                }
                                while (true) {
                                    int openIndex;
                                    int index;
                                    // When no # is left after the last placeholder, the tail from
                                    // segmentStart to the end is appended and shownText is
                                    // complete.
                                    if ((openIndex = block.text.indexOf('#', closeIndex + 1)) == -1) {
                                        sb.append(block.text.substring(segmentStart, segmentEnd + 1));
                                        block.shownText = sb.toString();
                                        break;
                                    }
                                    // toIndex first holds the index just before the placeholder,
                                    // or 0 when the placeholder starts the text, and is used to
                                    // copy the preceding segment.
                                    int toIndex = openIndex == 0 ? 0 : openIndex - 1;
                                    closeIndex = block.text.indexOf('#', openIndex + 1);
                                    if (toIndex != 0) {
                                        sb.append(block.text.substring(segmentStart, toIndex + 1));
                                    }
                                    // parseInt reads the digits between the two # signs. index is
                                    // then reused as the counter of the range loop below.
                                    index = Integer.parseInt(block.text.substring(openIndex + 1, closeIndex));
                                    String valueText = String.valueOf(Game.instance.gameState.variables[index]);
                                    sb.append(valueText);
                                    segmentStart = closeIndex + 1;
                                    segmentEnd = block.text.length() - 1;
                                    int valueLength = valueText.length();
                                    // toIndex now holds how much the text shrinks: the placeholder
                                    // length (closeIndex - openIndex + 1) minus the length of the
                                    // value. Example: #12# (4 characters) with value 7 shrinks the
                                    // text by 3. A value longer than its placeholder gives a
                                    // negative shrink, which moves the later ranges to the right.
                                    toIndex = closeIndex - (openIndex - 1) - valueLength;
                                    index = 0;
                                    while (index < block.colorRanges.length) {
                                        // colorRanges[i][1] and [i][2] are the start and end of a
                                        // range in the output text. A placeholder inside a range
                                        // moves only its end. A placeholder before a range moves
                                        // both ends. Ranges that end before the placeholder are
                                        // left alone. Subtracting shift maps the original position
                                        // onto text that has already shrunk. The ranges are
                                        // changed on the block's copy of the ranges read.
                                        if (openIndex - shift >= block.colorRanges[index][1] && openIndex - shift < block.colorRanges[index][2]) {
                                            block.colorRanges[index][2] = block.colorRanges[index][2] - toIndex;
                                        } else if (openIndex - shift < block.colorRanges[index][2]) {
                                            block.colorRanges[index][1] = block.colorRanges[index][1] - toIndex;
                                            block.colorRanges[index][2] = block.colorRanges[index][2] - toIndex;
                                        }
                                        ++index;
                                    }
                                    // shift adds up the shrink of all placeholders so far, so
                                    // openIndex - shift is a placeholder's position in the output
                                    // text. Example: after #12# became 7 (shift 3), a placeholder
                                    // at original index 20 sits at output index 17.
                                    shift += toIndex;
                                }
                            } else {
                                // Without placeholders, shownText is the text itself and
                                // colorRanges is not rebuilt here.
                                block.shownText = block.text;
                            }
                            
                            // Set the message box position and size based on window settings.
                            int charWidth = 0;
                            int windowX = 0;
                            int charsPerLine = 0;
                            int panelTop = 0;
                            // TitleScreen.charWidth is used as the width of every character, so
                            // every line length below is a count of characters.
                            charWidth = TitleScreen.charWidth;
                            if (block.boxType == 1) {
                                // charWidth holds TitleScreen.charWidth here, so charsPerLine
                                // is the number of characters per line. Example: screenWidth 176,
                                // portrait width 48, charWidth 12 gives (176 - 48 - 8) / 12 = 10
                                // characters.
                                charsPerLine = (TitleScreen.screenWidth - windowWidth - 8) / charWidth;
                                // With the numbers above, windowX = 48 + (176 - 48 - 120) / 2 =
                                // 52, so the text starts just right of the portrait with the spare
                                // pixels split on both sides.
                                windowX = windowWidth + ((TitleScreen.screenWidth - windowWidth - (charsPerLine * charWidth)) / 2);
                            } else if (block.boxType != 3 && block.boxType != 4 || block.boxFlag) {
                                // Example for boxType 0 or 2, or any box with boxFlag: screenWidth
                                // 176 and charWidth 12 give (176 - 8) / 12 = 14 characters and
                                // windowX = (176 - 168) / 2 = 4, which centres the text.
                                charsPerLine = (TitleScreen.screenWidth - 8) / charWidth;
                                windowX = (TitleScreen.screenWidth - (charsPerLine * charWidth)) / 2;
                            } else {
                                // For boxType 3 or 4 without boxFlag, boxParam 0 puts the portrait
                                // on the left. Values 1 and 2 keep windowX at 0, and 2 still
                                // leaves the portrait's width out of the line. Any other value
                                // leaves charsPerLine at 0.
                                switch (block.boxParam) {
                                    case 0:
                                        charsPerLine = (TitleScreen.screenWidth - windowWidth - 8) / charWidth;
                                        windowX = windowWidth + ((TitleScreen.screenWidth - windowWidth - (charsPerLine * charWidth)) / 2);
                                        break;
                                    case 1:
                                        charsPerLine = (TitleScreen.screenWidth - 8) / charWidth;
                                        break;
                                    case 2:
                                        charsPerLine = (TitleScreen.screenWidth - windowWidth - 8) / charWidth;
                                        break;
                                }
                            }
                            // panelPosition 0 puts the panel at the top, 1 centres it and 2 puts
                            // it at the bottom. Any other value keeps the panelY the block already
                            // had.
                            switch (block.panelPosition) {
                                case 0:
                                    block.panelY = 0;
                                    break;
                                case 1:
                                    block.panelY = (TitleScreen.screenHeight - block.panelHeight) / 2;
                                    break;
                                case 2:
                                    block.panelY = TitleScreen.screenHeight - block.panelHeight;
                                    break;
                            }
                            
                            // Calculate nameplate dimensions and position.
                            if (block.hasLabel && block.labelMode == 0) {
                                // The nameplate is the label's character count times charWidth,
                                // plus one labelFrameSprite width on each side. It sits directly above
                                // the panel.
                                block.frameWidth = block.label.length() * charWidth + (Game.instance.labelFrameSprite.getWidth() << 1);
                                // Example: a 4-character label, charWidth 12 and a frame sprite 6
                                // pixels wide give frameWidth 48 + 12 = 60. labelAlign 1 on a
                                // 176-pixel screen then puts labelX at (176 - 60) / 2 = 58.
                                switch (block.labelAlign) {
                                    case 0:
                                        block.labelX = 0;
                                        break;
                                    case 1:
                                        block.labelX = (TitleScreen.screenWidth - block.frameWidth) / 2;
                                        break;
                                    case 2:
                                        block.labelX = TitleScreen.screenWidth - block.frameWidth;
                                        break;
                                }
                                block.labelY = block.panelY - Game.instance.labelFrameSprite.getHeight();
                            }
                            panelTop = block.panelY;
                            // The three text lines start 5 pixels below the panel top and are
                            // lineHeight apart. For boxType 1, labelBaseY below picks one of
                            // these.
                            block.lineY0 = 0 * TitleScreen.lineHeight + 5 + panelTop;
                            block.lineY1 = 1 * TitleScreen.lineHeight + 5 + panelTop;
                            block.lineY2 = 2 * TitleScreen.lineHeight + 5 + panelTop;
                            block.maxCharsLine0 = charsPerLine;
                            block.maxCharsLine1 = charsPerLine;
                            // The third line holds one character fewer than the first two. The
                            // fast-forward count below (charsPerLine * maxLines - 1) depends on
                            // this.
                            block.maxCharsLine2 = charsPerLine - 1;
                            // contentX and contentY place the portrait or window image. boxType 1
                            // puts it 4 pixels in and 3 pixels below the panel top. boxType 2 puts
                            // it just above the panel. boxType 3 and 4 line up its bottom with the
                            // panel's bottom. labelBaseY is then chosen by altOffset: at the top
                            // of the image, at its middle or at its last line.
                            switch (block.boxType) {
                                case 1:
                                    block.contentX = 4;
                                    block.contentY = block.panelY + 3;
                                    switch (block.altOffset) {
                                        case 0:
                                            block.labelBaseY = block.lineY0;
                                            break;
                                        case 1:
                                            block.labelBaseY = block.lineY1;
                                            break;
                                        case 2:
                                            block.labelBaseY = block.lineY2;
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (block.boxParam) {
                                        case 0:
                                            block.contentX = 0;
                                            break;
                                        case 1:
                                            block.contentX = (TitleScreen.screenWidth - windowWidth) / 2;
                                            break;
                                        case 2:
                                            block.contentX = TitleScreen.screenWidth - windowWidth;
                                            break;
                                    }
                                    block.contentY = panelTop - windowHeight;
                                    switch (block.altOffset) {
                                        case 0:
                                            block.labelBaseY = block.contentY;
                                            break;
                                        case 1:
                                            block.labelBaseY = block.contentY + (windowHeight - TitleScreen.lineHeight) / 2;
                                            break;
                                        case 2:
                                            block.labelBaseY = block.contentY + windowHeight - TitleScreen.lineHeight;
                                            break;
                                    }
                                    break;
                                case 3:
                                case 4:
                                    switch (block.boxParam) {
                                        case 0:
                                            block.contentX = 0;
                                            break;
                                        case 1:
                                            block.contentX = (TitleScreen.screenWidth - windowWidth) / 2;
                                            break;
                                        case 2:
                                            block.contentX = TitleScreen.screenWidth - windowWidth;
                                            break;
                                    }
                                    block.contentY = panelTop + block.panelHeight - windowHeight;
                                    switch (block.altOffset) {
                                        case 0:
                                            block.labelBaseY = block.contentY;
                                            break;
                                        case 1:
                                            block.labelBaseY = block.contentY + (windowHeight - TitleScreen.lineHeight) / 2;
                                            break;
                                        case 2:
                                            if (block.boxFlag) {
                                                // With boxFlag, the label sits above the panel, one
                                                // line height plus 3 pixels above panelTop.
                                                block.labelBaseY = panelTop - 3 - TitleScreen.lineHeight;
                                            } else {
                                                block.labelBaseY = block.contentY + windowHeight - TitleScreen.lineHeight;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            // The continue arrow is drawn 10 pixels left of the right end of the
                            // text area and 13 pixels above the panel's bottom edge. Example: 10
                            // characters of 12 pixels starting at windowX 52 give arrowX 162.
                            int arrowX = charsPerLine * charWidth + windowX - 10;
                            int arrowY = panelTop + block.panelHeight - 13;
                            block.lastFrameTime = System.currentTimeMillis();
                            
                            // Display text gradually.
							int drawChars = 0;
                            // drawChars counts the characters of shownText revealed so far. Each
                            // pass redraws the page from textScroll up to drawChars, and the loop
                            // ends once every character is shown.
                            while (drawChars < block.shownText.length()) {
                                // drawText returns true when the page can take no more characters.
                                // The box then waits for a key before a new page starts at
                                // drawChars.
                                boolean lineFull = block.drawText(block.shownText, Game.instance.graphics, windowX, textScroll, drawChars, charsPerLine);
                                Game.instance.canvas.flushGraphics();
                                if (drawChars >= block.shownText.length()) {
                                    break;
                                }
                                if (lineFull) {
                                    int blinkTick = 0;
                                    // The keys must be released first, so the key that filled or
                                    // skipped the page does not also confirm it.
                                    TitleScreen.waitKeysReleased(Game.instance.canvas);
									int drawArrowY = arrowY;
                                    // With skipWaits set, the wait is skipped and the next page
                                    // starts at once.
                                    if (!Game.instance.skipWaits) {
                                        block.lastFrameTime = System.currentTimeMillis();
                                        while (Game.instance.canvas.getKeyStates() == 0) {
                                            // blinkTick counts frames: from 1 to 10 the arrow is
                                            // drawn at arrowY, from 11 to 20 three pixels lower,
                                            // and after that the count resets, so the arrow bobs
                                            // every ten frames.
                                            if (++blinkTick > 10) {
                                                drawArrowY = arrowY + 3;
                                            }
                                            if (blinkTick > 20) {
                                                blinkTick = 0;
                                                drawArrowY = arrowY;
                                            }
                                            now = System.currentTimeMillis();
                                            block.drawText(block.shownText, Game.instance.graphics, windowX, textScroll, drawChars, charsPerLine);
                                            Game.instance.graphics.drawImage(Game.instance.arrowImage, arrowX, drawArrowY, 0);
                                            Game.instance.canvas.flushGraphics();
                                            MessageBlock.limitFrameRate(now);
                                            block.elapsedTime = System.currentTimeMillis();
                                        }
                                    }
									// The next page starts where this one stopped, so the revealed
									// characters carry over rather than restarting.
									textScroll = drawChars;
                                    TitleScreen.waitKeysReleased(Game.instance.canvas);
                                } else {
                                    MessageBlock.limitFrameRate(now);
                                }
                                
                                // Show the rest of the page if the fire button is pressed.
                                int maxVisible;
                                int charCount;
								// Only fire on its own fast-forwards: the equality test fails when
								// another key is held as well.
								if (!Game.instance.skipWaits && Game.instance.canvas.getKeyStates() == GameCanvas.FIRE_PRESSED) {
                                    // A page holds charsPerLine * maxLines - 1 characters,
                                    // because the last line is one shorter. With width 10 and 3
                                    // lines, that is 29 characters.
                                    maxVisible = Math.min(charsPerLine * block.maxLines - 1, block.shownText.length() - 1 - textScroll);
                                    // The scan counts characters from textScroll. A newline adds
                                    // enough to reach the start of the next line, using one column
                                    // fewer past the first maxLines - 1 lines. Example with width
                                    // 10: a newline as the 4th character gives column 4, charCount
                                    // rises to 10, and the next character counts as the first of
                                    // the second line.
                                    charCount = 0;
                                    int end = textScroll;
                                    while (end < textScroll + maxVisible) {
                                        ++charCount;
                                        if (block.shownText.charAt(end) == '\n') {
                                            int column = 0;
                                            column = charCount > charsPerLine * (block.maxLines - 1) ? charCount % charsPerLine - 1 : charCount % charsPerLine;
                                            charCount += charsPerLine - column;
                                        }
                                        if (charCount > charsPerLine * block.maxLines - 1) {
                                            break;
                                        }
                                        ++end;
                                    }
                                    // drawChars stops one short of end. The speed check below adds
                                    // one more character when its delay has passed.
                                    drawChars = end - 1;
                                }
                                
                                // Control the playback speed of the message.
                                if (frameDelay >= block.charDelay) {
                                    // Reaching charDelay reveals one more character, resets the
                                    // counter and restarts the frame timer. continue skips the
                                    // sleep for this pass.
                                    ++drawChars;
                                    frameDelay = 0;
                                    now = System.currentTimeMillis();
                                    continue;
                                }
                                // A pass shorter than 33 ms sleeps away the rest of the 33 ms
                                // without adding to frameDelay. A pass of 33 ms or more adds its
                                // time and restarts the timer. Example: charDelay 60 needs two
                                // adding passes of about 33 ms each before the next character
                                // appears.
                                long currentTime = System.currentTimeMillis();
                                long elapsed = currentTime - now;
                                if (elapsed < 33L) {
                                    long sleepDuration = (long)((int)(33L - elapsed));
                                    try {
                                        Thread.sleep(sleepDuration);
                                    } catch (Exception exception) {
                                        // Do nothing.
                                    }
                                } else {
                                    frameDelay += (int)elapsed;
                                    now = System.currentTimeMillis();
                                }
                                block.elapsedTime = System.currentTimeMillis();
                            }
                            // After the last character the keys must be released. Then, unless
                            // skipWaits is set, the full text is redrawn about every 33 ms until a
                            // key is pressed.
                            TitleScreen.waitKeysReleased(Game.instance.canvas);
                            
                            // Wait for the player to confirm the message.
                            if (!Game.instance.skipWaits) {
                                block.lastFrameTime = System.currentTimeMillis();
                                while (Game.instance.canvas.getKeyStates() == 0) {
                                    long frameStart = System.currentTimeMillis();
                                    block.drawText(block.shownText, Game.instance.graphics, windowX, textScroll, block.shownText.length(), charsPerLine);
                                    Game.instance.canvas.flushGraphics();
                                    long frameEnd = System.currentTimeMillis();
                                    long elapsed = frameEnd - frameStart;
                                    if (elapsed < 33L) {
                                        try {
                                            long waitTime = (long)((int)(33L - elapsed));
                                            Thread.sleep(waitTime);
                                        } catch (Exception e) {
                                            // Do nothing.
                                        }
                                    }
                                    block.elapsedTime = System.currentTimeMillis();
                                }
                            }
                            // The images and the animation are dropped once the message is
                            // confirmed, so each showing loads them again.
                            block.image = null;
                            block.overlayImage = null;
                            block.animation = null;
                            TitleScreen.waitKeysReleased(Game.instance.canvas);
                        }
                        break;
                        case 2:
                            // With battlesEnabled false the whole command is skipped, its outcome
                            // lists included.
                            if (GameState.battlesEnabled) {
                                
                                // Run a battle and run the command list that matches its outcome.
								BattleCommand battle = (BattleCommand)cmd;
                                int[] battleIds = battle.battleIds;
                                Vector victoryCommands = battle.victoryCommands;
                                Vector defeatCommands = battle.defeatCommands;
                                Vector escapeCommands = battle.escapeCommands;
                                boolean abort = false;
                                MapData.stopMusic();
                                // run returns when the fight is over, and won and escaped are read
                                // from the scene afterwards.
                                Battle scene = new Battle(Game.instance.canvas, Game.instance.graphics, battleIds);
                                scene.run();
                                boolean victory = scene.won;
                                boolean escape = scene.escaped;
                                // The battle background is released before any outcome commands run, so
                                // a map change in an outcome list starts with that memory free.
                                Battle.backgroundImage = null;
                                System.gc();
                                // The escape check and the victory check are independent: when
                                // escaped is true and won is false, the escape list runs and then
                                // the defeat branch runs as well.
                                if (escape) {
                                    if (escapeCommands != null) {
                                        runCommands(escapeCommands);
                                    }
                                    MapData.playMusic("/sound/", MapData.currentSound, -1);
                                }
                                if (!victory) {
                                    // A defeat with no defeat list calls returnToMap and stops
                                    // this list. Through finished it also stops any list of this
                                    // page still running.
                                    if (defeatCommands == null) {
                                        Game.instance.returnToMap();
                                        abort = true;
                                    } else {
                                        runCommands(defeatCommands);
                                    }
                                } else {
                                    if (victoryCommands != null) {
                                        runCommands(victoryCommands);
                                    }
                                    MapData.playMusic("/sound/", MapData.currentSound, -1);
                                }
                                if (abort) {
                                    finished = true;
                                    break loop;
                                }
                            }
                            break;
                        case 3:
                        {
                            // Open the shop on the goods the map listed for it.
							ShopCommand shop = (ShopCommand)cmd;
                            // ShopScreen receives the item list, the grid size and five label
                            // texts from the command; show() returns when the shop closes.
                            ShopScreen screen = new ShopScreen(Game.instance.canvas, Game.instance.graphics, shop.items, shop.columns, shop.rows, shop.titleText, shop.labelA, shop.labelB, shop.labelC, shop.labelD, shop.labelE);
                            screen.show();
                            // Prices, limits and slot settings made by commands 16 and 17 last
                            // only until this point or the next map change, where the same two
                            // collections are cleared.
                            RPGMIDlet.instance.store.entries.clear();
                            RPGMIDlet.instance.store.disabledSlots.clear();
                            System.gc();
                            TitleScreen.waitKeysReleased(Game.instance.canvas);
                        }
                        break;
                        case 4:
                        {
                            // Begin playback.
							ScriptCommand script = (ScriptCommand)cmd;
                            String id = script.imageName;
                            // A missing name is passed to playMusic as an empty string, never as
                            // null.
                            if (id == null) {
                                id = "";
                            }
                            MapData.playMusic("/sound/", id, -1);
                        }
                        break;
                        case 5:
                        {
                            // Fade out the bgm.
							ScriptCommand fade = (ScriptCommand)cmd;
                            // flag and kind go straight to fadeMusic as its persist and target
                            // values.
                            boolean persist = fade.flag;
                            int targetVol = fade.kind;
                            MapData.fadeMusic(persist, targetVol);
                        }
                        break;
                        case 6:
                        {
							ScriptCommand toggle = (ScriptCommand)cmd;
                            // kind indexes the session switches and red the saved ones; -1 skips
                            // either. The same flag is written to both. Only a change to a saved
                            // switch is written to storage at once.
                            if (toggle.kind != -1) {
                                Game.instance.gameState.switches[toggle.kind] = toggle.flag;
                            }
                            if (toggle.red != -1) {
                                Game.instance.gameState.keptSwitches[toggle.red] = toggle.flag;
                                new SaveStores().persistSwitches(Game.instance.gameState);
                            }
                        }
                        break;
                        case 7:
                        {
							ScriptCommand script = (ScriptCommand)cmd;
                            // The command's fields are reused: kind is the variable index, red the
                            // kept-variable index, green the operation, blue the value source,
                            // steps the constant or the variable index, and delay the upper bound
                            // for a random value.
                            int index = script.kind;
                            int statIndex = script.red;
                            int operation = script.green;
                            int mode = script.blue;
                            int operand = script.steps;
                            int max = script.delay;
                            int value = 0;
                            // Value sources: 0 uses the constant steps, 1 reads the variable
                            // numbered steps, and 2 draws a random number from steps to delay. Any
                            // other source leaves the value at 0.
                            switch (mode) {
                                case 0:
                                    value = operand;
                                    break;
                                case 1:
                                    value = Game.instance.gameState.variables[operand];
                                    break;
                                case 2:
                                    // The result lies in [operand, max] inclusive. Example: operand 3
                                    // and max 5 give nextInt % 3 + 3, so 3, 4 or 5.
                                    value = Math.abs(Character.random.nextInt()) % (max - operand + 1) + operand;
                                    break;
                            }
                            // Operations 0 to 5 are set, add, subtract, multiply, divide and
                            // remainder. When both indices are set, the same value is applied to
                            // the variable and to the kept variable. Integer division truncates,
                            // so 7 / 2 gives 3.
                            switch (operation) {
                                case 0:
                                    if (index != -1) {
                                        Game.instance.gameState.variables[index] = value;
                                    }
                                    if (statIndex != -1) {
                                        Game.instance.gameState.keptVariables[statIndex] = value;
                                    }
                                    break;
                                case 1:
                                    if (index != -1) {
                                        Game.instance.gameState.variables[index] += value;
                                    }
                                    if (statIndex != -1) {
                                        Game.instance.gameState.keptVariables[statIndex] += value;
                                    }
                                    break;
                                case 2:
                                    if (index != -1) {
                                        Game.instance.gameState.variables[index] -= value;
                                    }
                                    if (statIndex != -1) {
                                        Game.instance.gameState.keptVariables[statIndex] -= value;
                                    }
                                    break;
                                case 3:
                                    if (index != -1) {
                                        Game.instance.gameState.variables[index] *= value;
                                    }
                                    if (statIndex != -1) {
                                        Game.instance.gameState.keptVariables[statIndex] *= value;
                                    }
                                    break;
                                case 4:
                                    if (index != -1) {
                                        Game.instance.gameState.variables[index] /= value;
                                    }
                                    if (statIndex != -1) {
                                        Game.instance.gameState.keptVariables[statIndex] /= value;
                                    }
                                    break;
                                case 5:
                                    if (index != -1) {
                                        Game.instance.gameState.variables[index] %= value;
                                    }
                                    if (statIndex != -1) {
                                        Game.instance.gameState.keptVariables[statIndex] %= value;
                                    }
                                    break;
                            }
                            // Only the kept variables are written to storage, and this
                            // happens whenever statIndex is set, even for an operation outside 0 to
                            // 5.
                            if (statIndex != -1) {
								SaveStores save = new SaveStores();
                                save.persistVariables(Game.instance.gameState);
                            }
                        }
                        break;
                        case 8:
                        {
                            // Set or clear a passage bit in the event's map flags.
							ScriptCommand command = (ScriptCommand)cmd;
                            int bitIndex = command.kind;
                            boolean allow = command.flag;
                            // event.id selects this event's flag byte, the same byte checkTrigger
                            // reads for eventBit.
                            byte bits = Game.instance.map.eventBits[event.id];
                            // kind 0 to 3 matches the bits 1, 2, 4 and 8 that checkTrigger tests
                            // for eventBit 0 to 3. Setting ORs in that bit. Any other kind writes
                            // the byte back unchanged.
                            switch (bitIndex) {
                                case 0:
                                    if (allow) {
                                        bits |= 1;
                                        break;
                                    }
                                    // The clearing masks 14, 13, 11 and 7 keep only the other
                                    // three of the four low bits, so clearing also drops any bits
                                    // above 8. Example: a byte of 31 cleared with kind 0 becomes
                                    // 14.
                                    bits &= 14;
                                    break;
                                case 1:
                                    if (allow) {
                                        bits |= 2;
                                        break;
                                    }
                                    bits &= 13;
                                    break;
                                case 2:
                                    if (allow) {
                                        bits |= 4;
                                        break;
                                    }
                                    bits &= 11;
                                    break;
                                case 3:
                                    if (allow) {
                                        bits |= 8;
                                        break;
                                    }
                                    bits &= 7;
                                    break;
                            }
                            Game.instance.map.eventBits[event.id] = bits;
                        }
                        break;
                        case 9:
                            ((CommandRunner)cmd).trigger();
                            if (event != null && event.sprite != null) {
                                // After a command-runner item, the event's current facing is saved
                                // again, so the final restore keeps the facing that item left
                                // instead of the one from the start.
                                savedFacing = event.sprite.facing;
                            }
                            break;
                        case 10:
                            Game.instance.flushMap();
                            break;
                        case 11:
                            ((FadeCommand)cmd).run();
                            break;
                        case 12:
                        {
                            ScriptCommand command = (ScriptCommand)cmd;
                            int times = command.kind;
                            String soundName = null;
                            if ((soundName = command.imageName) == null) {
                                soundName = "";
                            }
                            // The sound name is never null; kind is passed as the repeat argument.
                            MapData.playSound(soundName, times);
                        }
                        break;
                        case 13:
                        {
							ScriptCommand stop = (ScriptCommand)cmd;
                            // kind is multiplied by 1000 before it reaches stopSound, so kind 2
                            // passes 2000.
                            MapData.stopSound(stop.kind * 1000);
                        }
                        break;
                        case 14:
                            ((AnimationCommand)cmd).update();
                            break;
                        case 15:
                            ((ScriptCommand)cmd).updateTarget();
                            break;
                        case 16:
                        {
                            ScriptCommand command = (ScriptCommand)cmd;
                            boolean flag = command.flag;
                            int entryId = command.kind;
                            int source = command.red;
                            int operand = command.green;
                            int val = 0;
                            // source 0 uses green as the value and 1 reads the variable numbered
                            // green; any other source leaves the value at 0.
                            switch (source) {
                                case 0:
                                    val = operand;
                                    break;
                                case 1:
                                    val = Game.instance.gameState.variables[operand];
                                    break;
                            }
                            // flag chooses setLimit over setPrice. The value comes from a constant
                            // or a variable, depending on source.
                            if (flag) {
                                RPGMIDlet.instance.store.setLimit(entryId, val);
                                break;
                            }
                            RPGMIDlet.instance.store.setPrice(entryId, val);
                            break;
                        }
                        case 17:
                        {
                            ScriptCommand command = (ScriptCommand)cmd;
                            int data = 0;
                            boolean flag = command.flag;
                            int source = command.kind;
                            int operand = command.red;
                            // The slot number comes from red as a constant (source 0) or from the
                            // variable numbered red (source 1). flag true enables the slot and
                            // false disables it.
                            switch (source) {
                                case 0:
                                    data = operand;
                                    break;
                                case 1:
                                    data = Game.instance.gameState.variables[operand];
                                    break;
                            }
                            if (flag) {
                                RPGMIDlet.instance.store.enableSlot(data);
                                break;
                            }
                            RPGMIDlet.instance.store.disableSlot(data);
                            break;
                        }
                        case 18:
                        {
                            // Show a specified picture.
							ScriptCommand command = (ScriptCommand)cmd;
                            String filename = command.imageName;
                            // The picture is placed at kind and red relative to the screen origin,
                            // and its reference pixel is set to its centre. redraw and flush show
                            // it at once. It stays until command 30 clears Game.instance.picture
                            // or a map change drops it.
                            int picX = command.kind + TitleScreen.originX;
                            int picY = command.red + TitleScreen.originY;
                            Image picImage = null;
                            try {
                                picImage = Image.createImage(new StringBuffer("/images/").append(filename).toString());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            int picW = picImage.getWidth();
                            int picH = picImage.getHeight();
                            Game.instance.picture = new Sprite(picImage, picW, picH);
                            Game.instance.picture.setPosition(picX, picY);
                            Game.instance.picture.defineReferencePixel(picW / 2, picH / 2);
                            Game.instance.redraw();
                            Game.instance.canvas.flushGraphics();
                        }
                        break;
                        // playFrames receives this event's sprite, so this command expects a page
                        // bound to an event.
                        case 19:
                            ((ScriptCommand)cmd).playFrames(event.sprite);
                            break;
                        // The choice command, like the condition branch (38), receives this page
                        // instead of a command list.
                        case 20:
                            ((ChoiceCommand)cmd).apply(this);
                            break;
                        case 21:
                        {
                            ScriptCommand command = (ScriptCommand)cmd;
                            boolean flag = command.flag;
                            // locked, optionFlag (40) and skipWaits (42) are plain flags copied
                            // from command.flag. skipWaits is read by the message display above to
                            // skip its key waits and its fast-forward.
                            Game.instance.locked = flag;
                        }
                        break;
                        case 22:
                        {
							ScriptCommand command = (ScriptCommand)cmd;
                            int duration = command.kind;
                            // Display.vibrate takes its duration in milliseconds, so kind is a
                            // number of milliseconds.
                            Display.getDisplay(RPGMIDlet.instance).vibrate(duration);
                        }
                        break;
                        case 23:
                        {
                            // Play the opening animation or the title intro.
                            ScriptCommand command = (ScriptCommand)cmd;
                            switch (command.kind) {
                                case 0:
                                    try {
                                        Image image = Image.createImage("/images/system/openimage.png");
                                        Layer imageLayer = new Sprite(image, image.getWidth(), image.getHeight());
                                        Image textImg = Image.createImage("/images/system/opentext.png");
                                        Layer textLayer = new Sprite(textImg, textImg.getWidth(), textImg.getHeight());
                                        Image frameImg = Image.createImage("/images/system/openframe.png");
                                        Sprite frameLayer = new Sprite(frameImg, frameImg.getWidth(), frameImg.getHeight());
                                        // The text layer starts just left of the view and the
                                        // image at x 176. Each 50 ms frame moves the text 1 pixel
                                        // right and the image 1 pixel left, until the text passes
                                        // x 176 or fire is pressed. LayerManager paints the first
                                        // appended layer on top, so the text is above the frame
                                        // and the frame above the image.
                                        textLayer.setPosition(-textLayer.getWidth(), 50);
                                        imageLayer.setPosition(176, 0);
                                        LayerManager layerManager = new LayerManager();
                                        layerManager.setViewWindow(0, 0, 176, 200);
                                        layerManager.append(textLayer);
                                        layerManager.append(frameLayer);
                                        layerManager.append(imageLayer);
                                        Game.instance.graphics.setColor(0);
                                        while (textLayer.getX() < 176) {
                                            TitleScreen.fillScreen(Game.instance.graphics, 16777215);
                                            layerManager.paint(Game.instance.graphics, TitleScreen.originX, TitleScreen.originY);
                                            TitleScreen.clearBars(Game.instance.graphics);
                                            Game.instance.canvas.flushGraphics();
                                            if (Game.instance.canvas.getKeyStates() == GameCanvas.FIRE_PRESSED) {
                                                break;
                                            }
                                            TitleScreen.sleepMillis(50);
                                            imageLayer.move(-1, 0);
                                            textLayer.move(1, 0);
                                        }
                                    } catch (IOException e) {
                                        System.out.println("\u74dc\ue657\u66f4\ue5fc\u5cbf\u7c87");
                                    }
                                    TitleScreen.waitKeysReleased(Game.instance.canvas);
                                    break;
                                
                                case 1:
                                    command.playTitleIntro();
                                    break;
                            }
                        }
                        break;
                        case 24:
                            ((ScriptCommand)cmd).shake();
                            break;
                        case 25:
                            ((ScriptCommand)cmd).initWeather();
                            break;
                        case 26:
                            ((ScriptCommand)cmd).fadeToColor();
                            break;
                        case 27:
                            ((ScriptCommand)cmd).fadeIn();
                            break;
                        case 28:
                            ((ScriptCommand)cmd).slideImage();
                            break;
                        case 29:
                            // Commands 29, 30, 32 and 33 drop the Game.instance references to the
                            // temporary layer, the picture, the overlay and the text; 33 also
                            // resets the text index and the shown flag.
                            Game.instance.tempLayer = null;
                            break;
                        case 30:
                            Game.instance.picture = null;
                            break;
                        case 31:
                        {
							ScriptCommand command = (ScriptCommand)cmd;
                            int type = command.kind;
                            if (Game.instance.picture != null) {
                                // setTransform takes a Sprite transform constant from kind.
                                // Without a picture the command does nothing.
                                Game.instance.picture.setTransform(type);
                            }
                        }
                        break;
                        case 32:
                            Game.instance.overlay = null;
                            break;
                        case 33:
                            Game.instance.textImage = null;
                            Game.instance.textIndex = 0;
                            Game.instance.textSprite = null;
                            Game.instance.textShown = false;
                            break;
                        case 34:
                            ScriptCommand.restoreParty();
                            break;
                        case 35:
                        {
                            // Adjust the party status.
                            ScriptCommand command = (ScriptCommand)cmd;
                            boolean add = command.flag;
                            int memberId = command.kind;
                            if (add) {
                                Party party = RPGMIDlet.instance.party;
                                // Nothing is added while the party has exactly 3 members. The
                                // character list is scanned, and a character with the matching id
                                // joins only if the party does not already hold that id, so the
                                // same member is not added twice.
                                if (party.members.size() != 3) {
                                    int index = 0;
                                    while (index < party.characters.size()) {
                                        CharacterData member = (CharacterData)party.characters.elementAt(index);
                                        if (member.id == memberId && !Party.containsId(party.members, memberId)) {
                                            member.setActive(true);
                                            party.members.addElement(member);
                                        }
                                        ++index;
                                    }
                                }
                            } else {
                                Party party = RPGMIDlet.instance.party;
                                if (party.members.size() != 0) {
                                    // Removal walks backwards, so removeElementAt does not shift
                                    // elements still to be checked. Every member with the id is
                                    // marked inactive and removed.
                                    int index = party.members.size() - 1;
                                    while (index >= 0) {
                                        CharacterData member = (CharacterData)party.members.elementAt(index);
                                        if (member.id == memberId) {
                                            member.setActive(false);
                                            party.members.removeElementAt(index);
                                        }
                                        --index;
                                    }
                                }
                            }
                        }
                        break;
                        case 36:
                        {
							ScriptCommand command = (ScriptCommand)cmd;
                            Component.showCaption(GameText.getCreditsNames());
                            // With flag true only the credits are shown; with flag false the
                            // ending messages and the clear-record handling follow.
                            if (!command.flag) {
                                ScriptCommand.showDialog(null, GameText.getEndingMessages());
                                SaveStores sm = new SaveStores(Game.instance.canvas, Game.instance.graphics);
                                // When hasClearRecord returns false, the record is written straight
                                // away. Otherwise the player is asked first.
                                if (!sm.hasClearRecord(true)) {
                                    sm.writeClearRecord(false, true);
                                    ScriptCommand.showDialog(null, GameText.getRecordSavedMessages());
                                    ScriptCommand.showDialog(null, GameText.getNextChapterNotice());
                                } else {
                                    // Ask whether the existing record is overwritten.
                                    String[] warning = GameText.getOverwriteRecordMessages();
									// buttonIndex 1 selects the first option (btnSave at textY1)
									// and 0 the second (btnKeep at textY2). It starts at 0, so
									// pressing fire without moving keeps the old record.
									int buttonIndex = 0;
                                    TitleScreen.waitKeysReleased(Game.instance.canvas);
                                    int textX = 30 + TitleScreen.originX;
                                    int textY1 = 172 + TitleScreen.originY;
                                    int textY2 = 189 + TitleScreen.originY;
                                    Game.instance.graphics.setColor(0);
                                    Game.instance.graphics.fillRect(0, 0, TitleScreen.screenWidth, TitleScreen.screenHeight);
                                    Game.instance.graphics.drawImage(Game.instance.arrowImage, TitleScreen.originX + 162, TitleScreen.originY + 150, 0);
                                    Game.instance.graphics.setColor(16777215);
                                    for (int line = 0; line < warning.length; ++line) {
                                        Game.instance.graphics.drawString(warning[line], 4 + TitleScreen.originX, TitleScreen.originY + 30 + TitleScreen.lineHeight * line, 0);
                                    }
                                    Game.instance.canvas.flushGraphics();
                                    // The warning stays on screen until any key is pressed, and
                                    // the keys must be released before the choice screen starts.
                                    while (Game.instance.canvas.getKeyStates() == 0) {
                                    }
                                    TitleScreen.waitKeysReleased(Game.instance.canvas);
                                    String btnSave = GameText.getYesText();
                                    String btnKeep = GameText.getNoText();
                                    while (true) {
                                        Game.instance.graphics.setColor(0);
                                        Game.instance.graphics.fillRect(0, 0, TitleScreen.screenWidth, TitleScreen.screenHeight);
                                        MessageBlock.paintNineSlice(TitleScreen.originX, TitleScreen.originY + 158, TitleScreen.screenWidth, 5 + 2 * TitleScreen.lineHeight, Game.instance.windowSprite);
                                        Game.instance.graphics.setColor(16777215);
                                        int line = 0;
                                        while (line < warning.length) {
                                            Game.instance.graphics.drawString(warning[line], 4 + TitleScreen.originX, TitleScreen.originY + 30 + TitleScreen.lineHeight * line, 0);
                                            ++line;
                                        }
                                        Game.instance.graphics.drawString(btnSave, textX, textY1, 0);
                                        Game.instance.graphics.drawString(btnKeep, textX, textY2, 0);
                                        if (buttonIndex != 0) {
                                            Game.instance.cursor.setPosition(8 + TitleScreen.originX, textY1);
                                            Game.instance.cursor.paint(Game.instance.graphics);
                                        } else {
                                            Game.instance.cursor.setPosition(8 + TitleScreen.originX, textY2);
                                            Game.instance.cursor.paint(Game.instance.graphics);
                                        }
                                        Game.instance.canvas.flushGraphics();
                                        // Keys are polled every 200 ms.
                                        switch (Game.instance.readKeys()) {
                                            case GameCanvas.UP_PRESSED:
                                                buttonIndex = 1;
                                                break;
                                            case GameCanvas.DOWN_PRESSED:
                                                buttonIndex = 0;
                                                break;
                                            case GameCanvas.FIRE_PRESSED:
                                                TitleScreen.waitKeysReleased(Game.instance.canvas);
                                                if (buttonIndex != 0) {
                                                    sm.writeClearRecord(false, true);
                                                    ScriptCommand.showDialog(null, GameText.getRecordSavedMessages());
                                                    ScriptCommand.showDialog(null, GameText.getNextChapterNotice());
                                                    // break dispatch leaves the command switch, not the
                                                    // loop, so the page goes on with its next command.
                                                    break dispatch;
                                                }
                                                ScriptCommand.showDialog(null, GameText.getRecordKeptMessages());
                                                ScriptCommand.showDialog(null, GameText.getNextChapterNotice());
                                                break dispatch;
                                        }
                                        TitleScreen.sleepMillis(200);
                                    }
                                }
                            }
                        }
                        break;
                        case 37:
                            // Command 37 ends only the current list. finished is not set, so an
                            // outer list of this page continues after its nested call returns.
                            break loop;
                        case 38:
                            ((ConditionBranch)cmd).evaluate(this);
                            break;
                        case 40:
                        {
                            ScriptCommand command = (ScriptCommand)cmd;
                            boolean flag = command.flag;
                            Game.instance.optionFlag = flag;
                        }
                        break;
                        case 41:
                        {
                            // Show a quit prompt until a key is pressed.
                            ScriptCommand command = (ScriptCommand)cmd;
                            TitleScreen.fillScreen(Game.instance.graphics, 0);
                            String text = GameText.getPressAnyKeyToQuitText();
                            // The prompt is centred by counting charWidth for each character. It
                            // is redrawn every 500 ms until readKeys reports a key.
                            int textWidth = text.length() * TitleScreen.charWidth;
							int textX = (TitleScreen.screenWidth - textWidth) / 2;
                            int textY = TitleScreen.screenHeight / 2;
                            Game.instance.beginText();
                            while (Game.instance.readKeys() == 0) {
                                Game.instance.graphics.setColor(16777215);
                                Game.instance.graphics.drawString(text, textX, textY, 0);
                                Game.instance.endText();
                                TitleScreen.sleepMillis(500);
                            }
                            Game.instance.restoreScene(true);
                            // quitRequested is static, so from here on no page runs commands; no
                            // shown code resets it.
                            EventPage.quitRequested = true;
                            finished = true;
                            break loop;
                        }
                        case 42:
                        {
                            ScriptCommand command = (ScriptCommand)cmd;
                            boolean flag = command.flag;
                            Game.instance.skipWaits = flag;
                        }
                        break;
                        case 43:
                            Component.fadeOutToBlack(5);
                            Component.fadeInFromBlack(5);
                            break;
                        case 45:
                        {
                            ScriptCommand command = (ScriptCommand)cmd;
                            // The value in kind is passed to sleepMillis; nothing is drawn during
                            // the pause.
                            TitleScreen.sleepMillis(command.kind);
                        }
                        break;
                        case 46:
                        {
                            
                            // Activate the page with the given id.
							ScriptCommand command = (ScriptCommand)cmd;
                            // The common page runs through activate, so its commands run only if
                            // its trigger is 0, or 3 with its switch on; the checkTrigger
                            // conditions are not tested.
                            EventPage page = MapData.loadCommonPage(command.kind);
                            page.activate();
                        }
                        break;
                        case 47:
                        {
							ScriptCommand command = (ScriptCommand)cmd;
                            String url = command.imageName;
                            TitleScreen.openUrl(url);
                        }
                        break;
                        case 48:
                            ((ImageCommand)cmd).run();
                            break;
                        case 49:
                            ((ScreenShake)cmd).run();
                            break;
                        case 50:
                            System.gc();
                            break;
                        case 51:
                        {
                            
                            // Run a mini-game and branch on its result.
							MiniGameCommand miniGame = (MiniGameCommand)cmd;
                            LevelScene scene = new LevelScene(miniGame.config, Game.instance.graphics);
                            // Each pass updates the scene for its levelType, handles one key read
                            // and then sleeps so that a frame lasts at least scene.speed. Example:
                            // speed 50 and a 20 ms frame sleep 30 ms; a frame of 50 ms or longer
                            // sleeps 1 ms.
                            while (!scene.finished) {
                                scene.timestamp = System.currentTimeMillis();
                                Game.instance.redraw();
                                // scene.config.levelType selects the mini-game: 0 timing on the circle and
                                // buoy animations, 1 stepper, 2 gift placement.
                                if (scene.config.levelType == 0) {
                                    scene.update();
                                } else if (scene.config.levelType == 1) {
                                    scene.updateStepGame();
                                } else if (scene.config.levelType == 2) {
                                    scene.updateGiftGame();
                                }
                                // Both KEY_NUM5 and FIRE_PRESSED are treated as the confirm input.
                                switch (Game.instance.readKeys()) {
                                    case GameCanvas.KEY_NUM5:
                                    case GameCanvas.FIRE_PRESSED:
                                        if (scene.config.levelType == 0) {
                                            if (scene.phase == 2) {
                                                // For level 0 the press wins only when the circle is
                                                // on its last frame and the buoy is in one of its
                                                // last two frames. Either way the scene moves from
                                                // phase 2 to phase 4.
                                                if (scene.circleSprite.getFrame() == scene.circleSprite.getFrameSequenceLength() - 1 && scene.buoySprite.getFrame() > scene.buoySprite.getFrameSequenceLength() - 3) {
                                                    scene.won = true;
                                                }
                                                scene.step = 0;
                                                scene.phase = 4;
                                            } else if (scene.phase == 5 && scene.dialogFinished) {
                                                scene.phase = 6;
                                            }
                                        } else if (scene.config.levelType == 1) {
                                            if (scene.phase == 1) {
                                                // For level 1 the result is set by whether
                                                // stepState[1] is 3 at the moment of the press in
                                                // phase 1.
                                                if (scene.stepState[1] == 3) {
                                                    scene.won = true;
                                                } else {
                                                    scene.won = false;
                                                }
                                                scene.phase = 2;
                                                scene.step = 0;
                                            } else if (scene.phase == 4 && scene.dialogFinished) {
                                                scene.phase = 5;
                                            }
                                        } else if (scene.config.levelType == 2) {
                                            if (scene.phase == 2) {
                                                // For level 2 the press wins when the target's
                                                // centre is within 8 pixels of the package's centre.
                                                // Example: a package centre of 58 wins for target
                                                // centres 50 to 66, and 49 loses.
                                                if ((scene.targetSprite.getX() + scene.targetSprite.getWidth() / 2) > ((scene.packageSprite.getX() + scene.packageSprite.getWidth() / 2) - 9) && (scene.targetSprite.getX() + scene.targetSprite.getWidth() / 2) < ((scene.packageSprite.getX() + scene.packageSprite.getWidth() / 2) + 9)) {
                                                    scene.won = true;
                                                } else {
                                                    scene.won = false;
                                                }
                                                scene.phase = 3;
                                                scene.step = 0;
                                            } else if (scene.phase == 5 && scene.dialogFinished) {
                                                scene.phase = 6;
                                            }
                                        }
                                        break;
                                }
                                Game.instance.canvas.flushGraphics();
                                scene.frameTicks = (int)(System.currentTimeMillis() - scene.timestamp);
                                if (scene.frameTicks < scene.speed) {
                                    TitleScreen.sleepMillis(scene.speed - scene.frameTicks);
                                    continue;
                                }
                                TitleScreen.sleepMillis(1);
                            }
                            // A last readKeys call after the scene ends takes the pending key
                            // state before the outcome list runs.
                            Game.instance.readKeys();
                            if (scene.won) {
                                System.out.println("\ue622\u7b34\u680f true");
                                // The outcome list runs nested inside this page, so a map change
                                // or quit inside it also stops this list through finished.
                                runCommands(miniGame.successCommands);
                            } else {
                                System.out.println("\ue622\u7b34\u680f false");
                                runCommands(miniGame.failCommands);
                            }
                        }
                        break;
                    }
                }
            }
            // After the list, the event's facing is set back from savedFacing: 0 calls turnUp, 3
            // turnDown, 6 turnRight and 9 turnLeft. This also runs when the list ended early
            // through a map change or a quit.
            if (event != null && event.sprite != null) {
                if (savedFacing != -1) {
                    switch (savedFacing) {
                        case 0:
                            event.sprite.turnUp();
                            break;
                        case 3:
                            event.sprite.turnDown();
                            break;
                        case 6:
                            event.sprite.turnRight();
                            break;
                        case 9:
                            event.sprite.turnLeft();
                            break;
                        default:
							break;
                    }
                }
            }
        }
    }
}
