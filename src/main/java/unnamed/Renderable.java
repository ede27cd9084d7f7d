/*
 * Declares two drawing passes onto a Graphics: background and foreground.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable {

    void drawBackground(Graphics graphics);

    void drawForeground(Graphics graphics);
}
