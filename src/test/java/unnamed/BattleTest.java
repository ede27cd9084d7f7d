/*
 * Runs battles in the emulator and tests their rules. Some tests run a whole Battle on its own
 * thread and answer its prompts with key taps. Others call CombatResolver, StatusEffect and
 * BattleAnimation directly on new combatants. State shared across tests is static: the canvas and
 * its graphics, made once; Character.random, which roll() fixes so that every roll comes out as a
 * chosen number; Battle.state; and the MIDlet's party and inventory, which hero() replaces.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import current.CharacterData;
import current.SkillData;
import current.Party;
import current.Inventory;
import current.RPGMIDlet;
import current.StatusEffect;

class BattleTest
{
    static GameCanvas canvas;
    static Graphics graphics;
    static Thread thread;

    @BeforeAll
    static void startEmulator()
    {
        Emu.start();
        // The instance initializer stores the canvas's Graphics in the static field while the
        // anonymous subclass is built, and the battles draw into it.
        canvas = new GameCanvas(false)
        {
            {
                graphics = getGraphics();
            }
        };
        // Replaces the title screen with this canvas and waits until the emulator reports it
        // current, so that key taps reach it.
        Display.getDisplay(RPGMIDlet.instance).setCurrent(canvas);
        Emu.waitFor(() -> Emu.current() == canvas, 10000);
    }

    /** Every roll of the game's random comes out as r (1..100). */
    static void roll(int r)
    {
        // Only nextInt() is overridden: (r - 1) << 16 gives 0 for r = 1 and 99 << 16 for r = 100.
        // It stays in force until the next roll() or start().
        Character.random = new Random()
        {
            public int nextInt()
            {
                return (r - 1) << 16;
            }
        };
    }

    static CharacterData hero()
    {
        // A new inventory and a one-member party, so the money, items and exp asserted later start
        // from this test.
        RPGMIDlet.instance.inventory = new Inventory();
        RPGMIDlet.instance.party = new Party();
        CharacterData hero = new CharacterData(1);
        RPGMIDlet.instance.party.members.addElement(hero);
        return hero;
    }

    static Battle start(int id)
    {
        // A real Random, so a fixed roll left by an earlier test doesn't steer this battle.
        Character.random = new Random();
        Battle battle = new Battle(canvas, graphics, new int[] {id});
        // run() blocks while it polls keys, so it gets its own thread and the test feeds it taps.
        thread = new Thread(battle::run);
        thread.start();
        return battle;
    }

    static String[] lines(Battle battle)
    {
        return (String[]) Emu.get(battle, "lines");
    }

    /** Waits until the battle shows line 0 = text and polls the keys, then presses key. */
    static void answer(Battle battle, String text, int key)
    {
        Emu.waitFor(() -> {
            // Inside waitKey but not in waitKeysReleased means the battle thread is polling for a
            // new key. The tap is then read as input, not spent while the battle waits for keys to
            // be released.
            String stack = java.util.Arrays.toString(thread.getStackTrace());
            return text.equals(lines(battle)[0]) && stack.contains(".waitKey(") && !stack.contains("waitKeysReleased");
        }, 10000);
        Emu.press(key);
    }

    /** Presses FIRE (attack the first enemy, next page) until run() has returned. */
    static void finish()
    {
        // A 60 s cap: if the thread is still alive, the assertion below fails the test instead of
        // letting it hang.
        long end = System.currentTimeMillis() + 60000;
        while (thread.isAlive() && System.currentTimeMillis() < end)
        {
            Emu.press(Emu.FIRE);
        }
        assertFalse(thread.isAlive());
    }

    @Test
    void wonBattleGivesExpGoldItemsAndLevelUp()
    {
        CharacterData hero = hero();
        // Attack 300 lets plain FIRE presses, which attack the first enemy, end the battle.
        hero.setAttack(300);
        Battle battle = start(1);
        finish();
        assertTrue(battle.won);
        assertFalse(battle.escaped);
        assertEquals(50, RPGMIDlet.instance.inventory.money);
        assertEquals(1, ((int[]) RPGMIDlet.instance.inventory.items.elementAt(0))[0]);
        assertEquals(16 - 10, hero.getExp());
        assertEquals(72, hero.getMaxHp());
        assertTrue(hero.knowsSkill(3));
        // victory, exp, gold, item, then the level-up lines on their own page
        assertEquals(4, Battle.state.levelUpLine);
    }

    @Test
    void growthStopsAtTheMaxLevel()
    {
        CharacterData hero = hero();
        hero.setLevel(9);
        hero.setExp(1000);
        CombatResolver.applyGrowth(hero, new Vector());
        // level 9 needs 90 exp; level 10 is the hero's max, so the rest stays
        assertEquals(10, hero.getLevel());
        // 1000 - 90 = 910, so only the cost of the one level gained is taken.
        assertEquals(910, hero.getExp());
        assertEquals(60 + 12 * 9, hero.getMaxHp());
    }

    @Test
    void lostBattleCannotBeEscaped()
    {
        CharacterData hero = hero();
        Battle battle = start(2);
        // The three downs and fire pick the same command as in the escape test below, and battle 2
        // refuses it.
        answer(battle, hero.name, Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        answer(battle, GameText.getCannotEscapeText(), Emu.FIRE);
        finish();
        assertEquals(GameText.getWipeoutText(), lines(battle)[0]);
        assertFalse(battle.won);
        assertFalse(battle.escaped);
        assertEquals(0, hero.getHp());
    }

    @Test
    void escapeSucceedsForTheFasterSide()
    {
        CharacterData hero = hero();
        // Agility 1000 makes the hero's side the faster one.
        hero.setAgility(1000);
        Battle battle = start(1);
        answer(battle, hero.name, Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        answer(battle, GameText.getEscapeSucceededText(), Emu.FIRE);
        finish();
        assertTrue(battle.escaped);
        assertFalse(battle.won);
        // Fleeing pays nothing into the new inventory.
        assertEquals(0, RPGMIDlet.instance.inventory.money);
    }

    @Test
    void attackHitsCriticallyMissesAndAlwaysHitsSleepers()
    {
        hero();
        Combatant a = new Combatant(new CharacterData(1), false);
        Combatant d = new Combatant(new CharacterData(101), true);
        Battle.state = new Battle.State();
        Battle.state.selectedSkill = new SkillData(0);
        CombatResolver r = new CombatResolver();
        // roll(1) gives a hit and a critical: (30 - 3) / 2 is 13 in int division, minus 1 is 12,
        // doubled is 24, and d's HP drops to 6.
        roll(1);
        r.resolveHit(a, d);
        // attack 20 + strength 5 + sword 5 against defense 4 + vitality 2: (30 - 3) / 2 - 1, doubled
        assertTrue(r.isHit() && r.isCritical());
        assertEquals(24, r.getDamage());
        assertEquals(6, d.data.getHp());
        // roll(100) misses and leaves HP unchanged.
        roll(100);
        r.resolveHit(a, d);
        assertFalse(r.isHit());
        assertEquals(6, d.data.getHp());
        // As in the next test, the third argument is the chance, so roll 100 still lands effect 1.
        // While it lasts, the same roll hits, though not critically.
        StatusEffect.inflict(d, 1, 100, 100, 2);
        assertTrue(StatusEffect.isDisabled(d.effects));
        r.resolveHit(a, d);
        assertTrue(r.isHit());
        assertFalse(r.isCritical());
        // At roll 100 the attack leaves the effect on; at roll 1 the same attack removes it.
        r.resolveAttack(a, d);
        assertEquals(1, d.effects.size());
        roll(1);
        r.resolveAttack(a, d);
        assertEquals(0, d.effects.size());
    }

    @Test
    void statusModifiersScaleAndRunOut()
    {
        Combatant c = new Combatant(new CharacterData(101), true);
        roll(30);
        // A roll of 30 fails a chance of 29 and lands a chance of 30.
        StatusEffect.inflict(c, 7, 29, 150, 1);
        assertEquals(0, c.effects.size());
        StatusEffect.inflict(c, 7, 30, 150, 1);
        // A second inflict of effect 7 replaces the first: one entry, with modifier 200.
        StatusEffect.inflict(c, 7, 30, 200, 1);
        assertEquals(1, c.effects.size());
        assertEquals(200, StatusEffect.getModifier(c.effects, 7));
        // An effect id not on the list reads as 100.
        assertEquals(100, StatusEffect.getModifier(c.effects, 6));
        assertFalse(StatusEffect.isDisabled(c.effects));
        // One tick uses up a duration of 1 and drops the entry.
        StatusEffect.tick(c.effects);
        assertEquals(0, c.effects.size());
    }

    @Test
    void skillsHurtWithSpreadAndHeal()
    {
        hero();
        Combatant a = new Combatant(new CharacterData(1), false);
        Combatant d = new Combatant(new CharacterData(101), true);
        CombatResolver r = new CombatResolver();
        Battle.state = new Battle.State();
        Battle.state.selectedSkill = new SkillData(1);
        a.actionType = 1;
        a.itemId = 1;
        roll(1);
        r.resolveHit(a, d);
        // power 20 * (100 + magic 5 + spirit 5) % = 22, spread -10 %
        assertEquals(20, r.getDamage());
        // d's HP goes to 10 after the 20 damage.
        assertEquals(10, d.data.getHp());
        Battle.state.selectedSkill = new SkillData(2);
        a.itemId = 2;
        a.data.setHp(5);
        r.resolveHit(a, a);
        // Skill 2 heals: the damage is negative, and HP goes from 5 + 33 to 38.
        assertEquals(-33, r.getDamage());
        assertEquals(38, a.data.getHp());
        a.data.setHp(0);
        r.resolveHit(a, a);
        // The heal doesn't raise a combatant at 0 HP.
        assertEquals(0, a.data.getHp());
    }

    @Test
    void itemsHealRestoreMpAndReviveOnlyTheirTargets()
    {
        hero();
        Combatant a = new Combatant(new CharacterData(1), false);
        Combatant ally = new Combatant(new CharacterData(2), false);
        CombatResolver r = new CombatResolver();
        Battle.state = new Battle.State();
        a.actionType = 2;
        // Roll 50 holds for every item use below.
        roll(50);
        Battle.state.selectedItem = RPGMIDlet.instance.catalog.getItem(a.itemId = 1);
        ally.data.setHp(10);
        r.resolveHit(a, ally);
        // Item 1 heals 30: from 10 to 40.
        assertEquals(40, ally.data.getHp());
        ally.data.setMp(0);
        Battle.state.selectedItem = RPGMIDlet.instance.catalog.getItem(a.itemId = 2);
        r.resolveHit(a, ally);
        assertEquals(10, ally.data.getMp());
        // Restoring MP is also reported as negative damage.
        assertEquals(-10, r.getDamage());
        Battle.state.selectedItem = RPGMIDlet.instance.catalog.getItem(a.itemId = 4);
        r.resolveHit(a, ally);
        // Item 4 misses a living target but brings a fallen one back at 20 HP; item 1 misses a
        // fallen one.
        assertFalse(r.isHit());
        ally.data.setHp(0);
        r.resolveHit(a, ally);
        assertTrue(r.isHit());
        assertEquals(20, ally.data.getHp());
        Battle.state.selectedItem = RPGMIDlet.instance.catalog.getItem(a.itemId = 1);
        ally.data.setHp(0);
        r.resolveHit(a, ally);
        assertFalse(r.isHit());
    }

    @Test
    void firstStrikeFollowsTheSpeedRatio()
    {
        Combatant[] party = {new Combatant(new CharacterData(1), false)};
        Combatant[] enemies = {new Combatant(new CharacterData(101), true), new Combatant(new CharacterData(102), true)};
        // speeds 10 against (8 + 12) / 2: 50 %
        roll(50);
        // Speed 10 against an average of 10 gives 50 %, so roll 50 lands first strike and roll 51
        // doesn't.
        assertTrue(CombatResolver.rollFirstStrike(party, enemies));
        roll(51);
        assertFalse(CombatResolver.rollFirstStrike(party, enemies));
        // no speed on a side: 50 %
        party[0].data.setAgility(0);
        roll(50);
        assertTrue(CombatResolver.rollFirstStrike(party, enemies));
    }

    @Test
    void animationPlaysItsWholeTimeAndSchedulesMoves()
    {
        hero();
        BattleAnimation animation = BattleAnimation.load(1);
        Combatant target = new Combatant(new CharacterData(101), true);
        target.sprite.isTarget = true;
        // The target flag and the sprite list are set before pendingTasks and timedEffects are
        // read below.
        animation.setSprites(new FrameAnimation[] {animation.sprites[0], target.sprite});
        Vector tasks = (Vector) Emu.get(animation, "pendingTasks");
        ActiveTask task = (ActiveTask) tasks.elementAt(0);
        // the move starts with main frame 1, after frame 0's 100 ms
        assertEquals(100, task.startTime);
        assertEquals(0, ((TimedEffect) ((Vector) Emu.get(animation, "timedEffects")).elementAt(0)).startTime);
        long begin = System.currentTimeMillis();
        // render blocks until the animation has played, at least 400 ms here, and leaves
        // elapsedTime back at 0.
        animation.render(canvas, graphics, null);
        assertTrue(System.currentTimeMillis() - begin >= 400);
        assertEquals(0, animation.elapsedTime);
    }
}
