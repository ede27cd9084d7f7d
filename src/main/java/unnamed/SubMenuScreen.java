package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The options menu of the title: music on/off, volume, controls, credits, version notes and return. Its menu
 * loop (choose) also runs the in-game system menu.
 */
public class SubMenuScreen
{
    // music volume, 0 to 100
    public static int volume = 100;

    private Sprite cursor;
    private GameCanvas canvas;
    private Graphics graphics;

    public SubMenuScreen(Sprite cursor, GameCanvas canvas, Graphics graphics)
    {
        this.cursor = cursor;
        this.canvas = canvas;
        this.graphics = graphics;
    }

    public static void setVolume(Player player, int level)
    {
        if (player != null)
        {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null)
            {
                control.setLevel(level);
            }
        }
    }

    public static void toggleMusic()
    {
        Settings.musicEnabled = !Settings.musicEnabled;
        if (Settings.musicEnabled)
        {
            MapData.playMusic("/sound/", MapData.lastSound, -1);
        }
        else
        {
            MapData.stopMusic();
        }
    }

    public static void changeVolume(int delta)
    {
        volume = Math.max(0, Math.min(100, volume + delta));
        setVolume(MapData.music, volume);
    }

    public void show()
    {
        choose(new String[] {
            GameText.getMusicLabel(), GameText.getVolumeLabel(), GameText.getControlsLabel(), GameText.getCreditsLabel(),
            GameText.getVersionNotesLabel(), GameText.getReturnToMenuLabel()
        }, null);
    }

    /**
     * A menu whose entries 0-4 are music (on/off appended), volume (level appended), controls, credits and version
     * notes, which it handles itself. Returns the index of a later entry picked, or -1 when left by the right soft
     * key (or, in the game, by '*'). Without a game the screen is filled; in the game the map shows behind a panel.
     */
    public int choose(String[] labels, Game game)
    {
        int selected = 0;
        int x = TitleScreen.originX + (game == null ? 30 : 60);
        int top = TitleScreen.originY + 30;
        TitleScreen.waitKeysReleased(this.canvas);
        while (true)
        {
            if (game == null)
            {
                TitleScreen.fillScreen(this.graphics, TitleScreen.bgColor);
            }
            else
            {
                game.redraw();
                MessageBlock.paintNineSlice(x - 24, top - 8, 120, labels.length * TitleScreen.lineHeight + 16,
                        game.windowSprite);
            }
            this.graphics.setColor(TitleScreen.textColor);
            for (int i = 0; i < labels.length; i++)
            {
                String label = labels[i];
                if (i == 0)
                {
                    label += " " + (Settings.musicEnabled ? GameText.getYesText() : GameText.getNoText());
                }
                else if (i == 1)
                {
                    label += " " + volume;
                }
                this.graphics.drawString(label, x, top + TitleScreen.lineHeight * i, 0);
            }
            this.cursor.setPosition(x - this.cursor.getWidth() - 4, top + TitleScreen.lineHeight * selected);
            this.cursor.paint(this.graphics);
            this.canvas.flushGraphics();
            TitleScreen.sleepMillis(game == null ? 200 : 150);
            // -6 is the left soft key, -7 the right one (back)
            int key = this.canvas.getKeyStates();
            if (key == GameCanvas.UP_PRESSED || key == GameCanvas.DOWN_PRESSED)
            {
                selected = (selected + (key == GameCanvas.UP_PRESSED ? labels.length - 1 : 1)) % labels.length;
                // a key still down at this poll would be latched for the next one too
                TitleScreen.waitKeysReleased(this.canvas);
            }
            else if (selected == 1 && (key == GameCanvas.LEFT_PRESSED || key == GameCanvas.RIGHT_PRESSED))
            {
                changeVolume(key == GameCanvas.LEFT_PRESSED ? -10 : 10);
            }
            else if (key == -7 || (key == Canvas.KEY_STAR && game != null)
                    || (selected > 4 && (key == GameCanvas.FIRE_PRESSED || key == -6)))
            {
                TitleScreen.waitKeysReleased(this.canvas);
                return key == GameCanvas.FIRE_PRESSED || key == -6 ? selected : -1;
            }
            else if (key == GameCanvas.FIRE_PRESSED || key == -6)
            {
                if (selected == 0)
                {
                    toggleMusic();
                }
                else if (selected == 2)
                {
                    showControls();
                }
                else if (selected == 3)
                {
                    showCredits();
                }
                else if (selected == 4)
                {
                    showVersionNotes();
                }
            }
        }
    }

    public void showControls()
    {
        showLines(GameText.getKeyHelpLines(), GameText.getKeyHelpColors());
    }

    public void showCredits()
    {
        showLines(GameText.getCreditsNames(), null);
    }

    public void showVersionNotes()
    {
        showLines(GameText.getContactInfo(), null);
    }

    /** Shows the lines a page at a time; a key turns the page and the last page leaves. */
    private void showLines(String[] lines, int[] colors)
    {
        int perPage = 200 / TitleScreen.lineHeight - 2;
        for (int first = 0; first < lines.length; first += perPage)
        {
            TitleScreen.waitKeysReleased(this.canvas);
            TitleScreen.fillScreen(this.graphics, TitleScreen.bgColor);
            for (int i = first; i < lines.length && i < first + perPage; i++)
            {
                this.graphics.setColor(colors == null ? TitleScreen.textColor : colors[i]);
                // a missing MIDlet-Description leaves a null line
                if (lines[i] != null)
                {
                    this.graphics.drawString(lines[i], TitleScreen.originX + 8,
                            TitleScreen.originY + 8 + TitleScreen.lineHeight * (i - first), 0);
                }
            }
            this.graphics.setColor(TitleScreen.textColor);
            this.graphics.drawString(GameText.getAnyKeyToLeaveText(), TitleScreen.originX + 8,
                    TitleScreen.originY + 200 - TitleScreen.lineHeight - 4, 0);
            this.canvas.flushGraphics();
            while (this.canvas.getKeyStates() == 0)
            {
                TitleScreen.sleepMillis(100);
            }
        }
        TitleScreen.waitKeysReleased(this.canvas);
    }
}
