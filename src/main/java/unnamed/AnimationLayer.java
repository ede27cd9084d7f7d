package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A layer of a battle animation, read inline from /file/animation/<id>: int sprite id
 * (/file/newsprite/, 0 = no layer).
 */
public final class AnimationLayer
{
    public FrameAnimation sprite;

    public AnimationLayer(DataInputStream input)
    {
        try
        {
            int id = input.readInt();
            if (id > 0)
            {
                sprite = FrameAnimation.load(id, "/file/newsprite/");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
