package unnamed;

/** One entry of the animation registry: a horizontal strip of frames shown over a map sprite. */
public class Animation
{
    public String imageName;
    public int frameCount;
    // per-frame delay in ms
    public int[] frameDelays;
    // cells of 24 px left and up from the sprite
    public int offsetX;
    public int offsetY;
}
