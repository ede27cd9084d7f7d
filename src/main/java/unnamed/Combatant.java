package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import current.CharacterData;

/**
 * A party member or an enemy in a battle: its data, status effects, sprite and chosen action.
 */
public class Combatant
{
    public CharacterData data;
    /** StatusEffect elements. */
    public Vector effects = new Vector();
    /** 0 attack, 1 skill, 2 item. */
    public byte actionType;
    /** Skill id (1) or item id (2). */
    public int itemId;
    FrameAnimation sprite;
    boolean enemy;
    /** Targets of the chosen action; null = no action this round. */
    Combatant[] targets;

    Combatant(CharacterData data, boolean enemy)
    {
        this.data = data;
        this.enemy = enemy;
        sprite = FrameAnimation.load(data.spriteId, "/file/newsprite/");
        if (!enemy)
        {
            // the party faces the enemies on the left
            sprite.flipMode = Sprite.TRANS_MIRROR;
        }
    }
}
