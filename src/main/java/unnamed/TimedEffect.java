package unnamed;

/**
 * A layer played on the targets from startTime (ms of the owner's time).
 */
public final class TimedEffect
{
    public BattleAnimation owner;
    public int startTime;
    public AnimationLayer layer;
    public FrameAnimation[] targets;
    /** Compared by BattleAnimation with the layer's frame before it applies that frame's flash colour. */
    public int lastFrame = -1;

    public TimedEffect(BattleAnimation owner, int startTime, AnimationLayer layer, FrameAnimation[] targets)
    {
        this.owner = owner;
        this.startTime = startTime;
        this.layer = layer;
        this.targets = targets;
    }
}
