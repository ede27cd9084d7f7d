package unnamed;

/**
 * A layer played on the targets from startTime (ms of the owner's time).
 */
public final class TimedEffect
{
    public Animation2 owner;
    public int startTime;
    public Layer2 layer;
    public FrameAnimation[] targets;
    /** Compared by Animation2 with the layer's frame before it applies that frame's flash colour. */
    public int lastFrame = -1;

    public TimedEffect(Animation2 owner, int startTime, Layer2 layer, FrameAnimation[] targets)
    {
        this.owner = owner;
        this.startTime = startTime;
        this.layer = layer;
        this.targets = targets;
    }
}
