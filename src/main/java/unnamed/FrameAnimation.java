package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite animation from dir + id or name (/file/newsprite/, /file2/newsprite/): UTF image name
 * under /images/ (the frames' cells, left to right and top to bottom), short cell width, short cell
 * height, short n, n frames (FrameInfo). Frame i shows cell i.
 */
public class FrameAnimation
{
    public FrameInfo[] frames;
    public int currentFrame;
    /** Transform of the drawn cell (2 = Sprite.TRANS_MIRROR). */
    public int flipMode;
    public int width;
    public int height;
    /** Centre on the battle field. */
    public int x;
    public int y;
    /** Battle animation roles: layers are drawn on visible sprites, moves play on targets. */
    public boolean visible = true;
    public boolean isTarget;
    public boolean showsMainAnimation;
    public boolean animated;
    /** The sprite a move of a target moves. */
    public FrameAnimation effectSprite = this;
    private Image image;
    private int drawX;
    private int drawY;

    /** The animation dir + name, or null when there is none. */
    public static FrameAnimation create(String name, String dir)
    {
        InputStream stream = FrameAnimation.class.getResourceAsStream(dir + name);
        if (stream == null)
        {
            System.out.println("newsprite error " + dir + name);
            return null;
        }
        FrameAnimation animation = new FrameAnimation();
        DataInputStream in = new DataInputStream(stream);
        try
        {
            animation.image = TitleScreen.loadImage("/images/" + in.readUTF());
            animation.width = in.readShort();
            animation.height = in.readShort();
            animation.frames = new FrameInfo[in.readShort()];
            for (int i = 0; i < animation.frames.length; i++)
            {
                animation.frames[i] = new FrameInfo(in);
            }
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return animation;
    }

    public static FrameAnimation load(int id, String dir)
    {
        return create(String.valueOf(id), dir);
    }

    public void setPosition(int x, int y)
    {
        drawX = x;
        drawY = y;
    }

    /** Draws the current frame at the position set last. */
    public void paint(Graphics g)
    {
        if (image != null)
        {
            int columns = image.getWidth() / width;
            g.drawRegion(image, currentFrame % columns * width, currentFrame / columns * height, width, height,
                    flipMode, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void nextFrame()
    {
        currentFrame = (currentFrame + 1) % frames.length;
    }

    public FrameInfo getCurrentFrame()
    {
        return frames[currentFrame];
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getDrawX()
    {
        return x - width / 2;
    }

    public int getDrawY()
    {
        return y - height / 2;
    }

    public int getFrameLength(int frame)
    {
        return frames[frame].duration;
    }

    /** Total time of all frames, ms. */
    public int getDuration()
    {
        return frameStart(0, frames.length);
    }

    /** The time frame begins when the animation starts at start. */
    public int frameStart(int start, int frame)
    {
        for (int i = 0; i < frame; i++)
        {
            start += frames[i].duration;
        }
        return start;
    }

    /** The frame shown at time when the animation starts at start; -1 before the start or after the end. */
    public int frameAt(int start, long time)
    {
        long t = time - start;
        if (t >= 0)
        {
            for (int i = 0; i < frames.length; i++)
            {
                t -= frames[i].duration;
                if (t < 0)
                {
                    return i;
                }
            }
        }
        return -1;
    }
}
