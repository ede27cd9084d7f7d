package unnamed;

/**
 * A sprite move played on a target's sprite from startTime (ms of the owner's time).
 */
public final class ActiveTask
{
    public BattleAnimation owner;
    public int startTime;
    public SpriteMove move;
    public FrameAnimation sprite;

    public ActiveTask(BattleAnimation owner, int startTime, SpriteMove move, FrameAnimation sprite)
    {
        this.owner = owner;
        this.startTime = startTime;
        this.move = move;
        this.sprite = sprite;
    }

    /** True when the move is not playing at the owner's time: not begun yet or over. */
    public boolean isFinished()
    {
        return move.findSegment(startTime, owner.elapsedTime) < 0;
    }
}
