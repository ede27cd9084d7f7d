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

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of command 1, on a Game of its own that draws into an image and reads scripted keys. */
class MessageBlockTest
{
    /** Keys: fire (or nothing) at the first poll, then nothing and "up" by turns, so that every wait ends. */
    static final class Keys extends GameCanvas
    {
        int polls, first;
        Runnable atThirdPoll = () -> { };

        Keys()
        {
            super(false);
        }

        @Override
        public int getKeyStates()
        {
            if (++polls == 3)
            {
                atThirdPoll.run();
            }
            return polls == 1 ? first : polls % 2 == 0 ? 0 : UP_PRESSED;
        }
    }

    Keys keys;
    Image screen;
    Game game;

    @BeforeEach
    void ownGame()
    {
        Emu.start();
        keys = new Keys();
        screen = Image.createImage(TitleScreen.screenWidth, TitleScreen.screenHeight);
        game = new Game(keys, screen.getGraphics(), null, new int[TitleScreen.screenHeight], new GameState());
        // a cell twice as wide as 'H', so that no glyph of these texts reaches the next cell, whatever the font
        TitleScreen.charWidth = 2 * game.graphics.getFont().charWidth('H');
    }

    /** A text-only box in the bottom panel: colour ranges (colour, start, end), text, ms a character, #n# on or off. */
    static MessageBlock block(String text, int ms, boolean hashes, int... ranges) throws IOException
    {
        return block(text, ms, hashes, null, ranges);
    }

    /** With loop not null: portrait left, the animation /file/newsprite/sage, looping or not. */
    static MessageBlock block(String text, int ms, boolean hashes, Boolean loop, int... ranges) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeByte(ranges.length / 3);
        for (int r : ranges)
        {
            o.writeInt(r);
        }
        o.writeUTF(text);
        o.writeInt(ms);
        o.writeBoolean(hashes);
        o.writeBoolean(true);
        o.writeInt(2);
        o.writeInt(loop == null ? 0 : 1);
        if (loop != null)
        {
            o.writeBoolean(false);
            o.writeInt(1);
            o.writeUTF("sage");
            o.writeBoolean(loop);
        }
        o.writeBoolean(false);
        return new MessageBlock(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    void run(MessageBlock block)
    {
        Vector list = new Vector();
        list.addElement(block);
        new EventPage((byte) -1, (short) -1).runCommands(list);
    }

    /** True when character cell column of a text line (its top y) holds white ink. */
    boolean inked(int x, int lineY, int column)
    {
        int w = TitleScreen.charWidth;
        int[] cell = new int[w * TitleScreen.lineHeight];
        screen.getRGB(cell, 0, w, x + column * w, lineY, w, TitleScreen.lineHeight);
        for (int rgb : cell)
        {
            if ((rgb & 0xFFFFFF) == 0xFFFFFF)
            {
                return true;
            }
        }
        return false;
    }

    @Test
    void variablesReplaceTheirPlaceholdersAndTheColourRangesFollow() throws IOException
    {
        game.gameState.variables[3] = 42;
        game.gameState.variables[12] = 7;
        game.skipWaits = true;
        // white text; "#3#" yellow, "#12#" red, "more" blue
        MessageBlock block = block("HP #3# left, #12# more", 0, true,
            0xFFFFFF, 0, 22, 0xFFFF00, 3, 6, 0xFF0000, 13, 17, 0x0000FF, 18, 22);
        run(block);
        game.gameState.variables[3] = 5;
        run(block);                                         // shown again: shifted from the ranges read
        assertEquals("HP 5 left, 7 more", block.shownText);
        assertArrayEquals(new int[][] {{0xFFFFFF, 0, 17}, {0xFFFF00, 3, 4}, {0xFF0000, 11, 12}, {0x0000FF, 13, 17}},
            block.colorRanges);
    }

    @Test
    void drawTextBreaksLinesAndEndsThePageWhenTheShorterLastLineIsFull() throws IOException
    {
        MessageBlock block = block("", 0, false, 0xFFFFFF, 0, 20);
        block.panelY = 136;
        block.lineY0 = 141;
        block.lineY1 = 158;
        block.lineY2 = 175;
        block.maxCharsLine0 = 3;
        block.maxCharsLine1 = 3;
        block.maxCharsLine2 = 2;
        assertFalse(block.drawText("ab\nHHHHHH", game.graphics, 8, 0, 7, 3));
        assertTrue(block.drawText("ab\nHHHHHH", game.graphics, 8, 0, 9, 3));
        assertTrue(inked(8, 141, 1));
        assertFalse(inked(8, 141, 2));                      // the line ends at '\n'
        assertTrue(inked(8, 158, 2));
        assertTrue(inked(8, 175, 1));
        assertFalse(inked(8, 175, 2));                      // the last line holds one character fewer
    }

    @Test
    void thePortraitAnimationStepsAfterEachFramesTimeThenLoopsOrHoldsTheLastFrame() throws IOException
    {
        for (boolean loop : new boolean[] {true, false})
        {
            MessageBlock block = block("", 0, false, loop);
            block.animation = FrameAnimation.create("sage", "/file/newsprite/");   // 3 frames of 200 ms
            block.elapsedTime = block.lastFrameTime + 200;
            block.drawText("", game.graphics, 0, 0, 0, 1);
            assertEquals(0, block.animation.currentFrame);
            for (int i = 0; i < 3; i++)
            {
                block.elapsedTime = block.lastFrameTime + 201;
                block.drawText("", game.graphics, 0, 0, 0, 1);
            }
            assertEquals(loop ? 0 : 2, block.animation.currentFrame);
        }
    }

    @Test
    void fireShowsTheRestOfThePageAtOnce() throws IOException
    {
        int width = (TitleScreen.screenWidth - 8) / TitleScreen.charWidth;
        int x = (TitleScreen.screenWidth - width * TitleScreen.charWidth) / 2;
        StringBuffer text = new StringBuffer("ab\n");
        for (int i = 0; i < 2 * width - 1; i++)
        {
            text.append('H');
        }
        MessageBlock block = block(text + "yz", 1000, false, 0xFFFFFF, 0, 99);
        boolean[] seen = new boolean[4];
        keys.first = GameCanvas.FIRE_PRESSED;
        // the third poll is the wait at the end of the page, one character tick after the fire
        keys.atThirdPoll = () -> {
            seen[0] = inked(x, block.lineY0, 1);
            seen[1] = inked(x, block.lineY0, 2);
            seen[2] = inked(x, block.lineY2, width - 2);
            seen[3] = inked(x, block.lineY2, width - 1);
        };
        run(block);
        assertArrayEquals(new boolean[] {true, false, true, false}, seen);
    }
}
