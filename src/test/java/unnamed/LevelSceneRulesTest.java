/*
 * Tests LevelScene on its own, on a StageConfig built from bytes in memory rather than from game
 * data. The private reward roll and banner bounce are reached by reflection and called directly,
 * so their results can be counted frame by frame. A second test steps update and sets phase fields
 * by hand to check that empty scene names and an empty reward list still let the scene reach its
 * end.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.jupiter.api.Test;

import current.RPGMIDlet;

class LevelSceneRulesTest
{
    /**
     * Scans the inventory's int pairs {id, count} and returns the count of the first pair with
     * that id, or 0 when no pair has it.
     */
    static int count(int id)
    {
        for (Object o : RPGMIDlet.instance.inventory.items)
        {
            if (((int[]) o)[0] == id)
            {
                return ((int[]) o)[1];
            }
        }
        return 0;
    }

    /** A circle game whose five scenes are all scene, with the reward pairs given. */
    static StageConfig config(String scene, int[] rewards) throws Exception
    {
        // The write order has to match what the StageConfig constructor reads: an int, the scene
        // names with their flags, three empty strings, then the reward count and the values.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeUTF(scene);
        out.writeBoolean(false);
        out.writeUTF(scene);
        out.writeBoolean(false);
        for (String s : new String[] {scene, scene, scene})
        {
            out.writeUTF(s);
        }
        out.writeBoolean(false);
        for (String s : new String[] {"", "", ""})
        {
            out.writeUTF(s);
        }
        out.writeInt(rewards.length);
        for (int v : rewards)
        {
            out.writeInt(v);
        }
        return new StageConfig(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    void rewardBandsAndBannerBounce() throws Exception
    {
        Game game = GameWalkTest.newGame();
        // The values are pairs of item id and weight, as the later assertion on bands shows: item
        // 1 weighs 0, item 2 covers 1-10 and item 4 covers 11-100 of a total of 100.
        StageConfig config = config("0", new int[] {1, 0, 2, 10, 4, 90});
        LevelScene scene = new LevelScene(config, game.graphics);
        Method roll = LevelScene.class.getDeclaredMethod("rollReward");
        roll.setAccessible(true);
        // Over 200 rolls, item 4 at 90 in 100 almost surely outnumbers item 2 at 10 in 100, and
        // both almost surely appear, so the random assertions hold in practice.
        for (int i = 0; i < 200; i++)
        {
            roll.invoke(scene);
        }
        // a band of weight 0 never wins; bands 1-10 and 11-100 both do
        assertEquals(0, count(1));
        assertEquals(200, count(2) + count(4));
        assertTrue(count(2) > 0 && count(4) > count(2));

        Method bounce = LevelScene.class.getDeclaredMethod("bounceSprite", Sprite.class);
        bounce.setAccessible(true);
        // lineY is private and read by reflection; its first entry is the line that every offset
        // in ys is measured from.
        int top = ((int[]) Emu.get(scene, "lineY"))[0];
        Sprite banner = new Sprite(Image.createImage(8, 8));
        banner.setPosition(0, top + 30);
        List<Integer> ys = new ArrayList<>();
        // calls starts at 1 to count the call that returns true, which ends the loop before the
        // body can count it.
        int calls = 1;
        while (!(Boolean) bounce.invoke(scene, banner))
        {
            // Only a changed offset is recorded, so frames where the banner holds still add
            // nothing to ys.
            if (ys.isEmpty() || ys.get(ys.size() - 1) != banner.getY() - top)
            {
                ys.add(banner.getY() - top);
            }
            calls++;
        }
        // The position after the final call is added here, because the loop exits before recording
        // it.
        ys.add(banner.getY() - top);
        // halves the way to the top line (plus 3 px), then snaps down, up and down to the other lines
        assertEquals(Arrays.asList(30, 12, 3, -1, 0, 10, 5, 7), ys);
        assertEquals(16, calls);
    }

    @Test
    void emptySceneNamesAndNoRewardPlayThrough() throws Exception
    {
        Game game = GameWalkTest.newGame();
        LevelScene scene = new LevelScene(config("", new int[0]), game.graphics);
        // The 1000-frame cap stops a scene that never reaches phase 2 from hanging the test.
        for (int i = 0; i < 1000 && scene.phase != 2; i++)
        {
            scene.update();
        }
        // fire while the circle closes; a won game with no reward pairs shows an empty panel
        scene.won = true;
        scene.step = 0;
        scene.phase = 4;
        for (int i = 0; i < 1000 && !scene.dialogFinished; i++)
        {
            scene.update();
        }
        // Reaching phase 5 with dialogFinished shows that an empty reward list does not stall the
        // end panel.
        assertEquals(5, scene.phase);
        assertTrue(scene.dialogFinished);
    }
}
