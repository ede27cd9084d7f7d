/*
 * Runs script commands through one EventPage on a hand-built Game for map 40 that is never
 * started, then checks game state, party, inventory and screen buffers after each run. Each
 * command is built from a byte stream of its raw fields, in the same form its constructor reads.
 * setUp makes the Screen current so it gets key events, loads map 40, places a hero, gives the
 * party five characters, and ties the page to one of the map's events by reflection. Tests that
 * need keys inside a menu or wait press them from a second thread that watches this thread's stack
 * trace. Game and page are static and shared, so each test must undo any flag or member change
 * that would break the next one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import current.CharacterData;
import current.Party;
import current.Inventory;
import current.RPGMIDlet;

/** Rules of the script commands, run through EventPage.runCommands on a Game that is built but not started. */
class ScriptRulesTest
{
    /**
     * A lambda target that writes a command's raw fields; in turns that output into the stream a
     * constructor reads.
     */
    interface Record
    {
        void write(DataOutputStream o) throws IOException;
    }

    /** The screen the commands draw on; it is shown, so it gets the keys (a soft key once, as on the title). */
    static final class Screen extends GameCanvas
    {
        /**
         * The last soft key pressed, held until the next getKeyStates returns it once.
         */
        int soft;

        Screen()
        {
            super(false);
            setFullScreenMode(true);
        }

        protected void keyPressed(int key)
        {
            // Only the two soft keys are stored; any other key leaves soft as it was.
            soft = key == Emu.SOFT1 || key == Emu.SOFT2 ? key : soft;
        }

        public int getKeyStates()
        {
            // A pending soft key is returned in place of the key-state bits and then cleared, so
            // only one poll sees it; otherwise the canvas's own key states apply.
            int key = soft;
            soft = 0;
            return key != 0 ? key : super.getKeyStates();
        }

        /**
         * Exposes the protected getGraphics so setUp can hand the canvas's graphics to Game.
         */
        Graphics graphics()
        {
            return getGraphics();
        }
    }

    static Game game;
    static EventPage page;

    static DataInputStream in(Record r) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        r.write(new DataOutputStream(b));
        return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    /**
     * Builds a ScriptCommand of type t whose body is just the given ints, each written as a 4-byte
     * big-endian value in order.
     */
    static ScriptCommand cmd(int t, int... ints) throws IOException
    {
        return new ScriptCommand(in(o -> {
            for (int v : ints)
            {
                o.writeInt(v);
            }
        }), (byte) t);
    }

    static Vector list(Component... commands)
    {
        Vector v = new Vector();
        for (Component c : commands)
        {
            v.addElement(c);
        }
        return v;
    }

    static void run(Component... commands)
    {
        page.runCommands(list(commands));
    }

    @BeforeAll
    static void setUp() throws Exception
    {
        // Emu.start runs before anything else here touches RPGMIDlet.instance, which the Display
        // lookup below uses.
        Emu.start();
        Screen screen = new Screen();
        Display.getDisplay(RPGMIDlet.instance).setCurrent(screen);
        // Waits until the emulator shows the screen, so that later key presses reach its
        // keyPressed.
        Emu.waitFor(() -> Emu.current() == screen, 5000);
        game = new Game(screen, screen.graphics(), null, new int[TitleScreen.screenHeight], new GameState());
        game.input = game.openStream(40);
        game.map = new MapData(40);
        game.map.eventBits = game.gameState.readEventBits(40);
        game.player = new MapObject(game.map);
        game.player.setSheet("hero.png", 3, 4);
        game.player.placeAt(1, 8);
        game.map.addObject(game.player);
        RPGMIDlet.instance.inventory = new Inventory();
        RPGMIDlet.instance.party = new Party();
        for (int id = 1; id <= 5; id++)
        {
            RPGMIDlet.instance.party.addCharacter(id);
        }
        // The page's event field is private, so it is set by reflection to element 1 of the map's
        // events, which the code notes is the hall's door.
        page = new EventPage((byte) -1, (short) -1);
        java.lang.reflect.Field f = EventPage.class.getDeclaredField("event");
        f.setAccessible(true);
        f.set(page, game.map.events.elementAt(1));                      // the hall's door, id 11
    }

    @Test
    void variableOperationsAndTheRandomRange() throws IOException
    {
        int[] v = game.gameState.variables;
        // Operations 0 to 3 with a constant operand: set to 7, add 5 giving 12, subtract 2 giving
        // 10, multiply by 3 giving 30.
        run(cmd(7, 50, -1, 0, 0, 7, 0), cmd(7, 50, -1, 1, 0, 5, 0), cmd(7, 50, -1, 2, 0, 2, 0), cmd(7, 50, -1, 3, 0, 3, 0));
        assertEquals(30, v[50]);
        v[51] = 4;
        // Operand kind 1 reads variable 51, so 30 divided by 4 truncates to 7.
        run(cmd(7, 50, -1, 4, 1, 51, 0));                              // divided by variable 51
        assertEquals(7, v[50]);
        // Operation 5 with constant 4 leaves the remainder of 7 by 4, which is 3.
        run(cmd(7, 50, -1, 5, 0, 4, 0));
        assertEquals(3, v[50]);
        // seen has seven slots so that indices 3 to 5 fit; 300 draws make it very unlikely that
        // any of the three values is missed.
        boolean[] seen = new boolean[7];
        for (int i = 0; i < 300; i++)
        {
            run(cmd(7, 52, -1, 0, 2, 3, 5));                            // random 3..5
            assertTrue(v[52] >= 3 && v[52] <= 5);
            seen[v[52]] = true;
        }
        assertTrue(seen[3] && seen[4] && seen[5]);
    }

    @Test
    void passageBitsSetAndClearOnlyTheirOwnBit() throws IOException
    {
        byte[] bits = game.map.eventBits;
        // For each direction d, command 8 with true sets bit 1 << d starting from 0, and with
        // false clears only that bit starting from 15; for d = 2 that gives 4, then 15 & ~4 = 11.
        for (int dir = 0; dir < 4; dir++)
        {
            final int d = dir;
            bits[11] = 0;
            run(new ScriptCommand(in(o -> { o.writeInt(d); o.writeBoolean(true); }), (byte) 8));
            assertEquals(1 << dir, bits[11]);
            bits[11] = 15;
            run(new ScriptCommand(in(o -> { o.writeInt(d); o.writeBoolean(false); }), (byte) 8));
            assertEquals(15 & ~(1 << dir), bits[11]);
        }
    }

    /** A branch whose success list sets variable 60 to 1 and whose fail list sets it to 2. */
    static int branch(int[]... conditions) throws IOException
    {
        Vector c = new Vector();
        for (int[] x : conditions)
        {
            c.addElement(x);
        }
        // Variable 60 is reset first, so a result of 0 would mean that neither list ran.
        game.gameState.variables[60] = 0;
        run(new ConditionBranch(c, null, list(cmd(7, 60, -1, 0, 0, 1, 0)), list(cmd(7, 60, -1, 0, 0, 2, 0))));
        return game.gameState.variables[60];
    }

    @Test
    void conditionBranchTypes() throws IOException
    {
        Inventory p = RPGMIDlet.instance.inventory;
        p.money = 40;
        // Condition 5 compares money with 50: 40 fails and 50 passes, so money equal to the amount
        // is enough.
        assertEquals(2, branch(new int[] {5, 50}));
        p.money = 50;
        assertEquals(1, branch(new int[] {5, 50}));
        p.items.addElement(new int[] {1, 1});
        // Condition 0 takes an item id and a count: the held pair {1, 1} meets count 1 but not
        // count 2.
        assertEquals(1, branch(new int[] {0, 1, 1}));
        assertEquals(2, branch(new int[] {0, 1, 2}));
        CharacterData hero = (CharacterData) RPGMIDlet.instance.party.characters.elementAt(0);
        // Condition 2 on character 1 fails while the character sits only in characters and not in
        // members.
        assertEquals(2, branch(new int[] {2, 1, 1}));                      // not in the party
        RPGMIDlet.instance.party.members.addElement(hero);
        assertEquals(1, branch(new int[] {2, 1, 1}, new int[] {1, 1, 2})); // level 1, knows skill 2
        assertEquals(2, branch(new int[] {2, 1, 2}));
        assertEquals(2, branch(new int[] {1, 1, 3}));
        RPGMIDlet.instance.party.members.removeAllElements();
        game.gameState.switches[70] = true;
        // Condition 7 names switches 70 and 71 and fails with only 70 on; it passes once both are
        // on.
        assertEquals(2, branch(new int[] {7, 70, 71}));
        game.gameState.switches[71] = true;
        assertEquals(1, branch(new int[] {7, 70, 71}));
        game.gameState.variables[61] = 5;
        // Condition 8 checks variable 61 against a range whose bottom is included: 5 in [5, 6)
        // passes, while 5 in [1, 5) fails.
        assertEquals(1, branch(new int[] {8, 61, 5, 6}));
        assertEquals(2, branch(new int[] {8, 61, 1, 5}));                  // the top is excluded
        // Condition 9 reads keptSwitches, not switches: it fails until kept switch 72 is set.
        assertEquals(2, branch(new int[] {9, 72}));
        game.gameState.keptSwitches[72] = true;
        assertEquals(1, branch(new int[] {9, 72}, new int[] {5, 50}));
    }

    /** From another thread, once this thread's choice menu reads keys, presses the keys. */
    static void pressWhileChoosing(int... keys)
    {
        // The helper thread polls the calling thread's stack until a method named choose is on it
        // and waitKeysReleased is not, so the keys arrive while the menu reads them and not during
        // a wait for released keys.
        Thread menu = Thread.currentThread();
        new Thread(() -> {
            Emu.waitFor(() -> {
                String stack = java.util.Arrays.toString(menu.getStackTrace());
                return stack.contains("choose") && !stack.contains("waitKeysReleased");
            }, 10000);
            for (int key : keys)
            {
                Emu.press(key);
            }
        }).start();
    }

    @Test
    void theChoiceStoresItsValueAndRunsItsList() throws IOException
    {
        Vector lists = list();
        for (int i = 0; i < 3; i++)
        {
            // List i sets variable 62 to 10 + i, so variable 62 shows which list ran.
            Vector l = list(cmd(7, 62, -1, 0, 0, 10 + i, 0));
            lists.addElement(l);
        }
        ChoiceCommand choice = new ChoiceCommand(63, lists, new String[] {"a", "b", "c"}, new int[] {7, 8, 9}, 3, 2);
        // from the first choice up to the last, down to the first again and on to the second
        pressWhileChoosing(Emu.UP, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        run(choice);
        // The second choice stores its value 8 in variable 63 and runs list 1, which sets variable
        // 62 to 11.
        assertEquals(8, game.gameState.variables[63]);
        assertEquals(11, game.gameState.variables[62]);
        pressWhileChoosing(Emu.SOFT2);
        run(choice);                                            // a soft key picks choice advOver
        // SOFT2 gives the third choice: value 9, and list 2 sets variable 62 to 12.
        assertEquals(9, game.gameState.variables[63]);
        assertEquals(12, game.gameState.variables[62]);
    }

    @Test
    void theQuitPromptWaitsForAKeyThenStopsEveryLaterCommand() throws IOException
    {
        Thread script = Thread.currentThread();
        // The helper presses fire once the script thread is inside sleepMillis, which ends the
        // prompt's wait for a key.
        new Thread(() -> {
            Emu.waitFor(() -> java.util.Arrays.toString(script.getStackTrace()).contains("sleepMillis"), 10000);
            Emu.press(Emu.FIRE);
        }).start();
        EventPage quitting = new EventPage((byte) -1, (short) -1);      // a quit ends its own page for good
        // After command 41 the static quitRequested is set; the later set of variable 64 on this
        // page, and the run on the shared page below, both leave it at 0.
        quitting.runCommands(list(cmd(41), cmd(7, 64, -1, 0, 0, 5, 0)));
        assertTrue(EventPage.quitRequested);
        run(cmd(7, 64, -1, 0, 0, 6, 0));
        // The flag is cleared at once: while it stays set the shared page runs nothing, as the run
        // above shows, and every later test needs that page.
        EventPage.quitRequested = false;
        assertEquals(0, game.gameState.variables[64]);
    }

    @Test
    void thePartyTakesAtMostThreeMembersOnce() throws IOException
    {
        Vector members = RPGMIDlet.instance.party.members;
        members.removeAllElements();
        for (int id = 1; id <= 4; id++)
        {
            final int i = id;
            // Command 35 with true adds the character with that id; with ids 1 to 4 and then a
            // repeat of 2, the party ends with three members and no id 4.
            run(new ScriptCommand(in(o -> { o.writeBoolean(true); o.writeInt(i); }), (byte) 35));
        }
        run(new ScriptCommand(in(o -> { o.writeBoolean(true); o.writeInt(2); }), (byte) 35));
        assertEquals(3, members.size());
        assertFalse(Party.containsId(members, 4));
        // With false, command 35 removes character 2 from the members.
        run(new ScriptCommand(in(o -> { o.writeBoolean(false); o.writeInt(2); }), (byte) 35));
        assertEquals(2, members.size());
        assertFalse(Party.containsId(members, 2));
        CharacterData hero = (CharacterData) members.elementAt(0);
        hero.setHp(1);
        // Command 34 heals the members; the hero at 1 HP must be back at getFullHp(0).
        run(cmd(34));
        assertEquals(hero.getFullHp(0), hero.getHp());
        // members is emptied so that later tests start with an empty party.
        members.removeAllElements();
    }

    @Test
    void routeCodesMoveAndTurnTheTarget() throws IOException
    {
        MapObject hero = game.player;
        hero.placeAt(1, 8);
        Vector route = new Vector();
        // From (1, 8), the asserts below expect the hero to end on (2, 7) facing 6: two steps
        // right to (3, 8), one up to (3, 7), one left, then the turn.
        int[][] steps = {{3, 0, 0, 0}, {3, 0, 0, 0}, {0, 0, 0, 0}, {12, 0, 0, 0}, {10, 0, 0, 100}, {2, 0, 0, 0}, {14, 0, 0, 0}};
        for (int[] s : steps)
        {
            route.addElement(new RouteStep(in(o -> {
                for (int v : s)
                {
                    o.writeInt(v);
                }
            })));
        }
        run(new CommandRunner(route, in(o -> { o.writeInt(-1); o.writeBoolean(false); o.writeBoolean(false); })));
        assertEquals(2, hero.tileX);                           // right, right, up, left
        assertEquals(7, hero.tileY);
        assertEquals(6, hero.facing);                          // then turned right
        route.removeAllElements();
        route.addElement(new RouteStep(in(o -> { o.writeInt(1); o.writeInt(0); o.writeInt(0); o.writeInt(0); })));
        // Target -1 moves game.player, as the asserts show; with the last flag true, code 1 is run
        // inverted, moving down from row 7 to 8 and leaving facing 0.
        run(new CommandRunner(route, in(o -> { o.writeInt(-1); o.writeBoolean(false); o.writeBoolean(true); })));
        assertEquals(8, hero.tileY);                           // inverted: down, facing up
        assertEquals(0, hero.facing);
    }

    @Test
    void overlayLayersStackTheirAlpha()
    {
        int[] buffer = new int[TitleScreen.screenHeight];
        Component.fillOverlay(buffer, 0);                      // plain black is one layer of alpha 51
        assertEquals(0x33000000, buffer[0]);
        Image image = Image.createImage(TitleScreen.screenWidth, TitleScreen.screenHeight);
        Graphics g = image.getGraphics();
        // 0x80FFFFFF is white at alpha 128: one draw over red lifts green and blue to 0x80, and a
        // second draw halves the rest, giving 0xFFC0C0.
        Component.fillOverlay(buffer, 0x80FFFFFF);
        g.setColor(0xFF0000);
        g.fillRect(0, 0, TitleScreen.screenWidth, TitleScreen.screenHeight);
        Component.drawOverlay(g, buffer);
        int[] px = new int[1];
        // One pixel mid-screen and then the bottom-right corner are read, so the overlay must
        // cover the last row and column too.
        image.getRGB(px, 0, 1, 100, 150, 1, 1);
        assertEquals(0xFF8080, px[0] & 0xFFFFFF, Integer.toHexString(px[0]));
        Component.drawOverlay(g, buffer);
        image.getRGB(px, 0, 1, TitleScreen.screenWidth - 1, TitleScreen.screenHeight - 1, 1, 1);
        assertEquals(0xFFC0C0, px[0] & 0xFFFFFF, Integer.toHexString(px[0]));
    }

    @Test
    void fadeToColourLeavesItsFullTintAndCommand32DropsIt() throws IOException
    {
        // Fading to red at alpha 200 leaves every row of the overlay at 0xC8FF0000, since 200 is
        // 0xC8.
        run(cmd(26, 200, 255, 0, 0, 4));
        int[] tint = new int[TitleScreen.screenHeight];
        java.util.Arrays.fill(tint, 0xC8FF0000);
        assertArrayEquals(tint, game.overlay);
        run(cmd(32));
        assertEquals(null, game.overlay);
    }

    @Test
    void theFlashTakesItsPaletteColourAndTheFrameCommandTurnsTheHero()
    {
        // colorC is a static palette value, set before the flash that takes its colour from it.
        TitleScreen.colorC = 0x123456;
        run(new FadeCommand(3, 5));
        assertEquals(0x33123456, game.pixelBuffer[0]);         // alpha 255 / 5 per layer
        run(new ImageCommand(-1, 7));
        assertEquals(7, game.player.getFrame());
        assertEquals(6, game.player.facing);                    // frame 7: the right-facing row
    }

    @Test
    void anAnchoredSpriteAnimationStaysOverItsTarget() throws IOException
    {
        run(new AnimationCommand(in(o -> { o.writeInt(40); o.writeInt(27); o.writeBoolean(true); o.writeBoolean(false); o.writeInt(2); })));
        assertEquals(6 * 24, game.spriteX);                     // the dancer on (6, 8), one 24 px cell up
        assertEquals(8 * 24 - 24, game.spriteY);
        assertEquals(2, game.overlaySprite.getFrame());
        assertFalse(game.overlaySequenced);
    }

    @Test
    void weatherParticlesStartInTheirRanges() throws IOException
    {
        // Weather type 1 with 50 particles at speed 2: every speed must fall in 1..3, every drift
        // within 19, every x within one map width of originX, every y inside the map height, and
        // every frame in 0..2.
        run(cmd(25, 50, 2, 1));
        assertEquals(1, game.weatherType);
        assertEquals(50, game.particleCount);
        for (int i = 0; i < 50; i++)
        {
            assertTrue(game.particleSpeeds[i] >= 1 && game.particleSpeeds[i] <= 3);
            assertTrue(Math.abs(game.particleDrifts[i]) <= 19);
            assertTrue(Math.abs(game.particleXs[i] - TitleScreen.originX) < game.map.pixelWidth);
            assertTrue(game.particleYs[i] >= 0 && game.particleYs[i] < game.map.pixelHeight);
            assertTrue(game.particleFrames[i] >= 0 && game.particleFrames[i] <= 2);
        }
        // Type 2 with 10 particles at speed 6; the last of them, index 9, must have speed exactly
        // 6.
        run(cmd(25, 10, 6, 2));
        assertEquals(2, game.weatherType);
        assertEquals(6, game.particleSpeeds[9]);
        // A count of 0 ends the weather, and particleXs becomes null.
        run(cmd(25, 0, 0, 0));
        assertEquals(null, game.particleXs);
    }
}
