/*
 * Runs one turn-based battle. The constructor wraps the party members and the loaded enemy group
 * in Combatants and places their sprites; run then loops rounds of command (the player picks each
 * member's action), two calls to turn in the order rollFirstStrike decides, and a status tick,
 * until one side falls or the party escapes. All screen output goes through the lines, selected
 * and cursor fields, which paint reads, and every wait (choose, show, pause, waitKey) repaints in
 * a loop on the calling thread. The static state hands the running skill or item to
 * CombatResolver, and victory pays out experience, gold and drops.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import current.Catalog;
import current.CharacterData;
import current.SkillData;
import current.RPGMIDlet;
import current.ItemData;
import current.StatusEffect;

/**
 * The party against the enemy group of a battle, in rounds of chosen actions. The group comes from
 * /file/battle/<id>: UTF background image ("" none), bool canEscape, int gold, short n + n enemy
 * character ids, short m + m pairs (int item id, int drop chance percent).
 */
public class Battle implements Renderable
{
    /** What the running action uses (read by CombatResolver). */
    public static class State
    {
        /**
         * act sets only the field that matches the action, so the other keeps its value from an
         * earlier action.
         */
        public SkillData selectedSkill;
        public ItemData selectedItem;
        /** Index of the first level-up line in the result messages, 0 = none yet. */
        public int levelUpLine;
    }

    /**
     * Replaced by a new State in each constructor, so levelUpLine starts at 0 for every battle.
     */
    public static State state = new State();
    /** The background image of the running battle. */
    public static Image backgroundImage;

    public boolean won;
    public boolean escaped;

    private GameCanvas canvas;
    private Graphics graphics;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Panel rows; also the page size in victory and the height of the list in choose.
     */
    private int rows = 4;
    private Combatant[] party;
    private Combatant[] enemies;
    private boolean canEscape;
    private int gold;
    private int[] drops;
    private CombatResolver resolver = new CombatResolver();
    /**
     * Skill 0, loaded once per battle and used for every plain attack.
     */
    private SkillData attackSkill = new SkillData(0);
    /** Panel text: lines[0] a title, the rest options when selected >= 0. */
    private String[] lines = {""};
    /**
     * -1 means lines is plain text; otherwise option selected sits at lines[selected + 1].
     */
    private int selected = -1;
    /**
     * The battler marked by the cursor triangle; null when a whole side is targeted.
     */
    private Combatant cursor;

    public Battle(GameCanvas canvas, Graphics graphics, int[] battleIds)
    {
        this.canvas = canvas;
        this.graphics = graphics;
        state = new State();
        Vector members = RPGMIDlet.instance.party.members;
        party = new Combatant[members.size()];
        for (int i = 0; i < party.length; i++)
        {
            // false marks a party battler; enemies are built with true.
            party[i] = new Combatant((CharacterData) members.elementAt(i), false);
        }
        // The unsigned shift makes the random value non-negative, so the modulo gives a valid
        // index; battleIds must not be empty, or the modulo divides by zero.
        int id = battleIds[(Character.random.nextInt() >>> 1) % battleIds.length];
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/file/battle/" + id));
            String background = in.readUTF();
            // An empty name means no background image.
            backgroundImage = background.length() > 0 ? TitleScreen.loadImage("/images/" + background) : null;
            canEscape = in.readBoolean();
            gold = in.readInt();
            enemies = new Combatant[in.readShort()];
            for (int i = 0; i < enemies.length; i++)
            {
                enemies[i] = new Combatant(new CharacterData(in.readInt()), true);
            }
            // Pairs are stored flat: drops[2k] is the item id and drops[2k + 1] its chance in
            // percent.
            drops = new int[in.readShort() * 2];
            for (int i = 0; i < drops.length; i++)
            {
                drops[i] = in.readInt();
            }
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // The party stands at three quarters of the width and the enemies at one quarter.
        place(party, TitleScreen.screenWidth * 3 / 4);
        place(enemies, TitleScreen.screenWidth / 4);
    }

    private void place(Combatant[] side, int x)
    {
        // Spreads a side evenly over the height above the panel, one sprite at the middle of each
        // band; Math.max guards an empty side against division by zero. Example: height 320, panel
        // 60 and 4 battlers give step 65 and y 32, 97, 162, 227 past originY.
        int step = (TitleScreen.screenHeight - panelHeight()) / Math.max(side.length, 1);
        for (int i = 0; i < side.length; i++)
        {
            side[i].sprite.x = TitleScreen.originX + x;
            side[i].sprite.y = TitleScreen.originY + step * i + step / 2;
        }
    }

    private int panelHeight()
    {
        return rows * font.getHeight() + 4;
    }

    /** Plays the battle until it is won, lost or escaped. */
    public void run()
    {
        while (alive(party) && alive(enemies))
        {
            command();
            if (escaped)
            {
                break;
            }
            // Which side acts first is rolled anew each round.
            boolean partyFirst = CombatResolver.rollFirstStrike(party, enemies);
            turn(partyFirst ? party : enemies);
            turn(partyFirst ? enemies : party);
            // After both sides act, every battler's effects tick, fallen ones included.
            for (int i = 0; i < party.length + enemies.length; i++)
            {
                StatusEffect.tick((i < party.length ? party[i] : enemies[i - party.length]).effects);
            }
        }
        // Escape is checked first because the party is still alive after a successful escape.
        if (escaped)
        {
            show(GameText.getEscapeSucceededText());
        }
        else if (alive(party))
        {
            won = true;
            victory();
        }
        else
        {
            show(GameText.getWipeoutText());
        }
    }

    /** The party chooses its actions; an escape ends the battle or costs the round. */
    private void command()
    {
        // Action indices: 0 attack, 1 skill, 2 item, 3 escape, 4 auto.
        String[] actions = new String[5];
        for (int i = 0; i < actions.length; i++)
        {
            actions[i] = GameText.getActionName(i);
        }
        // Once a member picks auto, every later member this round also attacks the first living
        // enemy without a prompt.
        boolean auto = false;
        for (int i = 0; i < party.length; i++)
        {
            // A null target list means nothing is chosen yet; the loop below asks again until a
            // choice sticks, so a cancel (-1 from choose matches no branch) just repeats the
            // prompt.
            party[i].targets = null;
        }
        for (int i = 0; i < party.length; i++)
        {
            Combatant c = party[i];
            while (c.targets == null && c.data.getHp() > 0 && !StatusEffect.isDisabled(c.effects))
            {
                int action = auto ? 4 : choose(c.data.name, actions);
                // Only skill and item are stored; attack and auto both act as type 0.
                c.actionType = (byte) (action == 1 || action == 2 ? action : 0);
                if (action == 0)
                {
                    c.targets = chooseTarget(enemies, false, false);
                }
                else if (action == 1)
                {
                    int[] ids = c.data.getSkills();
                    Vector usable = new Vector();
                    for (int j = 0; j < ids.length; j++)
                    {
                        SkillData skill = new SkillData(ids[j]);
                        // Skills are filtered by current MP; the cost is paid later in act.
                        if (skill.mpCost <= c.data.getMp())
                        {
                            usable.addElement(skill);
                        }
                    }
                    String[] names = new String[usable.size()];
                    for (int j = 0; j < names.length; j++)
                    {
                        SkillData skill = (SkillData) usable.elementAt(j);
                        names[j] = skill.name + " " + skill.mpCost;
                    }
                    int k = choose(c.data.name, names);
                    if (k >= 0)
                    {
                        SkillData skill = (SkillData) usable.elementAt(k);
                        c.itemId = skill.id;
                        // A skill with power above 0 aims at the enemies, otherwise at the party;
                        // target type 2 or 4 takes the whole side and 3 or 4 looks for fallen
                        // battlers.
                        c.targets = chooseTarget(skill.power > 0 ? enemies : party, skill.targetType == 2 || skill.targetType == 4,
                                skill.targetType == 3 || skill.targetType == 4);
                    }
                }
                else if (action == 2)
                {
                    Vector owned = RPGMIDlet.instance.inventory.items;
                    String[] names = new String[owned.size()];
                    for (int j = 0; j < names.length; j++)
                    {
                        int[] entry = (int[]) owned.elementAt(j);
                        names[j] = RPGMIDlet.instance.catalog.getItem(entry[0]).name + " " + entry[1];
                    }
                    int k = choose(c.data.name, names);
                    if (k >= 0)
                    {
                        ItemData item = RPGMIDlet.instance.catalog.getItem(((int[]) owned.elementAt(k))[0]);
                        c.itemId = item.id;
                        // The sign runs the other way for items: power below 0 aims at the
                        // enemies.
                        c.targets = chooseTarget(item.power < 0 ? enemies : party, item.targetType == 2 || item.targetType == 4,
                                item.targetType == 3 || item.targetType == 4);
                    }
                }
                else if (action == 3)
                {
                    if (!canEscape)
                    {
                        show(GameText.getCannotEscapeText());
                    }
                    else if (CombatResolver.rollFirstStrike(party, enemies))
                    {
                        // A successful escape uses the same roll as first strike.
                        escaped = true;
                        return;
                    }
                    else
                    {
                        show(GameText.getEscapeFailedText());
                        // A failed escape clears every choice, so act does nothing for the party
                        // this round while the enemies still act.
                        for (int j = 0; j < party.length; j++)
                        {
                            party[j].targets = null;
                        }
                        return;
                    }
                }
                else if (action == 4)
                {
                    auto = true;
                    // living(enemies) is not null here because run only calls command while
                    // enemies are alive.
                    c.targets = new Combatant[] {living(enemies)};
                }
            }
        }
    }

    /** Each living, able battler of side acts; enemies choose here. */
    private void turn(Combatant[] side)
    {
        for (int i = 0; i < side.length && alive(party) && alive(enemies); i++)
        {
            Combatant c = side[i];
            if (c.data.getHp() == 0 || StatusEffect.isDisabled(c.effects))
            {
                continue;
            }
            if (c.enemy)
            {
                c.actionType = 0;
                // A random party member is picked, and a fallen pick gives way to the first living
                // one.
                Combatant target = party[(Character.random.nextInt() >>> 1) % party.length];
                c.targets = new Combatant[] {target.data.getHp() > 0 ? target : living(party)};
                int[] ids = c.data.getSkills();
                // With skills and a one-in-three roll, the enemy tries a random skill and falls
                // back to a plain attack when its MP is too low.
                if (ids.length > 0 && (Character.random.nextInt() >>> 1) % 3 == 0)
                {
                    SkillData skill = new SkillData(ids[(Character.random.nextInt() >>> 1) % ids.length]);
                    if (skill.mpCost <= c.data.getMp())
                    {
                        c.actionType = 1;
                        c.itemId = skill.id;
                        Combatant[] own = skill.power > 0 ? party : enemies;
                        // Whole-side skills hit that side entirely; others hit its first living
                        // battler.
                        c.targets = skill.targetType == 2 || skill.targetType == 4 ? own : new Combatant[] {living(own)};
                    }
                }
            }
            act(c);
        }
    }

    /** Carries out the chosen action of c on its targets. */
    private void act(Combatant c)
    {
        // Null targets mean no action: cancelled, disabled or after a failed escape.
        if (c.targets == null)
        {
            return;
        }
        Catalog catalog = RPGMIDlet.instance.catalog;
        // A plain attack counts as target type 0, which needs living targets.
        int targetType = c.actionType == 1 ? new SkillData(c.itemId).targetType
                : c.actionType == 2 ? catalog.getItem(c.itemId).targetType : 0;
        boolean needDead = targetType == 3 || targetType == 4;
        Vector list = new Vector();
        for (int i = 0; i < c.targets.length; i++)
        {
            // Keeps only targets whose fallen state matches the need; e.g. a heal on living allies
            // passes over fallen ones.
            if ((c.targets[i].data.getHp() == 0) == needDead)
            {
                list.addElement(c.targets[i]);
            }
        }
        if (list.isEmpty() && c.targets.length == 1 && !needDead)
        {
            // a single target that fell meanwhile gives way to another of its side
            list.addElement(living(c.targets[0].enemy ? enemies : party));
        }
        // With no target left, no MP is spent and no item is used.
        if (list.isEmpty())
        {
            return;
        }
        Combatant[] targets = new Combatant[list.size()];
        list.copyInto(targets);
        String label;
        int animation;
        if (c.actionType == 1)
        {
            SkillData skill = new SkillData(c.itemId);
            state.selectedSkill = skill;
            // MP is paid and the item used once per action, however many targets it hits.
            c.data.setMp(c.data.getMp() - skill.mpCost);
            label = skill.name;
            animation = skill.animationId;
        }
        else if (c.actionType == 2)
        {
            ItemData item = catalog.getItem(c.itemId);
            state.selectedItem = item;
            // grant with -1 drops the inventory entry when its count reaches 0.
            catalog.grant(item.id, -1);
            label = item.name;
            animation = item.animationId;
        }
        else
        {
            state.selectedSkill = attackSkill;
            label = GameText.getActionName(0);
            animation = attackSkill.animationId;
        }
        String title = c.data.name + " " + label;
        lines = new String[] {title};
        // The animation plays once, before any hit is resolved.
        play(animation, targets);
        for (int i = 0; i < targets.length; i++)
        {
            Combatant t = targets[i];
            // The hit roll comes first, and damage is resolved only on a hit; the resolver keeps
            // each result until its next call.
            resolver.resolveHit(c, t);
            String text = t.data.name + " MISS";
            if (resolver.isHit())
            {
                resolver.resolveAttack(c, t);
                int damage = resolver.getDamage();
                // Negative damage is a heal and shows with a plus sign: -30 gives " +30".
                text = t.data.name + (damage < 0 ? " +" + -damage : " -" + damage);
                if (resolver.isCritical())
                {
                    text = GameText.getCriticalHitText() + " " + text;
                }
            }
            // Clamps HP and MP to 0 and the maximum, whatever the resolver left; e.g. HP -12
            // becomes 0, and 130 with a maximum of 120 becomes 120.
            t.data.setHp(Math.max(0, Math.min(t.data.getHp(), t.data.getMaxHp())));
            t.data.setMp(Math.max(0, Math.min(t.data.getMp(), t.data.getMaxMp())));
            if (t.data.getHp() == 0)
            {
                // A fallen battler loses all its effects.
                t.effects.removeAllElements();
            }
            lines = new String[] {title, text};
            // Each target's result stays on screen for 700 ms.
            pause(700);
        }
    }

    /** Plays battle animation id (0 none) on the targets over the scene. */
    private void play(int id, Combatant[] targets)
    {
        BattleAnimation animation = id > 0 ? BattleAnimation.load(id) : null;
        // With no animation id or no main sprite, the hits go ahead without an animation.
        if (animation == null || animation.sprites[0] == null)
        {
            return;
        }
        FrameAnimation main = animation.sprites[0];
        main.showsMainAnimation = true;
        main.x = 0;
        main.y = 0;
        Vector list = new Vector();
        list.addElement(main);
        for (int i = 0; i < party.length + enemies.length; i++)
        {
            Combatant c = i < party.length ? party[i] : enemies[i - party.length];
            boolean target = false;
            for (int j = 0; j < targets.length; j++)
            {
                target |= targets[j] == c;
            }
            c.sprite.isTarget = target;
            c.sprite.visible = target;
            c.sprite.animated = !target;
            if (target)
            {
                // The main sprite goes to the average target position, each term divided
                // separately. Example: two targets at x 60 and 100 give 30 + 50 = 80.
                main.x += c.sprite.x / targets.length;
                main.y += c.sprite.y / targets.length;
            }
            // Fallen battlers that are not targets are left out of the animation's sprite list.
            if (c.data.getHp() > 0 || target)
            {
                list.addElement(c.sprite);
            }
        }
        FrameAnimation[] sprites = new FrameAnimation[list.size()];
        list.copyInto(sprites);
        animation.setSprites(sprites);
        animation.render(canvas, graphics, this);
    }

    /** Victory: experience, gold and items, then the level-ups, page by page. */
    private void victory()
    {
        Vector messages = new Vector();
        messages.addElement(GameText.getBattleVictoryText());
        int exp = 0;
        for (int i = 0; i < enemies.length; i++)
        {
            // The party's experience is the sum of the enemies' exp values.
            exp += enemies[i].data.getExp();
        }
        messages.addElement(GameText.getExpPrefix() + exp);
        messages.addElement(GameText.getGoldPrefix() + gold);
        RPGMIDlet.instance.inventory.money += gold;
        for (int i = 0; i < drops.length; i += 2)
        {
            // The shifted value is non-negative, so the roll runs 1 to 100; a chance of 25
            // succeeds on 1 to 25.
            if ((Character.random.nextInt() >>> 16) % 100 + 1 <= drops[i + 1])
            {
                RPGMIDlet.instance.catalog.grant(drops[i], 1);
                messages.addElement(GameText.getObtainedPrefix() + RPGMIDlet.instance.catalog.getItem(drops[i]).name);
            }
        }
        for (int i = 0; i < party.length; i++)
        {
            if (party[i].data.getHp() > 0)
            {
                // Each living member gets the full total, not a share; fallen members get nothing.
                party[i].data.setExp(party[i].data.getExp() + exp);
                CombatResolver.applyGrowth(party[i].data, messages);
            }
        }
        // Pages hold up to rows lines, but a page is cut at levelUpLine. Example: rows 4, six
        // messages, levelUpLine 3: end is first 4, cut to 3, giving pages 0-2 and then 3-5.
        for (int start = 0; start < messages.size();)
        {
            int end = Math.min(start + rows, messages.size());
            if (state.levelUpLine > start && state.levelUpLine < end)
            {
                end = state.levelUpLine;
            }
            lines = new String[end - start];
            for (int i = start; i < end; i++)
            {
                lines[i - start] = (String) messages.elementAt(i);
            }
            waitKey();
            start = end;
        }
    }

    /** Lets the player pick one of options under title; -1 on the cancel key or with no options. */
    private int choose(String title, String[] options)
    {
        // An empty list shows the none text and returns -1, as if cancelled.
        if (options.length == 0)
        {
            show(GameText.getNoneText());
            return -1;
        }
        lines = new String[options.length + 1];
        lines[0] = title;
        System.arraycopy(options, 0, lines, 1, options.length);
        selected = 0;
        while (true)
        {
            int key = waitKey();
            if (key == GameCanvas.UP_PRESSED)
            {
                // Adding length - 1 before the modulo moves up without going negative and wraps
                // from the top to the bottom.
                selected = (selected + options.length - 1) % options.length;
            }
            else if (key == GameCanvas.DOWN_PRESSED)
            {
                selected = (selected + 1) % options.length;
            }
            else if (key == GameCanvas.FIRE_PRESSED || key == -7)
            {
                // The key value -7 returns -1, the cancel result.
                int choice = key == -7 ? -1 : selected;
                selected = -1;
                return choice;
            }
        }
    }

    /**
     * Lets the player pick a target on side (or the whole side); needDead asks for fallen ones.
     * Null on the cancel key.
     */
    private Combatant[] chooseTarget(Combatant[] side, boolean all, boolean needDead)
    {
        // On the enemy side the cursor starts at the first living enemy; on the party side at slot
        // 0.
        int index = side == enemies ? indexOf(side, living(side)) : 0;
        while (true)
        {
            cursor = all ? null : side[index];
            lines = new String[] {GameText.getTargetLabel() + (!all ? side[index].data.name
                    : side == enemies ? GameText.getAllEnemiesText() : GameText.getAllAlliesText())};
            int key = waitKey();
            if (key == -7)
            {
                cursor = null;
                return null;
            }
            if (key == GameCanvas.FIRE_PRESSED)
            {
                Vector valid = new Vector();
                for (int i = 0; i < side.length; i++)
                {
                    // The choice is checked only on confirm; a whole-side pick keeps just the
                    // battlers whose fallen state matches.
                    if ((all || i == index) && (side[i].data.getHp() == 0) == needDead)
                    {
                        valid.addElement(side[i]);
                    }
                }
                if (!valid.isEmpty())
                {
                    cursor = null;
                    Combatant[] chosen = new Combatant[valid.size()];
                    valid.copyInto(chosen);
                    return chosen;
                }
                show(GameText.getInvalidTargetText());
            }
            // Up or left steps by length - 1, which is one back after the modulo; down or right
            // steps one forward; any other key, including a rejected confirm, leaves the cursor
            // where it is.
            int step = key == GameCanvas.UP_PRESSED || key == GameCanvas.LEFT_PRESSED ? side.length - 1
                    : key == GameCanvas.DOWN_PRESSED || key == GameCanvas.RIGHT_PRESSED ? 1 : 0;
            do
            {
                // On the enemy side the cursor skips fallen enemies.
                index = (index + step) % side.length;
            }
            while (step != 0 && side == enemies && side[index].data.getHp() == 0);
        }
    }

    private static boolean alive(Combatant[] side)
    {
        // An empty side counts as beaten.
        return side.length > 0 && living(side) != null;
    }

    /** The first living battler of side, or null. */
    private static Combatant living(Combatant[] side)
    {
        for (int i = 0; i < side.length; i++)
        {
            if (side[i].data.getHp() > 0)
            {
                return side[i];
            }
        }
        return null;
    }

    private static int indexOf(Combatant[] side, Combatant c)
    {
        for (int i = 0; i < side.length; i++)
        {
            if (side[i] == c)
            {
                return i;
            }
        }
        // Not found returns 0, so a null c puts the cursor at the first slot.
        return 0;
    }

    /** Shows text until a key is pressed. */
    private void show(String text)
    {
        lines = new String[] {text};
        waitKey();
    }

    /** Shows the scene for ms milliseconds. */
    private void pause(int ms)
    {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
        {
            paint();
            TitleScreen.sleepMillis(40);
        }
    }

    /** Shows the scene until a key is pressed; the key state. */
    private int waitKey()
    {
        // Waiting for release first stops a held key from counting as a second press.
        TitleScreen.waitKeysReleased(canvas);
        int key;
        // The result is the whole key state mask, so two keys held at once match none of the
        // single-key checks in choose or chooseTarget.
        while ((key = canvas.getKeyStates()) == 0)
        {
            paint();
            TitleScreen.sleepMillis(40);
        }
        return key;
    }

    private void paint()
    {
        drawBackground(graphics);
        long time = System.currentTimeMillis();
        for (int i = 0; i < party.length + enemies.length; i++)
        {
            Combatant c = i < party.length ? party[i] : enemies[i - party.length];
            FrameAnimation s = c.sprite;
            if (c.data.getHp() > 0)
            {
                // Frames follow the wall clock modulo each sprite's duration, so idle animations
                // keep running between repaints.
                s.currentFrame = s.frameAt(0, time % s.getDuration());
                s.setPosition(s.getDrawX(), s.getDrawY());
                s.paint(graphics);
            }
        }
        drawForeground(graphics);
        canvas.flushGraphics();
    }

    /** The field, its background image and the panel frame. */
    public void drawBackground(Graphics g)
    {
        int x = TitleScreen.originX;
        int y = TitleScreen.originY;
        int w = TitleScreen.screenWidth;
        int h = TitleScreen.screenHeight;
        g.setColor(0x102040);
        g.fillRect(x, y, w, h);
        if (backgroundImage != null)
        {
            g.drawImage(backgroundImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0);
        g.fillRect(x, y + h - panelHeight(), w, panelHeight());
        g.setColor(0xFFFFFF);
        g.drawRect(x, y + h - panelHeight(), w - 1, panelHeight() - 1);
    }

    /** HP, MP and status effects at the battlers, the target cursor and the panel text. */
    public void drawForeground(Graphics g)
    {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < party.length + enemies.length; i++)
        {
            Combatant c = i < party.length ? party[i] : enemies[i - party.length];
            FrameAnimation s = c.sprite;
            // Fallen enemies get no label; party members keep theirs at 0 HP.
            if (c.data.getHp() > 0 || !c.enemy)
            {
                String text = c.enemy ? "" : c.data.getHp() + "/" + c.data.getMp();
                for (int j = 0; j < c.effects.size(); j++)
                {
                    text += " " + ((StatusEffect) c.effects.elementAt(j)).name;
                }
                g.drawString(text, s.x, s.getDrawY() + s.height, Graphics.TOP | Graphics.HCENTER);
            }
            if (c == cursor)
            {
                g.fillTriangle(s.getDrawX() - 8, s.y - 4, s.getDrawX() - 8, s.y + 4, s.getDrawX() - 2, s.y);
            }
        }
        int top = TitleScreen.originY + TitleScreen.screenHeight - panelHeight() + 2;
        int first = selected < 0 ? 1 : Math.max(1, selected + 3 - rows);
        for (int i = 0; i < rows && i < lines.length; i++)
        {
            int line = i == 0 || selected < 0 ? i : first + i - 1;
            if (line < lines.length)
            {
                String prefix = selected < 0 || i == 0 ? "" : line == selected + 1 ? "> " : "  ";
                g.drawString(prefix + lines[line], TitleScreen.originX + 4, top + i * font.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
