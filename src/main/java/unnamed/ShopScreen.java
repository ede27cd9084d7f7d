/*
 * Runs a modal shop. The constructor filters the offered goods through the store and preloads
 * their icons. show() then polls keys, passes each new key state to press(), and repaints about
 * every 80 ms until running turns false. press() is a state machine over mode, the confirming flag
 * and a pending message. buy() and sell() change the shared inventory, party and catalog, and
 * return the text shown next. paint() redraws everything from that state each frame, so a state
 * change needs no separate redraw call.
 */
package unnamed;

import current.CharacterData;
import current.Party;
import current.Inventory;
import current.RPGMIDlet;
import current.ItemData;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The shop (command 3). A menu of buyLabel, sellLabel and leaveLabel, then the goods in
 * columns x rows with priceLabel before the price and moneyLabel before the money. Goods are catalog items
 * (ItemData) or actors (CharacterData); the slots the store disabled are not offered. The right
 * soft key leaves the grid, the confirmation and the shop.
 */
public final class ShopScreen
{
    private GameCanvas canvas;
    private Graphics graphics;
    private Vector goods = new Vector();
    private Image[] icons;
    private int columns;
    private int rows;
    private String title;
    private String[] labels;

    /**
     * 0 is the buy/sell/leave menu, 1 is buying and 2 is selling; mode is set to menuIndex + 1,
     * and menuIndex 2 exits instead, so mode never reaches 3.
     */
    private int mode;
    private int menuIndex;
    private int cursor;
    private int top;
    private boolean confirming;
    private boolean yes;
    private String message;
    private boolean running = true;

    public ShopScreen(GameCanvas canvas, Graphics graphics, Vector items, int columns, int rows,
            String title, String buyLabel, String sellLabel, String leaveLabel, String priceLabel, String moneyLabel)
    {
        this.canvas = canvas;
        this.graphics = graphics;
        // Clamped to at least 1 because press and paint divide by columns and size the visible
        // grid by rows.
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
        this.title = title;
        this.labels = new String[] {buyLabel, sellLabel, leaveLabel, priceLabel, moneyLabel};
        // Filtering goes by each good's index in items, so goods and icons are indexed by position
        // among the offered goods, not by position in the original list.
        for (int i = 0; i < items.size(); i++)
        {
            if (!RPGMIDlet.instance.store.isDisabled(i))
            {
                goods.addElement(items.elementAt(i));
            }
        }
        icons = new Image[goods.size()];
        for (int i = 0; i < icons.length; i++)
        {
            // Actors, and items without an image, keep a null icon, and paint draws their name in
            // its place.
            if (goods.elementAt(i) instanceof ItemData && ((ItemData) goods.elementAt(i)).hasImage)
            {
                icons[i] = TitleScreen.loadImage("/images/" + ((ItemData) goods.elementAt(i)).imageName);
            }
        }
    }

    /** Runs the shop until the player leaves. */
    public void show()
    {
        // Seeding last with the keys already down means a key still held on entry, such as the one
        // that opened the shop, does not count as a press.
        int last = canvas.getKeyStates();
        while (running)
        {
            int keys = canvas.getKeyStates();
            // Acts only when the key state changes to a non-zero value, so holding a key gives one
            // press; releasing all keys just resets last.
            if (keys != last && keys != 0)
            {
                press(keys);
            }
            last = keys;
            paint();
            TitleScreen.sleepMillis(80);
        }
    }

    private void press(int keys)
    {
        boolean fire = keys == -6 || (keys & GameCanvas.FIRE_PRESSED) != 0;
        // An open message swallows the next key, whatever it is, and only closes the message.
        if (message != null)
        {
            message = null;
        }
        else if (confirming)
        {
            if (keys == -7)
            {
                confirming = false;
            }
            else if ((keys & (GameCanvas.LEFT_PRESSED | GameCanvas.RIGHT_PRESSED)) != 0)
            {
                // Yes starts selected whenever confirming begins, and left or right toggles it.
                yes = !yes;
            }
            else if (fire)
            {
                confirming = false;
                if (yes)
                {
                    // The result, either a refusal or the new count, becomes the message shown
                    // until the next key.
                    message = mode == 1 ? buy(goods.elementAt(cursor)) : sell(goods.elementAt(cursor));
                }
            }
        }
        else if (mode == 0)
        {
            // Firing on the third entry, or pressing the right soft key -7, ends the loop in
            // show().
            if (keys == -7 || (fire && menuIndex == 2))
            {
                running = false;
            }
            else if (fire)
            {
                mode = menuIndex + 1;
                cursor = 0;
                top = 0;
            }
            else if ((keys & GameCanvas.UP_PRESSED) != 0)
            {
                // Adding 2 modulo 3 steps up with wrap-around: from 0 it gives 2.
                menuIndex = (menuIndex + 2) % 3;
            }
            else if ((keys & GameCanvas.DOWN_PRESSED) != 0)
            {
                menuIndex = (menuIndex + 1) % 3;
            }
        }
        else if (keys == -7)
        {
            // Returns to the menu and keeps menuIndex, so the same entry stays highlighted.
            mode = 0;
        }
        else if (fire && goods.size() > 0)
        {
            confirming = true;
            yes = true;
        }
        else
        {
            // Moves a scratch index and keeps it only if it lands on an existing good: with 3
            // columns and 6 goods, DOWN from 4 gives 7, which is dropped.
            int c = cursor;
            if ((keys & GameCanvas.LEFT_PRESSED) != 0) c--;
            if ((keys & GameCanvas.RIGHT_PRESSED) != 0) c++;
            if ((keys & GameCanvas.UP_PRESSED) != 0) c -= columns;
            if ((keys & GameCanvas.DOWN_PRESSED) != 0) c += columns;
            if (c >= 0 && c < goods.size())
            {
                cursor = c;
            }
            // Scrolls so the cursor's row stays visible: with 3 columns and 2 rows, cursor 7 is on
            // row 2, which is at least top 0 + 2, so top becomes 2 - 2 + 1 = 1.
            if (cursor / columns < top) top = cursor / columns;
            if (cursor / columns >= top + rows) top = cursor / columns - rows + 1;
        }
    }

    /** Buys one of the good; returns the refusal or the count now held. */
    String buy(Object good)
    {
        Inventory inventory = RPGMIDlet.instance.inventory;
        Party party = RPGMIDlet.instance.party;
        int id = id(good);
        boolean actor = good instanceof CharacterData;
        // If Party.containsId finds the id among the members, the buy ends reporting a count of 1
        // before any money is taken.
        if (actor && Party.containsId(party.members, id))
        {
            return hasText(1);
        }
        // Actors are capped at 3 members; items are capped by comparing the held count with
        // store.get(id, 1, 99), which has 99 as its fallback.
        if (actor ? party.members.size() >= 3 : count(id) >= RPGMIDlet.instance.store.get(id, 1, 99))
        {
            return new String(GameText.getTooManyItemsText());
        }
        if (inventory.money < price(good))
        {
            return new String(GameText.getNoMoneyText());
        }
        // Money is taken only after every refusal has been checked.
        inventory.money -= price(good);
        if (actor)
        {
            // The actor is added to characters only if not already there, whereas members always
            // gets it appended.
            if (!party.characters.contains(good))
            {
                party.characters.addElement(good);
            }
            ((CharacterData) good).setActive(true);
            party.members.addElement(good);
            return hasText(1);
        }
        // The count is read again after catalog.grant, so the message shows the total now held.
        RPGMIDlet.instance.catalog.grant(id, 1);
        return hasText(count(id));
    }

    /** Sells one of the good back for half its price; returns the refusal or the count left. */
    String sell(Object good)
    {
        int id = id(good);
        // Actors cannot be sold, and an item with none held is refused before anything changes.
        if (good instanceof CharacterData || count(id) == 0)
        {
            return new String(GameText.getNoSuchItemText());
        }
        RPGMIDlet.instance.catalog.grant(id, -1);
        // Integer halving rounds down: a price of 15 gives back 7.
        RPGMIDlet.instance.inventory.money += price(good) / 2;
        return hasText(count(id));
    }

    private static int id(Object good)
    {
        return good instanceof CharacterData ? ((CharacterData) good).id : ((ItemData) good).id;
    }

    private static String name(Object good)
    {
        return good instanceof CharacterData ? ((CharacterData) good).name : ((ItemData) good).name;
    }

    /** The store's value for the good, else its catalog price. */
    private static int price(Object good)
    {
        return RPGMIDlet.instance.store.get(id(good), 0,
                good instanceof CharacterData ? ((CharacterData) good).price : ((ItemData) good).price);
    }

    private static int count(int id)
    {
        Vector items = RPGMIDlet.instance.inventory.items;
        for (int i = 0; i < items.size(); i++)
        {
            // Each inventory entry is an int array holding the id and then the count; an id that
            // is not found counts as 0.
            int[] entry = (int[]) items.elementAt(i);
            if (entry[0] == id)
            {
                return entry[1];
            }
        }
        return 0;
    }

    private static String digits(int n)
    {
        char[] full = GameText.getFullWidthDigits();
        String plain = String.valueOf(n);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < plain.length(); i++)
        {
            // Maps each decimal digit to the full-width table by its value and keeps the minus
            // sign, so -12 becomes a minus followed by the entries for 1 and 2.
            buffer.append(plain.charAt(i) == '-' ? '-' : full[plain.charAt(i) - '0']);
        }
        return buffer.toString();
    }

    /** The has-item text with the count in place of its "/n". */
    private static String hasText(int n)
    {
        String text = new String(GameText.getHasItemText());
        int at = text.indexOf("/n");
        // Skipping the two marker characters makes the rest of the text follow the digits
        // directly.
        return text.substring(0, at) + digits(n) + text.substring(at + 2);
    }

    private void paint()
    {
        Graphics g = graphics;
        int w = TitleScreen.screenWidth;
        int h = TitleScreen.screenHeight;
        int lh = TitleScreen.lineHeight;
        // Each cell is w / columns wide and one line plus 8 pixels high; the grid starts below the
        // title and its rule at lh + 3.
        int cw = w / columns;
        int ch = lh + 8;
        int y0 = lh + 6;
        g.setClip(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setColor(0);
        g.drawString(title, 4, 2, 20);
        g.drawLine(0, lh + 3, w, lh + 3);
        // Draws only goods on rows top to top + rows - 1, clipping each cell so a long name or
        // large icon cannot spill into its neighbours; anchor 20 is TOP | LEFT.
        for (int i = top * columns; i < goods.size() && i < (top + rows) * columns; i++)
        {
            int x = (i % columns) * cw;
            int y = y0 + (i / columns - top) * ch;
            g.setClip(x, y, cw, ch);
            if (icons[i] != null)
            {
                g.drawImage(icons[i], x + 2, y + 2, 20);
            }
            else
            {
                g.drawString(name(goods.elementAt(i)), x + 2, y + 4, 20);
            }
            if (mode != 0 && i == cursor)
            {
                g.setColor(0xFF0000);
                g.drawRect(x, y, cw - 1, ch - 1);
                g.setColor(0);
            }
        }
        g.setClip(0, 0, w, h);
        // The info area sits below the full grid height, even when fewer rows are filled.
        int y = y0 + rows * ch + 2;
        g.drawLine(0, y, w, y);
        if (mode != 0 && cursor < goods.size())
        {
            Object good = goods.elementAt(cursor);
            g.drawString(name(good) + " " + labels[3] + digits(price(good)), 4, y + 2, 20);
            // The held count is shown only for items, since count() reads the inventory.
            if (good instanceof ItemData)
            {
                g.drawString(hasText(count(id(good))), 4, y + 2 + lh, 20);
            }
        }
        g.drawString(labels[4] + digits(RPGMIDlet.instance.inventory.money), 4, y + 2 + 2 * lh, 20);
        for (int i = 0; i < 3; i++)
        {
            // Red marks the menu choice while in the menu, and blue marks the mode in use.
            g.setColor(mode == 0 && i == menuIndex ? 0xFF0000 : mode == i + 1 ? 0x0000FF : 0);
            g.drawString(labels[i], 4 + i * (w / 3), h - lh - 2, 20);
        }
        if (confirming || message != null)
        {
            // A box three lines high, centred vertically over the grid, holds either the result
            // message or the yes/no question, and the message is checked first.
            int by = (h - 3 * lh) / 2;
            g.setColor(0xFFFFFF);
            g.fillRect(8, by, w - 16, 3 * lh);
            g.setColor(0);
            g.drawRect(8, by, w - 17, 3 * lh - 1);
            if (message != null)
            {
                g.drawString(message, 12, by + lh, 20);
            }
            else
            {
                g.drawString((mode == 1 ? GameText.getBuyConfirmText() : GameText.getSellConfirmText())
                        + name(goods.elementAt(cursor)), 12, by + 4, 20);
                g.setColor(yes ? 0xFF0000 : 0);
                g.drawString(GameText.getYesText(), w / 3, by + 2 * lh, 20);
                g.setColor(yes ? 0 : 0xFF0000);
                g.drawString(GameText.getNoText(), 2 * w / 3, by + 2 * lh, 20);
            }
        }
        // flushGraphics copies the GameCanvas off-screen buffer to the display, so nothing drawn
        // above appears before this call.
        canvas.flushGraphics();
    }
}
