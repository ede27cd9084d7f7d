import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's data resources (maps, scripts, battles, items, settings) and the blank placeholder art.
 * Run from the project root: java tools/WorldWriter.java src/main/resources
 */
public class WorldWriter
{
    static File root;

    public static void main(String[] args) throws IOException
    {
        root = new File(args.length > 0 ? args[0] : "src/main/resources");
        writeTitle();
        writeMessages();
        writeScripts();
        writeEffects();
        writeBattles();
        writeShop();
        writeMiniGames();
        writePayment();
        writeWorld();
    }

    /** A stream whose bytes go to the resource at path when closed. */
    static DataOutputStream out(final String path) throws IOException
    {
        final File f = new File(root, path);
        f.getParentFile().mkdirs();
        return new DataOutputStream(new FileOutputStream(f));
    }

    /** A blank single-colour placeholder PNG. */
    static void png(String path, int w, int h, int rgb) throws IOException
    {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                img.setRGB(x, y, rgb);
            }
        }
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    // ---- title, settings, save ----
    static void writeTitle() throws IOException
    {
        // /text/set in TitleScreen's reading order
        DataOutputStream o = out("text/set");
        o.writeInt(176);
        o.writeInt(200);
        o.writeByte(0);          // input mode: -6/-7 soft keys as they come
        o.writeBoolean(true);    // sound
        o.writeBoolean(true);    // vibration
        o.writeBoolean(false);   // skipped
        o.writeBoolean(false);   // medium font
        o.writeUTF("RPG");
        o.writeUTF("1.0");
        o.writeInt(50);          // select image x, y, row spacing
        o.writeInt(80);
        o.writeInt(20);
        o.writeBoolean(false);   // offsets from the screen, not from the background
        o.writeInt(0x000000);    // bgColor, then textColor and colorB..colorH
        int[] colors = {0xFFFFFF, 0x000000, 0xFFFF00, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF};
        for (int i = 0; i < colors.length; i++)
        {
            o.writeInt(colors[i]);
        }
        o.close();
        png("images/system/title_background.png", 176, 200, 0x203060);
        png("images/system/title_select.png", 76, 100, 0x405080);
        png("images/system/title_text.png", 5 * 64, 16, 0xC0C0C0);   // 5 frames of 64x16
        png("images/system/title_cursor.png", 8, 8, 0xFFFF00);
        png("images/system/title_pushanykey.png", 100, 14, 0xFFFFFF);
        png("images/system/title_gold.png", 5 * 6, 6, 0xFFCC00);     // 5 frames of 6x6
        png("images/system/speak_frame.png", 48, 48, 0x808080);      // 3x3 tiles of 16x16
        png("images/system/info_cursor.png", 8, 8, 0xFFFF00);
        // a silent MIDI file: header, then one track holding only its end
        o = out("sound/system_title.mid");
        o.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0});
        o.close();
    }

    // ---- maps, events, tilesets, sheets ----
    static final ByteArrayOutputStream events1Bytes = new ByteArrayOutputStream(), events2Bytes = new ByteArrayOutputStream();
    /** Event tags of map 1 and map 2 (see writeWorld). */
    static final DataOutputStream events1 = new DataOutputStream(events1Bytes), events2 = new DataOutputStream(events2Bytes);

    static void writeWorld() throws IOException
    {
        // Other sections add events to map 1 / map 2 by writing to events1 / events2 before this runs (main calls it
        // last): event(o, typeId, col, row), then per page page(o, ...), commands (message, setSwitch, transfer, or
        // command(o, t) + the record + add(o)), endPage(o); finally endEvent(o). typeIds 1-9 are taken here, use
        // 10-63. Free tiles: map 1 rows 3-4 x 7-10, row 7 x 2-8; map 2 row 5 x 2-6, row 2 x 6-8. New game: map 1 (3, 3).
        png("images/tiles_ground.png", 48, 24, 0x3C8C3C);   // 2 tiles: plain, animated water frame
        png("images/tiles_wall.png", 24, 24, 0x707070);
        png("images/tiles_top.png", 24, 24, 0x1E5A1E);
        png("images/hero.png", 72, 128, 0xE04040);          // 3x4 frames of 24x32
        png("images/npc.png", 72, 128, 0x4040E0);
        png("images/system/label_frame.png", 24, 16, 0x604020); // name plate: left cap, middle, right cap
        png("images/system/arrow.png", 8, 8, 0xFFFFFF);
        DataOutputStream o = out("sound/field.mid");
        o.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0});
        o.close();

        o = events1;
        event(o, 1, 5, 2);                                   // villager: action key while facing him
        page(o, 2, -1, "npc.png", 3, false);
        message(o, "Hello, traveller.", "Villager");
        endPage(o);
        page(o, 2, 1, "npc.png", 9, false);                  // shown once switch 1 is on
        message(o, "You found the plate!", "Villager");
        endPage(o);
        endEvent(o);
        event(o, 2, 7, 6);                                   // plate: touch, turns switch 1 on
        page(o, 1, -1, "", 0, true);
        message(o, "A plate clicks.", "");
        setSwitch(o, 1, true);
        endPage(o);
        endEvent(o);
        once(o, "Welcome!", 2);                              // runs once on load
        event(o, 4, 1, 8);                                   // door: touch, to map 2 with its title typed out
        page(o, 1, -1, "", 0, true);
        transfer(o, 2, 5, 5, 1, true);
        endPage(o);
        endEvent(o);
        map(1, "Meadow", new String[] {
            "############",
            "#..........#",
            "#..........#",
            "#..........#",
            "#...^......#",
            "#..........E",
            "#..........#",
            "#........~~#",
            "#..........#",
            "############"}, 11, 5, 2, 10, 5, events1Bytes);

        o = events2;
        event(o, 1, 5, 2);
        page(o, 2, -1, "npc.png", 3, false);
        message(o, "The second field.", "Guard");
        endPage(o);
        page(o, 2, 3, "npc.png", 6, false);
        message(o, "Thanks for stepping on it.", "Guard");
        endPage(o);
        endEvent(o);
        event(o, 2, 7, 5);
        page(o, 1, -1, "", 0, true);
        message(o, "Another plate.", "");
        setSwitch(o, 3, true);
        endPage(o);
        endEvent(o);
        once(o, "Map two.", 4);
        map(2, "Field", new String[] {
            "##########",
            "#........#",
            "#........#",
            "#........#",
            "E........#",
            "#........#",
            "#........#",
            "##########"}, 0, 4, 1, 1, 4, events2Bytes);
    }

    /** Map id from a plan ('#' wall, '~' animated water, '^' top tile over the sprites, 'E' the exit), then its events. */
    static void map(int id, String title, String[] plan, int exitCol, int exitRow, int exitTo, int spawnX, int spawnY,
            ByteArrayOutputStream events) throws IOException
    {
        DataOutputStream o = out("file/map/" + id);
        o.writeUTF(title);
        o.writeInt(3);
        o.writeUTF("tiles_ground.png");
        o.writeUTF("tiles_wall.png");
        o.writeUTF("tiles_top.png");
        short[] water = {1, 2, 0, 0, 0};                     // animated tile -1 of the back layer: 1, 2, 1, ...
        o.writeShort(1);
        for (int i = 0; i < water.length; i++)
        {
            o.writeShort(water[i]);
        }
        o.writeShort(0);
        o.writeShort(0);
        o.writeByte(2);                                      // draw list of the player and the events
        o.writeInt(plan[0].length());
        o.writeInt(plan.length);
        o.writeInt(0);
        o.writeInt(1);
        o.writeInt(exitCol);
        o.writeInt(exitRow);
        o.writeInt(exitTo);
        o.writeInt(spawnX);
        o.writeInt(spawnY);
        o.writeUTF("field.mid");
        for (int layer = -1; layer < 3; layer++)
        {
            for (int r = 0; r < plan.length; r++)
            {
                for (int c = 0; c < plan[r].length(); c++)
                {
                    char t = plan[r].charAt(c);
                    if (layer < 0)
                    {
                        o.writeByte(t == '#' || t == '~' ? 1 : 0);
                    }
                    else
                    {
                        o.writeShort(layer == 0 ? (t == '~' ? -1 : 1) : layer == 1 ? (t == '#' ? 1 : 0) : (t == '^' ? 1 : 0));
                    }
                }
            }
        }
        o.write(events.toByteArray());
        o.close();
    }

    /** Event 3 at (1, 1): on load it shows text and turns switchId on; the empty page under that switch ends it. */
    static void once(DataOutputStream o, String text, int switchId) throws IOException
    {
        event(o, 3, 1, 1);
        page(o, 0, -1, "", 0, true);
        message(o, text, "");
        setSwitch(o, switchId, true);
        endPage(o);
        page(o, -1, switchId, "", 0, true);
        endPage(o);
        endEvent(o);
    }

    static void event(DataOutputStream o, int typeId, int col, int row) throws IOException
    {
        o.writeByte(-1);
        o.writeInt(typeId);
        o.writeByte(col);
        o.writeByte(row);
    }

    /** A page without route: trigger (0 load, 1 touch, 2 action key facing, 3 parallel, 4 action key on it), one switch. */
    static void page(DataOutputStream o, int trigger, int switchId, String sheet, int frame, boolean clearTile) throws IOException
    {
        page(o, trigger, switchId, -1, -1, 0, -1, -1, sheet, frame, clearTile);
    }

    /** All conditions: switches, variable >= value, event bit 0-3, flag (-1 = none). */
    static void page(DataOutputStream o, int trigger, int switchId, int switchId2, int variableId, int value, int bit, int flagId,
            String sheet, int frame, boolean clearTile) throws IOException
    {
        page(o, 0, 0, trigger, switchId, switchId2, variableId, value, bit, flagId, sheet, frame, clearTile);
    }

    /** A page header: route 1 walks the route written since the last -4, one move every speed frames. */
    static void page(DataOutputStream o, int route, int speed, int trigger, int switchId, int switchId2, int variableId, int value,
            int bit, int flagId, String sheet, int frame, boolean clearTile) throws IOException
    {
        o.writeByte(-3);
        o.writeByte(route);
        o.writeBoolean(true);
        o.writeByte(trigger);
        o.writeShort(switchId);
        o.writeShort(switchId2);
        o.writeShort(variableId);
        o.writeShort(value);
        o.writeByte(bit);
        o.writeShort(flagId);
        o.writeByte(4);                                      // animation, moveSpeed, speed, flagOne, flagTwo
        o.writeByte(4);
        o.writeByte(speed);
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeUTF(sheet);
        o.writeByte(frame);
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeBoolean(clearTile);
        o.writeBoolean(false);
        o.writeByte(0);                                      // keep the draw list
        o.writeBoolean(false);
    }

    /** Starts command t; its record follows, then add(o). */
    static void command(DataOutputStream o, int t) throws IOException
    {
        o.writeByte(-6);
        o.writeByte(t);
    }

    static void add(DataOutputStream o) throws IOException
    {
        o.writeByte(-7);
    }

    static void endPage(DataOutputStream o) throws IOException
    {
        o.writeByte(-5);
    }

    static void endEvent(DataOutputStream o) throws IOException
    {
        o.writeByte(-2);
    }

    /** Text in a bottom panel, 30 ms a character, no portrait; a name plate unless label is "". */
    static void message(DataOutputStream o, String text, String label) throws IOException
    {
        box(o, text, new int[0], 30, false, 2, 0, 0, false, false, 0, null, false, label.equals("") ? null : label, 0, 0);
    }

    static void setSwitch(DataOutputStream o, int id, boolean on) throws IOException
    {
        command(o, 6);
        o.writeInt(id);
        o.writeInt(-1);
        o.writeBoolean(on);
        add(o);
    }

    /** Map change to tile (x, y), facing 0 down/1 up/2 right/3 left/-1 kept, with music and fade; titled: title typed out. */
    static void transfer(DataOutputStream o, int mapId, int x, int y, int facing, boolean titled) throws IOException
    {
        command(o, 0);
        o.writeInt(mapId);
        o.writeByte(x);
        o.writeByte(y);
        o.writeByte(facing);
        o.writeBoolean(true);
        o.writeBoolean(true);
        o.writeBoolean(titled);
        add(o);
    }

    // ---- message boxes, portraits ----
    static void writeMessages() throws IOException
    {
        // map 1, row 7: three people to talk to from row 6 (facing down)
        png("images/face.png", 40, 56, 0xD09060);            // portrait (mode 0) and its overlay
        png("images/face_mark.png", 12, 8, 0x802020);
        png("images/sage.png", 3 * 40, 56, 0x60A0D0);        // 3 cells of 40x56
        png("images/sage_tall.png", 3 * 40, 96, 0x60A0D0);   // 3 cells of 40x96, taller than the panel
        for (String dir : new String[] {"file/newsprite/sage", "file2/newsprite/sage", "file/newsprite/sage_tall"})
        {
            DataOutputStream o = out(dir);                   // image, cell w, h, frames (ms, effect, shake, colour)
            boolean tall = dir.endsWith("tall");
            o.writeUTF(tall ? "sage_tall.png" : "sage.png");
            o.writeShort(40);
            o.writeShort(tall ? 96 : 56);
            o.writeShort(3);
            for (int i = 0; i < 3; i++)
            {
                o.writeShort(200);
                o.writeShort(0);
                o.writeByte(0);
                o.writeByte(0);
            }
            o.close();
        }
        DataOutputStream o = events1;
        event(o, 33, 2, 7);                                  // plain text: pages, colours, a variable, panel places
        page(o, 2, -1, "npc.png", 3, false);
        variable(o, 30, 0, 0, 42, 0);
        String text = "Listen well, traveller.\nYou carry #30# coins of courage. Red means danger and blue means calm. "
            + "These words run over more than one page: press a key when the arrow blinks.";
        box(o, text, new int[] {0xFFFFFF, 0, text.length(), 0xFFFF00, text.indexOf('#'), text.indexOf('#') + 4,
            0xFF4040, text.indexOf("Red"), text.indexOf("Red") + 3, 0x60A0FF, text.indexOf("blue"), text.indexOf("blue") + 4},
            40, true, 0, 0, 0, false, false, 0, null, false, null, 0, 0);
        box(o, "The middle of the screen.", null, 40, false, 1, 0, 0, false, false, 0, null, false, null, 0, 0);
        flag(o, 42, true);
        box(o, "No waiting here.", null, 40, false, 2, 0, 0, false, false, 0, null, false, null, 0, 0);
        flag(o, 42, false);
        box(o, "Farewell.", null, 40, false, 2, 0, 0, false, false, 0, null, false, "Sage", 0, 2);
        setSwitch(o, 33, true);                              // told once: the #n# message moves its colour ranges
        endPage(o);
        page(o, 2, 33, "npc.png", 3, false);
        box(o, "I have told you all I know.", null, 40, false, 2, 0, 0, false, false, 0, null, false, "Sage", 0, 2);
        endPage(o);
        endEvent(o);
        event(o, 34, 4, 7);                                  // a portrait image with an overlay and a name plate
        page(o, 2, -1, "npc.png", 3, false);
        box(o, "I am Mira. My face sits at the left of the panel.", null, 40, false, 2, 1, 0, false, false, 0,
            "face.png", true, "Mira", 0, 0);
        box(o, "Now it stands above the panel, mirrored.", null, 40, false, 2, 2, 2, false, true, 0,
            "face.png", true, "Mira", 0, 1);
        endPage(o);
        endEvent(o);
        event(o, 35, 6, 7);                                  // an animated portrait (newsprite) with the outlined name
        page(o, 2, -1, "npc.png", 3, false);
        box(o, "I move, mirrored, and my name is on the last line.", null, 40, false, 2, 1, 0, false, true, 1,
            "sage", true, "Sage", 1, 2);
        box(o, "On the panel at the right, played once.", null, 40, false, 2, 3, 2, false, false, 2,
            "sage", false, "Sage", 1, 1);
        box(o, "Under the panel, the text across it.", null, 40, false, 1, 4, 0, true, false, 1,
            "sage_tall", true, "Sage", 1, 2);
        endPage(o);
        endEvent(o);
    }

    /**
     * Command 1: text, colour ranges (colour, start, end triples), ms a character, #n# shown as variable n, panel 0 top/1
     * middle/2 bottom, box type 0-4 with its align and full-width flag; portrait mode 0 (image with overlay
     * face_mark.png at (6, 10) when extra) or 1/2 (newsprite, looping when extra); label (or null) in mode 0 (plate
     * align labelArg) or 1 (on line labelArg).
     */
    static void box(DataOutputStream o, String text, int[] ranges, int ms, boolean hashes, int panel, int boxType,
            int boxParam, boolean boxFlag, boolean mirrored, int mode, String portrait, boolean extra, String label,
            int labelMode, int labelArg) throws IOException
    {
        command(o, 1);
        ranges = ranges != null ? ranges : new int[] {0xFFFFFF, 0, text.length()};
        o.writeByte(ranges.length / 3);
        for (int r : ranges)
        {
            o.writeInt(r);
        }
        o.writeUTF(text);
        o.writeInt(ms);
        o.writeBoolean(hashes);
        o.writeBoolean(true);
        o.writeInt(panel);
        o.writeInt(boxType);
        if (boxType >= 2)
        {
            o.writeInt(boxParam);
        }
        if (boxType >= 3)
        {
            o.writeBoolean(boxFlag);
        }
        if (boxType != 0)
        {
            o.writeBoolean(mirrored);
            o.writeInt(mode);
            o.writeUTF(portrait);
            o.writeBoolean(extra);
            if (mode == 0 && extra)
            {
                o.writeUTF("face_mark.png");
                o.writeInt(6);
                o.writeInt(10);
            }
        }
        o.writeBoolean(label != null);
        if (label != null)
        {
            o.writeUTF(label);
            o.writeInt(0xFFFF00);
            o.writeInt(0x000000);
            o.writeInt(labelMode);
            o.writeInt(labelArg);
        }
        add(o);
    }

    /** A door on map 1 (typeId = the map it leads to) that the player walks into: map mapId, tile (1, 8). */
    static void door(int mapId, int col, int row) throws IOException
    {
        event(events1, mapId, col, row);
        page(events1, 1, -1, "door.png", 0, true);
        transfer(events1, mapId, 1, 8, 2, true);
        endPage(events1);
        endEvent(events1);
    }

    // ---- script events: state, flow, routes, conditions, party, common events, ending ----
    static void writeScripts() throws IOException
    {
        // map 1: a door (typeId 40) to the hall, map 40, whose events try the script commands
        door(40, 10, 3);
        png("images/door.png", 72, 128, 0x8B5A2B);
        png("images/statue.png", 72, 128, 0xA0A0A0);
        png("images/doorway.png", 72, 128, 0x302010);
        DataOutputStream o = hall;
        event(o, 10, 2, 2);                                  // counts the visits in variable 10
        page(o, 2, -1, "statue.png", 3, false);
        variable(o, 10, 1, 0, 1, 0);
        say(o, "Visits: #10#", true);
        add(o);
        endPage(o);
        page(o, 2, -1, -1, 10, 3, -1, -1, "statue.png", 3, false);
        variable(o, 10, 1, 0, 1, 0);
        variable(o, 11, 0, 2, 1, 6);                        // a die: 1..6
        say(o, "Visit #10#, you roll #11#", true);
        add(o);
        endPage(o);
        endEvent(o);
        event(o, 11, 4, 2);                                  // door: its passage bit 0 opens it
        page(o, 2, -1, "door.png", 3, false);
        message(o, "Locked. You turn the key.", "");
        passage(o, 0, true);
        plain(o, 10);
        endPage(o);
        page(o, 1, -1, -1, -1, 0, 0, -1, "doorway.png", 3, true);
        message(o, "Through the door. It swings shut.", "");
        passage(o, 0, false);
        plain(o, 10);
        endPage(o);
        endEvent(o);
        event(o, 12, 2, 6);                                  // walks its own route
        o.writeByte(-4);
        step(o, 3, 0, 0, 0);
        step(o, 3, 0, 0, 0);
        step(o, 10, 0, 0, 500);
        step(o, 2, 0, 0, 0);
        step(o, 2, 0, 0, 0);
        routePage(o, 2, "npc.png", 3, 8);
        message(o, "I walk my rounds.", "Walker");
        endPage(o);
        endEvent(o);
        event(o, 13, 6, 2);                                  // moves itself, then the player (command 9)
        page(o, 2, -1, "npc.png", 3, false);
        message(o, "Watch me, then step aside.", "Guide");
        o.writeByte(-4);
        step(o, 0, 0, 0, 0);
        step(o, 1, 0, 0, 0);
        step(o, 12, 0, 0, 0);
        runRoute(o, 13);
        o.writeByte(-4);
        step(o, 2, 0, 0, 0);
        step(o, 11, 0, 0, 0);
        runRoute(o, -1);
        endPage(o);
        endEvent(o);
        event(o, 14, 8, 2);                                  // branches (command 38) on money, item, party, state
        page(o, 2, -1, "statue.png", 3, false);
        branch(o, 0, new int[][] {{5, 50}}, "You have 50 gold or more.", "You have less than 50 gold.");
        branch(o, 1, new int[][] {{0, 1, 1}}, "You carry a herb.", "You carry no herb.");
        branch(o, 2, new int[][] {{2, 1, 1}, {1, 1, 2}}, "The hero is with you.", "The hero has not joined.");
        branch(o, 3, new int[][] {{7, 20}, {8, 10, 1, 100}, {9, 5}}, "Switch 20, flag 5, a visit.", "Not all of them.");
        endPage(o);
        endEvent(o);
        event(o, 15, 10, 2);                                 // party: members 1 and 2 join, later 2 leaves
        page(o, 2, -1, "npc.png", 3, false);
        message(o, "We join you!", "Pair");
        party(o, true, 1);
        party(o, true, 2);
        setSwitch(o, 21, true);
        endPage(o);
        page(o, 2, 21, "npc.png", 6, false);
        message(o, "Rest, then I must go.", "Pair");
        plain(o, 34);
        party(o, false, 2);
        setSwitch(o, 21, false);
        endPage(o);
        endEvent(o);
        event(o, 16, 12, 2);                                 // a choice (command 20): value into variable 12
        page(o, 2, -1, "statue.png", 3, false);
        message(o, "Pick a colour.", "");
        String[] colours = {"Red", "Green", "Blue"};
        for (int i = 0; i < colours.length; i++)
        {
            o.writeByte(-18 - i);
            o.writeInt(0);
            say(o, colours[i] + " it is: #12#", true);
            o.writeByte(-24 - i);
            o.writeInt(0);
        }
        o.writeByte(20);
        o.writeInt(0);
        o.writeInt(12);
        o.writeInt(colours.length);
        for (int i = 0; i < colours.length; i++)
        {
            o.writeUTF(colours[i]);
            o.writeInt(i + 1);
        }
        o.writeInt(2);                                       // a soft key picks Blue
        add(o);
        endPage(o);
        endEvent(o);
        event(o, 17, 2, 4);                                  // common event 1 (command 46)
        page(o, 2, -1, "statue.png", 3, false);
        ints(o, 46, 1);
        endPage(o);
        endEvent(o);
        o = out("text/ce1");
        o.writeByte(0);
        o.writeShort(-1);
        say(o, "A common event heals you.", false);
        add(o);
        plain(o, 34);
        variable(o, 13, 1, 0, 1, 0);
        o.close();
        o = hall;
        event(o, 18, 4, 4);                                  // credits, then the ending with the save dialog
        page(o, 2, -1, "statue.png", 3, false);
        message(o, "The credits roll.", "");
        command(o, 36);
        o.writeInt(0);
        o.writeBoolean(true);
        add(o);
        setSwitch(o, 22, true);
        endPage(o);
        page(o, 2, 22, "statue.png", 6, false);
        message(o, "This is the end.", "");
        command(o, 36);
        o.writeInt(0);
        o.writeBoolean(false);
        add(o);
        endPage(o);
        endEvent(o);
        event(o, 19, 6, 4);                                  // switch 20, flag 5, options, quick text, store
        page(o, 2, -1, "statue.png", 3, false);
        command(o, 6);
        o.writeInt(20);
        o.writeInt(5);
        o.writeBoolean(true);
        add(o);
        flag(o, 40, true);
        flag(o, 42, true);
        message(o, "Quick text, no key needed.", "");
        flag(o, 42, false);
        ints(o, 45, 300);
        plain(o, 50);
        command(o, 16);                                      // store: setFlag(1, 5), putValue(2, variable 10)
        o.writeInt(1);
        o.writeBoolean(true);
        o.writeInt(0);
        o.writeInt(5);
        add(o);
        command(o, 16);
        o.writeInt(2);
        o.writeBoolean(false);
        o.writeInt(1);
        o.writeInt(10);
        add(o);
        command(o, 17);                                      // store: enable slot 1, disable slot 2
        o.writeBoolean(true);
        o.writeInt(0);
        o.writeInt(1);
        add(o);
        command(o, 17);
        o.writeBoolean(false);
        o.writeInt(0);
        o.writeInt(2);
        add(o);
        message(o, "Switch 20 and flag 5 are on.", "");
        endPage(o);
        endEvent(o);
        event(o, 20, 8, 4);                                  // the quit prompt (command 41)
        page(o, 2, -1, "statue.png", 9, false);
        message(o, "Press a key to quit.", "");
        plain(o, 41);
        endPage(o);
        endEvent(o);
    }

    /** Event tags of map 40, the hall (written by writeEffects). */
    static final ByteArrayOutputStream hallBytes = new ByteArrayOutputStream();
    static final DataOutputStream hall = new DataOutputStream(hallBytes);

    /** Message record (command 1) in a bottom panel; hashes: #n# shows variable n. Then add(o) or a list tag. */
    static void say(DataOutputStream o, String text, boolean hashes) throws IOException
    {
        command(o, 1);
        o.writeByte(0);
        o.writeUTF(text);
        o.writeInt(30);
        o.writeBoolean(hashes);
        o.writeBoolean(true);
        o.writeInt(2);
        o.writeInt(0);
        o.writeBoolean(false);
    }

    /** Command t without a record. */
    static void plain(DataOutputStream o, int t) throws IOException
    {
        command(o, t);
        add(o);
    }

    /** Command t whose record is ints. */
    static void ints(DataOutputStream o, int t, int... values) throws IOException
    {
        command(o, t);
        for (int v : values)
        {
            o.writeInt(v);
        }
        add(o);
    }

    /** Command t whose record is one boolean (21, 40, 42). */
    static void flag(DataOutputStream o, int t, boolean on) throws IOException
    {
        command(o, t);
        o.writeBoolean(on);
        add(o);
    }

    /** Command 7: variable op (0 set, 1 add, 2 sub, 3 mul, 4 div, 5 mod) source (0 value, 1 variable, 2 random value..max). */
    static void variable(DataOutputStream o, int id, int op, int source, int value, int max) throws IOException
    {
        ints(o, 7, id, -1, op, source, value, max);
    }

    /** Command 8: passage bit 0-3 of the running event set or cleared. */
    static void passage(DataOutputStream o, int bit, boolean on) throws IOException
    {
        command(o, 8);
        o.writeInt(bit);
        o.writeBoolean(on);
        add(o);
    }

    /** Command 35: member id joins or leaves. */
    static void party(DataOutputStream o, boolean join, int id) throws IOException
    {
        command(o, 35);
        o.writeBoolean(join);
        o.writeInt(id);
        add(o);
    }

    /** A route step (tag -8): code 0-3 up/down/left/right, 4 random, 5/6 to/from the player, 9 to (x, y), 10 wait ms, 11-14 face, 15 speed, 16 frequency. */
    static void step(DataOutputStream o, int code, int arg1, int arg2, int delay) throws IOException
    {
        o.writeByte(-8);
        o.writeInt(code);
        o.writeInt(arg1);
        o.writeInt(arg2);
        o.writeInt(delay);
    }

    /** Command 9: the route written since the last -4 moves event id (-1 the player). */
    static void runRoute(DataOutputStream o, int id) throws IOException
    {
        o.writeByte(9);
        o.writeInt(id);
        o.writeBoolean(false);
        o.writeBoolean(false);
        add(o);
    }

    /** A page that walks the route written since the last -4, one move every speed frames. */
    static void routePage(DataOutputStream o, int trigger, String sheet, int frame, int speed) throws IOException
    {
        page(o, 1, speed, trigger, -1, -1, -1, 0, -1, -1, sheet, frame, false);
    }

    /** Command 38 on conditions {type, args...}, with a message in its success and its fail list (index i). */
    static void branch(DataOutputStream o, int i, int[][] conditions, String yes, String no) throws IOException
    {
        o.writeByte(-10);
        o.writeInt(i);
        o.writeByte(-11);
        o.writeInt(i);
        say(o, yes, false);
        o.writeByte(-13);
        o.writeInt(i);
        say(o, no, false);
        o.writeByte(-14);
        o.writeInt(i);
        o.writeByte(38);
        o.writeByte(conditions.length);
        for (int[] c : conditions)
        {
            o.writeByte(c[0]);
            if (c[0] == 7 || c[0] == 9)
            {
                o.writeInt(c.length);
            }
            for (int j = 1; j < c.length; j++)
            {
                o.writeInt(c[j]);
            }
        }
        o.writeInt(i);
        add(o);
    }

    // ---- music, sound, pictures, screen effects, weather, sprite animations ----
    static void writeEffects() throws IOException
    {
        // title intro (23 kind 1), opening scroll (23 kind 0), weather frames (25)
        png("images/system/cloud.png", 176, 40, 0xE0E8F0);
        png("images/system/frame.png", 176, 16, 0x604020);
        png("images/system/logo.png", 170, 40, 0xC04040);
        png("images/system/openimage.png", 352, 200, 0x305080);
        png("images/system/opentext.png", 100, 20, 0xF0F0A0);
        png("images/system/openframe.png", 176, 24, 0x202020);
        png("images/snow.png", 48, 16, 0xFFFFFF);
        png("images/rain.png", 48, 16, 0x8090FF);
        png("images/picture.png", 64, 40, 0xFFD700);
        png("images/slide.png", 120, 200, 0x6A5ACD);
        png("images/sparkle.png", 96, 24, 0xFFFF80);        // 4 frames of 24x24
        png("images/hero2.png", 72, 128, 0x40C040);
        DataOutputStream o = out("file/anim/40");           // sparkle: image, frames, ms each, cells left, up
        o.writeUTF("sparkle.png");
        o.writeInt(4);
        for (int i = 0; i < 4; i++)
        {
            o.writeInt(120);
        }
        o.writeInt(0);
        o.writeInt(1);
        o.close();
        o = out("sound/hall.mid");
        o.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0});
        o.close();
        o = out("sound/chime.wav");                          // 0.1 s of silence, 8 kHz 8-bit mono
        o.write(new byte[] {'R', 'I', 'F', 'F', 36 + 32, 3, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0,
            1, 0, 1, 0, 0x40, 0x1F, 0, 0, 0x40, 0x1F, 0, 0, 1, 0, 8, 0, 'd', 'a', 't', 'a', 32, 3, 0, 0});
        for (int i = 0; i < 800; i++)
        {
            o.writeByte(128);
        }
        o.close();
        o = hall;
        event(o, 21, 10, 4);                                 // music and sound
        page(o, 2, -1, "npc.png", 3, false);
        command(o, 4);
        o.writeUTF("hall.mid");
        add(o);
        command(o, 12);
        o.writeInt(1);
        o.writeUTF("chime.wav");
        add(o);
        message(o, "A new tune and a chime.", "Bard");
        ints(o, 13, 1);
        command(o, 5);
        o.writeBoolean(false);
        o.writeInt(0);
        add(o);
        command(o, 4);
        o.writeUTF("field.mid");
        add(o);
        endPage(o);
        endEvent(o);
        event(o, 22, 12, 4);                                 // a picture, turned, then removed
        page(o, 2, -1, "statue.png", 3, false);
        command(o, 18);
        o.writeUTF("picture.png");
        o.writeInt(56);
        o.writeInt(40);
        add(o);
        message(o, "A picture.", "");
        command(o, 31);
        o.writeUTF("picture.png");
        o.writeInt(5);                                       // Sprite.TRANS_ROT90
        add(o);
        message(o, "Turned.", "");
        plain(o, 30);
        plain(o, 29);
        plain(o, 33);
        endPage(o);
        endEvent(o);
        event(o, 23, 8, 6);                                  // shakes (24 sideways, 49 up and down) and vibration
        page(o, 2, -1, "statue.png", 3, false);
        ints(o, 24, 4, 50, 600);
        o.writeByte(49);
        o.writeInt(3);
        o.writeInt(50);
        o.writeInt(500);
        add(o);
        ints(o, 22, 300);
        message(o, "The ground shook.", "");
        endPage(o);
        endEvent(o);
        event(o, 24, 10, 6);                                 // weather: snow, rain, fog with rain, clear, by variable 14
        int[][] weather = {{30, 2, 1}, {20, 6, 2}, {20, 6, 3}, {0, 0, 0}};
        String[] sky = {"Snow.", "Rain.", "Fog and rain.", "Clear."};
        for (int i = 0; i < weather.length; i++)
        {
            page(o, 2, -1, -1, i == 0 ? -1 : 14, i, -1, -1, "statue.png", 3, false);
            ints(o, 25, weather[i]);
            variable(o, 14, 0, 0, (i + 1) % weather.length, 0);
            message(o, sky[i], "");
            endPage(o);
        }
        endEvent(o);
        event(o, 25, 12, 6);                                 // fades: red tint, cleared, in from black, flash, effect 5
        page(o, 2, -1, "statue.png", 3, false);
        ints(o, 26, 128, 255, 0, 0, 4);
        message(o, "All is red.", "");
        plain(o, 32);
        ints(o, 27, 0, 0, 0, 0, 5);
        o.writeByte(11);
        o.writeInt(3);
        o.writeInt(3);
        add(o);
        ints(o, 43, 0, 0);
        message(o, "Colours come and go.", "");
        endPage(o);
        endEvent(o);
        event(o, 26, 4, 8);                                  // a slide, down then up
        page(o, 2, -1, "statue.png", 3, false);
        command(o, 28);
        o.writeUTF("slide.png");
        for (int v : new int[] {0, 120, 80, 28, 40, 5})
        {
            o.writeInt(v);
        }
        add(o);
        command(o, 28);
        o.writeUTF("slide.png");
        for (int v : new int[] {1, 120, 80, 28, 40, 5})
        {
            o.writeInt(v);
        }
        add(o);
        message(o, "A long view.", "");
        endPage(o);
        endEvent(o);
        event(o, 27, 6, 8);                                  // a sprite animation over it, then it turns (19)
        page(o, 2, -1, "npc.png", 3, false);
        command(o, 14);
        o.writeInt(40);
        o.writeInt(27);
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeInt(0);
        add(o);
        ints(o, 19, 6);
        message(o, "Sparkles!", "Dancer");
        endPage(o);
        endEvent(o);
        event(o, 28, 8, 8);                                  // the hero's sheet (15) and frame (48)
        page(o, 2, -1, "statue.png", 3, false);
        command(o, 15);
        o.writeInt(-1);
        o.writeUTF("hero2.png");
        o.writeInt(1);
        add(o);
        message(o, "You look different.", "");
        o.writeByte(48);
        o.writeInt(-1);
        o.writeInt(7);
        add(o);
        message(o, "And turn about.", "");
        command(o, 15);
        o.writeInt(-1);
        o.writeUTF("hero.png");
        o.writeInt(1);
        add(o);
        endPage(o);
        endEvent(o);
        event(o, 29, 10, 8);                                 // a web page (47)
        page(o, 2, -1, "statue.png", 3, false);
        message(o, "To the web page.", "");
        command(o, 47);
        o.writeUTF("http://games.example/");
        add(o);
        message(o, "Back from the web.", "");
        endPage(o);
        endEvent(o);
        event(o, 30, 12, 8);                                 // the opening scroll and the title intro (23)
        page(o, 2, -1, "statue.png", 3, false);
        ints(o, 23, 0);
        ints(o, 23, 1);
        message(o, "The show is over.", "");
        endPage(o);
        endEvent(o);
        map(40, "Hall", new String[] {
            "##############",
            "#............#",
            "#............#",
            "#............#",
            "#............#",
            "#............#",
            "#............#",
            "#............#",
            "E............#",
            "##############"}, 0, 8, 1, 1, 8, hallBytes);
    }

    // ---- battles, characters, items, skills, levels, battle animations ----
    static void writeBattles() throws IOException
    {
        // status types 1..12 (CharacterData/StatusEffect): name, cure chance % per hit, disables
        String[] statusNames = {"睡眠", "攻", "体", "-", "-", "力", "防", "准", "闪", "暴", "法", "抗"};
        DataOutputStream o = out("file/status");
        o.writeShort(statusNames.length);
        for (int i = 0; i < statusNames.length; i++)
        {
            o.writeUTF(statusNames[i]);
            o.writeInt(i == 0 ? 50 : 10);
            o.writeBoolean(i == 0);
        }
        o.close();
        // skills: name, mpCost, targetType, power, variance, status type/chance/value/duration, animation
        Object[][] skills = {
            {"攻击", 0, 1, 0, 0, 0, 0, 0, 0, 1},     // 0: the plain attack
            {"火球", 5, 1, 20, 10, 0, 0, 0, 0, 1},
            {"治疗", 4, 1, -30, 0, 0, 0, 0, 0, 0},
            {"催眠", 3, 2, 1, 0, 1, 100, 100, 2, 1}};  // sleep on all enemies for 2 rounds
        for (int i = 0; i < skills.length; i++)
        {
            o = out("file/skill/" + i);
            o.writeUTF((String) skills[i][0]);
            for (int j = 1; j < skills[i].length; j++)
            {
                o.writeInt((Integer) skills[i][j]);
            }
            o.close();
        }
        // items 1..4: text, image, targetType, power, ratio, mpChange, status x4, animation, price
        Object[][] items = {
            {"药草", "", 1, 30, 0, 0, 0, 0, 0, 0, 0, 10},
            {"魔水", "", 1, 0, 0, 10, 0, 0, 0, 0, 0, 20},
            {"炸弹", "", 2, -25, 1, 0, 0, 0, 0, 0, 1, 30},
            {"凤羽", "", 3, 20, 0, 0, 0, 0, 0, 0, 0, 50}};
        for (int i = 0; i < items.length; i++)
        {
            o = out("file/item/" + (i + 1));
            o.writeUTF((String) items[i][0]);
            o.writeUTF((String) items[i][1]);
            for (int j = 2; j < items[i].length; j++)
            {
                o.writeInt((Integer) items[i][j]);
            }
            o.close();
        }
        // equipment 1 (a sword): attack, status x4
        o = out("file/equip/1");
        for (int v : new int[] {5, 0, 0, 0, 0})
        {
            o.writeInt(v);
        }
        o.close();
        // growth table of job 1, levels 1..10: exp to next, maxHp, maxMp, str, vit, int, agi, luck, dex, spirit
        o = out("file/level/1");
        o.writeShort(10);
        for (int l = 0; l < 10; l++)
        {
            for (int v : new int[] {10 + 10 * l, 60 + 12 * l, 20 + 4 * l, 5 + 2 * l, 5 + l, 10 + l, 10 + l, 95, 5 + l, 5 + l})
            {
                o.writeInt(v);
            }
        }
        o.close();
        // characters: id, name, level, maxLevel, exp, nextExp, maxHp, maxMp, attack, defense, magic, spirit,
        // agility, strength, vitality, intelligence, luck (hit %), dexterity (evasion %), critical %, sprite,
        // price, joined, weapon, skills; party 1-5 (job 1; joined by command 35), enemies 101-103 (exp = reward)
        Object[][] actors = {
            {1, "勇者", 1, 10, 0, 10, 60, 20, 20, 8, 5, 5, 10, 5, 5, 10, 95, 5, 10, 1, 100, false, 1, new int[] {1, 2}},
            {2, "法师", 1, 10, 0, 10, 45, 30, 12, 5, 10, 8, 9, 3, 4, 12, 95, 5, 5, 1, 120, false, 0, new int[] {1, 2}},
            {3, "战士", 1, 10, 0, 10, 80, 5, 25, 10, 0, 2, 7, 8, 8, 4, 95, 3, 15, 1, 150, false, 1, new int[0]},
            {4, "僧侣", 1, 10, 0, 10, 50, 25, 10, 6, 6, 10, 8, 3, 6, 14, 95, 5, 5, 1, 130, false, 0, new int[] {2}},
            {5, "盗贼", 1, 10, 0, 10, 50, 10, 16, 6, 2, 3, 14, 5, 4, 6, 95, 15, 20, 1, 110, false, 0, new int[0]},
            {101, "史莱姆", 1, 1, 8, 0, 30, 0, 14, 4, 0, 0, 8, 2, 2, 0, 85, 5, 5, 3, 0, false, 0, new int[0]},
            {102, "蝙蝠", 1, 1, 8, 0, 25, 10, 12, 3, 2, 2, 12, 2, 2, 0, 85, 10, 5, 6, 0, false, 0, new int[] {3}},
            {103, "魔王", 1, 1, 99, 0, 999, 0, 120, 50, 0, 0, 20, 40, 30, 100, 99, 0, 10, 5, 0, false, 0, new int[0]}};
        for (int i = 0; i < actors.length; i++)
        {
            Object[] a = actors[i];
            o = out("file/actor/" + a[0]);
            o.writeUTF((String) a[1]);
            o.writeInt(1);                    // job
            for (int j = 2; j <= 20; j++)
            {
                o.writeInt((Integer) a[j]);
            }
            o.writeBoolean((Boolean) a[21]);
            o.writeInt((Integer) a[22]);      // weapon, then armor .. boots
            for (int j = 0; j < 6; j++)
            {
                o.writeInt(0);
            }
            int[] known = (int[]) a[23];
            o.writeShort(known.length);
            for (int j = 0; j < known.length; j++)
            {
                o.writeInt(known[j]);
            }
            boolean learns = (Integer) a[0] == 1;   // the hero learns 催眠 at level 2
            o.writeShort(learns ? 1 : 0);
            if (learns)
            {
                o.writeInt(2);
                o.writeInt(3);
                o.writeInt(0);
            }
            o.close();
        }
        // battles: background, canEscape, gold, enemies, drops (item, chance %); 1 escapable, 2 a boss
        o = out("file/battle/1");
        o.writeUTF("battle/field.png");
        o.writeBoolean(true);
        o.writeInt(50);
        o.writeShort(2);
        o.writeInt(101);
        o.writeInt(102);
        o.writeShort(1);
        o.writeInt(1);
        o.writeInt(100);
        o.close();
        o = out("file/battle/2");
        o.writeUTF("battle/field.png");
        o.writeBoolean(false);
        o.writeInt(0);
        o.writeShort(1);
        o.writeInt(103);
        o.writeShort(0);
        o.close();
        // sprites /file/newsprite/<id>: image, cell w, h, frames (duration, spritemove id, shake, flash colour)
        Object[][] sprites = {
            {"battle/hero.png", 24, 24, new int[][] {{300, 0, 0, 0}, {300, 0, 0, 0}}},
            {"battle/flash.png", 32, 32, new int[][] {{80, 0, 0, 2}, {80, 0, 5, 0}, {80, 0, 0, 0}}},
            {"battle/slime.png", 24, 24, new int[][] {{400, 0, 0, 0}, {400, 0, 0, 0}}},
            {"battle/slash.png", 32, 32, new int[][] {{100, 0, 0, 0}, {100, 1, 0, 0}, {100, 0, 0, 0}, {100, 0, 0, 0}}},
            {"battle/boss.png", 40, 40, new int[][] {{500, 0, 0, 0}, {500, 0, 0, 0}}},
            {"battle/bat.png", 24, 24, new int[][] {{200, 0, 0, 0}, {200, 0, 0, 0}}}};
        int[] colours = {0x3060E0, 0xFFFFFF, 0xE03030, 0xFFE040, 0x8020A0, 0x808080};
        for (int i = 0; i < sprites.length; i++)
        {
            int[][] frames = (int[][]) sprites[i][3];
            int w = (Integer) sprites[i][1];
            int h = (Integer) sprites[i][2];
            o = out("file/newsprite/" + (i + 1));
            o.writeUTF((String) sprites[i][0]);
            o.writeShort(w);
            o.writeShort(h);
            o.writeShort(frames.length);
            for (int j = 0; j < frames.length; j++)
            {
                o.writeShort(frames[j][0]);
                o.writeShort(frames[j][1]);
                o.writeByte(frames[j][2]);
                o.writeByte(frames[j][3]);
            }
            o.close();
            png("images/" + sprites[i][0], w * frames.length, h, colours[i]);
        }
        png("images/battle/field.png", 176, 60, 0x204020);
        // battle animation 1: main sprite 4, layer 1 = sprite 2, entry 0 starts the layer
        o = out("file/animation/1");
        o.writeByte(0);
        o.writeBoolean(false);
        o.writeInt(4);
        o.writeInt(2);
        o.writeInt(0);
        o.writeInt(0);
        o.writeShort(4);
        for (int i = 0; i < 4; i++)
        {
            o.writeBoolean(false);        // main sprite shown
            o.writeBoolean(false);        // targets shown
            o.writeByte(i == 0 ? 1 : 0);  // layer
            o.writeBoolean(false);
            o.writeBoolean(false);
            o.writeBoolean(false);
        }
        o.writeBoolean(false);
        o.close();
        // sprite move 1: the target is knocked back and forth (frame of the target's sprite, ms, -, dx, dy)
        o = out("file/spritemove/1");
        int[][] moves = {{0, 60, -4, 0}, {1, 60, 4, 0}, {0, 60, 0, 0}};
        o.writeShort(moves.length);
        for (int i = 0; i < moves.length; i++)
        {
            o.writeShort(moves[i][0]);
            o.writeShort(moves[i][1]);
            o.writeBoolean(false);
            o.writeShort(moves[i][2]);
            o.writeShort(moves[i][3]);
        }
        o.close();
        // map 1: at (7, 3) battle 1 (the hero joins, all healed) with victory (list A), defeat (B) and escape (C)
        // texts; at (7, 4) the boss, battle 2, without lists: a loss returns to the map
        o = events1;
        event(o, 60, 7, 3);
        page(o, 2, -1, "npc.png", 3, false);
        party(o, true, 1);
        plain(o, 34);
        String[] outcomes = {"Victory!", "Defeated...", "You got away."};
        for (int i = 0; i < 3; i++)
        {
            o.writeByte(-10 - i);
            o.writeInt(0);
            say(o, outcomes[i], false);
            o.writeByte(-13 - i);
            o.writeInt(0);
        }
        o.writeByte(2);
        o.writeInt(1);
        o.writeBoolean(true);
        o.writeInt(0);
        o.writeBoolean(true);
        o.writeBoolean(true);
        o.writeBoolean(true);
        add(o);
        endPage(o);
        endEvent(o);
        event(o, 61, 7, 4);
        page(o, 2, -1, "npc.png", 9, false);
        party(o, true, 1);
        o.writeByte(2);
        o.writeInt(2);
        o.writeBoolean(false);
        add(o);
        endPage(o);
        endEvent(o);
    }

    // ---- shop ----
    static final ByteArrayOutputStream marketBytes = new ByteArrayOutputStream();
    /** Events of map 50, the market (shop, mini-games, payment); writePayment writes the map. */
    static final DataOutputStream market = new DataOutputStream(marketBytes);

    static void writeShop() throws IOException
    {
        // map 1: a door (typeId 50) to the market, map 50
        door(50, 8, 7);
        DataOutputStream o = market;
        event(o, 10, 2, 5);                                  // the shopkeeper
        page(o, 2, -1, "npc.png", 3, false);
        command(o, 16);                                      // herb (item 1) costs 15 here
        o.writeInt(1);
        o.writeBoolean(false);
        o.writeInt(0);
        o.writeInt(15);
        add(o);
        command(o, 17);                                      // slot 2 (the bomb) is not offered
        o.writeBoolean(false);
        o.writeInt(0);
        o.writeInt(2);
        add(o);
        o.writeByte(-9);                                     // the goods: items 1-4, then actor 3
        for (int item = 1; item <= 4; item++)
        {
            o.writeByte(-17);
            o.writeInt(item);
        }
        o.writeByte(-16);
        o.writeInt(3);
        o.writeByte(3);
        for (String s : new String[] {"Shop", "Buy", "Sell", "Leave", "Price ", "Money "})
        {
            o.writeUTF(s);
        }
        o.writeInt(3);                                       // columns, rows
        o.writeInt(2);
        add(o);
        endPage(o);
        endEvent(o);
    }

    // ---- mini-games ----
    static void writeMiniGames() throws IOException
    {
        // banners and the strips LevelScene cuts by frame count (each image one colour, tests look for them)
        png("images/game1_start.png", 64, 16, 0x20A020);
        png("images/game1_sucess.png", 64, 16, 0x2020F0);
        png("images/game1_fail.png", 64, 16, 0xF02020);
        png("images/game1_circle.png", 10 * 40, 40, 0x80C0FF);    // 10 frames
        png("images/game1_buoy_move.png", 6 * 16, 16, 0xFFA000);  // 6 frames
        png("images/game1_buoy_down.png", 5 * 16, 16, 0xA000FF);  // 5 frames
        int[] steps = {0x004000, 0x006000, 0x008000, 0x00A000, 0x00C000};
        for (int i = 0; i < steps.length; i++)
        {
            png("images/game2_step" + (i + 1) + ".png", 3 * 32, 32, steps[i]);   // 3 frames
        }
        png("images/game2_step6.png", 5 * 32, 32, 0xB0B0B0);      // 5 frames
        png("images/game3_bg.png", 150, 60, 0xF0E0C0);
        png("images/game3_house.png", 3 * 20, 50, 0xC08040);      // 3 frames
        png("images/game3_bar.png", 90, 6, 0x404040);
        png("images/game3_house_forward.png", 3 * 16, 20, 0x806020); // 3 frames
        png("images/game3_gift.png", 2 * 12, 12, 0xFF00FF);      // 2 frames
        png("images/game3_point.png", 6, 8, 0x00FFFF);
        png("images/game3_arrow.png", 8, 6, 0xFFFF00);
        png("images/game3_countDown.png", 2 * 16, 16, 0x000080); // 2 frames
        // registry entries 50 (entry scene) and 51 (mid scene): image, frames, ms each, cells left, up
        for (int id = 50; id <= 51; id++)
        {
            png("images/mg_scene" + id + ".png", 4 * 24, 32, id == 50 ? 0x60A060 : 0xA06060);
            DataOutputStream a = out("file/anim/" + id);
            a.writeUTF("mg_scene" + id + ".png");
            a.writeInt(4);
            for (int f = 0; f < 4; f++)
            {
                a.writeInt(100);
            }
            a.writeInt(0);
            a.writeInt(0);
            a.close();
        }
        DataOutputStream o = market;
        String[] names = {"Fishing", "Steps", "Gift"};
        for (int kind = 0; kind < 3; kind++)
        {
            event(o, 11 + kind, 4 + 2 * kind, 5);            // circle/buoy, stepper, gift bar
            page(o, 2, -1, "npc.png", 3, false);
            o.writeByte(-10);
            o.writeInt(kind);
            o.writeByte(-11);
            o.writeInt(kind);
            outcome(o, -13, kind, names[kind] + ": you won!", 40 + kind);
            outcome(o, -14, kind, names[kind] + ": you lost.", 44 + kind);
            o.writeByte(51);
            o.writeInt(kind);                                // lists A/B[kind], then the StageConfig
            o.writeInt(kind);
            o.writeUTF("50");
            o.writeBoolean(false);
            o.writeUTF("51");
            o.writeBoolean(false);
            o.writeUTF("0");
            o.writeUTF("0");
            o.writeUTF("0");
            o.writeBoolean(false);
            o.writeUTF("");
            o.writeUTF("");
            o.writeUTF("");
            int[] rewards = {1, 60, 4, 40};                  // herb 60 %, phoenix feather 40 %
            o.writeInt(rewards.length);
            for (int v : rewards)
            {
                o.writeInt(v);
            }
            add(o);
            endPage(o);
            endEvent(o);
        }
    }

    /** A message and switch on (success: switches 40-43, fail: 44-47) added to list A (tag -13) or B (-14) i. */
    static void outcome(DataOutputStream o, int tag, int i, String text, int switchId) throws IOException
    {
        say(o, text, false);
        o.writeByte(tag);
        o.writeInt(i);
        command(o, 6);
        o.writeInt(switchId);
        o.writeInt(-1);
        o.writeBoolean(true);
        o.writeByte(tag);
        o.writeInt(i);
    }

    // ---- payment ----
    static void writePayment() throws IOException
    {
        DataOutputStream o = market;
        event(o, 14, 10, 5);                                 // condition 6: the SMS payment of slot 0
        page(o, 2, -1, "npc.png", 3, false);
        o.writeByte(-10);
        o.writeInt(3);
        o.writeByte(-11);
        o.writeInt(3);
        outcome(o, -13, 3, "Paid. Thank you!", 43);
        outcome(o, -14, 3, "Not paid.", 47);
        o.writeByte(38);
        o.writeByte(1);
        o.writeByte(6);
        for (int i = 0; i < 5; i++)
        {
            o.writeUTF("");
        }
        o.writeInt(0);
        o.writeInt(3);
        add(o);
        endPage(o);
        endEvent(o);
        map(50, "Market", new String[] {
            "############",
            "#..........#",
            "#..........#",
            "#..........#",
            "#..........#",
            "#..........#",
            "#..........#",
            "#..........#",
            "E..........#",
            "############"}, 0, 8, 1, 1, 8, marketBytes);
    }
}
