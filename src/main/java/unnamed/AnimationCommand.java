/*
 * Builds an animation command from a stream and plays it. The constructor reads the animation id,
 * target id, two flags and a resting frame, then slices the animation's image into equal-width
 * frames. update places the sprite over the player or a matching event, then plays every frame
 * with a full redraw, flush and sleep. If either flag is set, it hands the sprite, resting on the
 * stored frame, to the game as its overlay.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Command 14: plays an animation strip over the player or an event, and may leave it shown. */
public final class AnimationCommand extends Component {
    private int targetId;
    private int frame;
    private boolean anchored;
    private boolean sequenced;
    private Sprite sprite;
    private Animation animation;

    AnimationCommand(final DataInputStream stream) {
        this.type = 14;
        try {
            // Fields are read in this fixed order: animation id, target id, anchored, sequenced,
            // resting frame.
            final int spriteId = stream.readInt();
            this.targetId = stream.readInt();
            this.anchored = stream.readBoolean();
            this.sequenced = stream.readBoolean();
            this.frame = stream.readInt();
            this.animation = GameState.get(spriteId);
            // The shared static path buffer is cleared first so text from an earlier load does not
            // prefix this path.
            Component.pathBuffer.delete(0, Component.pathBuffer.length());
            Component.pathBuffer.append("/images/");
            final Image image = Game.instance.loadImage(Component.pathBuffer.append(this.animation.imageName).toString());
            // Frames are equal slices of the strip's width, so a 96-pixel strip with 4 frames
            // gives 24-pixel frames.
            this.sprite = new Sprite(image, image.getWidth() / this.animation.frameCount, image.getHeight());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void update() {
        final int[] frames = this.animation.frameDelays;
        int x = 0;
        int y = 0;
        if (targetId == -1) {
            // The map layer position is only taken when at least one event exists
            if (Game.instance.map.events.size() > 0) {
                // Centres a 24-pixel cell on the target and aligns its bottom with the target's,
                // then shifts it left and up by whole cells; width 32 at x 100 with offsetX 1
                // gives 4 + 100 - 24 = 80.
                x = (Game.instance.player.getWidth() - 24) / 2 + Game.instance.player.getX() - this.animation.offsetX * 24;
                y = Game.instance.player.getHeight() - 24 + Game.instance.player.getY() - this.animation.offsetY * 24;
            }
        } else {
            // The first event whose id matches wins. If none matches, the position stays at
            // 0,0.
            for (int k = 0; k < Game.instance.map.events.size(); ++k) {
                final MapEvent event = (MapEvent) Game.instance.map.events.elementAt(k);
                if (event.id != targetId) {
                    continue;
                }
                x = (event.sprite.getWidth() - 24) / 2 + event.sprite.getX() - this.animation.offsetX * 24;
                y = event.sprite.getHeight() - 24 + event.sprite.getY() - this.animation.offsetY * 24;
                break;
            }
        }
        this.sprite.setPosition(x + Game.instance.cameraX, y + Game.instance.cameraY);
        // Blocks until every frame delay has elapsed, and frameDelays needs at least frameCount
        // entries.
        for (int i = 0; i < this.animation.frameCount; ++i) {
            Game.instance.redraw();
            this.sprite.paint(Game.instance.graphics);
            Game.instance.canvas.flushGraphics();
            this.sprite.nextFrame();
            TitleScreen.sleepMillis(frames[i]);
        }
        if (anchored) {
            this.sprite.setFrame(frame);
            // The stored position leaves out the camera offset that was added only for painting.
            Game.instance.spriteX = x;
            Game.instance.spriteY = y;
            Game.instance.overlaySprite = this.sprite;
        }
        if (sequenced) {
            this.sprite.setFrame(frame);
            Game.instance.spriteX = x;
            Game.instance.spriteY = y;
            Game.instance.overlaySequenced = sequenced;
            Game.instance.overlaySprite = this.sprite;
            Game.instance.overlayFrames = frames;
        }
    }
}
