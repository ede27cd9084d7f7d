/*
 * Shifts a Graphics origin so the screen shakes over a few draws. Each shake call zeroes the
 * translation, then applies an offset whose sign alternates with step, so even and odd calls land
 * on opposite sides. Modes 1 to 3 shake vertically by 1, 3 or 5 pixels, modes 4 to 6 horizontally
 * by the same amounts, and modes 7 to 9 use random offsets. isFinished is true whenever step is a
 * multiple of 4.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

//////////////////////////////////////////////////////////////////////////////

public final class Shaker {

	/**
	 * Shared by all shakers; the static block creates it.
	 */
	private static Random random;
	private short offsetX;
    private short offsetY;
	/**
	 * Count of shake calls in a known mode; its parity picks the side.
	 */
	private short step;
	private byte mode;

	public Shaker (byte mode) {
		this.mode = mode;
	}

	public final void shake (Graphics g) {
		// zero translation
		g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
		switch (mode) {
		case 1: // vertical shaking
			if (step % 2 == 0) {
				g.translate(0, -1);
			} else {
				g.translate(0, 1);
			}
			step ++;
			break;
		case 2: // vertical shaking
			if (step % 2 == 0) {
				g.translate(0, -3);
			} else {
				g.translate(0, 3);
			}
			step ++;
			break;
		case 3: // vertical shaking
			if (step % 2 == 0) {
				g.translate(0, -5);
			} else {
				g.translate(0, 5);
			}
			step ++;
			break;
		case 4: // horizontal shaking
			if (step % 2 == 0) {
				g.translate(-1, 0);
			} else {
				g.translate(1, 0);
			}
			step ++;
			break;
		case 5: // horizontal shaking
			if (step % 2 == 0) {
				g.translate(-3, 0);
			} else {
				g.translate(3, 0);
			}
			step ++;
			break;
		case 6: // horizontal shaking
			if (step % 2 == 0) {
				g.translate(-5, 0);
			} else {
				g.translate(5, 0);
			}
			step ++;
			break;
		case 7: // random 1
			// Even calls pick new offsets and apply them. Odd calls apply their negation, which
			// mirrors the point because the translation was just zeroed.
			if (step % 2 == 0) {
				// nextInt() % 2 gives -1, 0 or 1 on each axis. Modes 8 and 9 widen this to -3..3
				// and -5..5.
				offsetX = (short)(random.nextInt() % 2);
				offsetY = (short)(random.nextInt() % 2);
				g.translate(offsetX, offsetY);
			}
			else g.translate(-offsetX, -offsetY);
			step ++;
			break;
		case 8: // random 2
			if (step % 2 == 0) {
				offsetX = (short)(random.nextInt() % 4);
				offsetY = (short)(random.nextInt() % 4);
				g.translate(offsetX, offsetY);
			}
			else g.translate(-offsetX, -offsetY);
			step ++;
			break;
		case 9: // random 3
			if (step % 2 == 0) {
				offsetX = (short)(random.nextInt() % 6);
				offsetY = (short)(random.nextInt() % 6);
				g.translate(offsetX, offsetY);
			}
			else g.translate(-offsetX, -offsetY);
			step ++;
			break;
		}
	}

	public final boolean isFinished () {
		// True before the first call and after 4, 8 and so on. With an unknown mode step stays 0,
		// so the shaker counts as finished after a single call.
		if (step % 4 == 0) {
			return true;
		} else {
			return false;
		}
	}

	static {
		random = new Random();
	}
}

//////////////////////////////////////////////////////////////////////////////
