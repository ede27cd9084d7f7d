/*
 * Holds one dialogue message read from a binary stream and paints it: a framed panel, an optional
 * portrait image or frame animation, an optional outlined name label, and up to three lines of
 * text coloured by ranges. The constructor reads flags and mode numbers that decide which optional
 * fields follow. It sets none of the layout fields (panel, label and content coordinates, line
 * positions, per-line limits) and loads no image or animation, so these must be assigned before
 * drawText runs. Each drawText call repaints the whole box after Game.instance.redraw and draws
 * the text slice it is given, reporting when the visible lines are full. paintNineSlice and
 * limitFrameRate are standalone helpers for framed windows and a 33 ms frame pace.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MessageBlock extends Component
{
	/**
	 * drawText recomputes the per-line limits itself only when this is 2.
	 */
	int maxLines;
	String text;
	String shownText;
	/**
	 * Each row is {colour, first index, end index} over text positions, with the end exclusive, as
	 * drawText tests pos >= [1] and pos < [2].
	 */
	int[][] colorRanges;
	/** The ranges as read; a "#n#" message shifts a copy of them each time it is shown. */
	int[][] rangesRead;
	boolean hasVariables;
	int charDelay;
	private boolean showPanel;
	int panelPosition;

	/**
	 * 0 means the stream carries no portrait data. 2 adds boxParam, and 3 and 4 add boxParam and
	 * boxFlag. With 4, drawText paints the panel over the portrait instead of under it.
	 */
	int boxType;

	int boxParam;
	boolean boxFlag;

	/**
	 * 0 is a still image with an optional overlay; 1 and 2 are a frame animation.
	 */
	int portraitMode;
	boolean mirrored;

	String imageName;
	Image image;
	boolean hasOverlay;
	String overlayName;
	Image overlayImage;
	private int overlayX;
	private int overlayY;

	String animName;
	FrameAnimation animation;
	private boolean loopAnim;
	long lastFrameTime;
	long elapsedTime;

	boolean hasLabel;
	String label;
	private int labelColor;
	private int outlineColor;
	/**
	 * 0 draws a framed label at labelX/labelY; 1 draws an unframed label at contentX + 3,
	 * labelBaseY.
	 */
	int labelMode;

	int labelAlign;

	int frameWidth;
	int altOffset;

	int panelY;
	int panelHeight;

	int labelX;

	int labelY;

	int contentX;
	int contentY;

	int labelBaseY;
	int lineY0;
	int lineY1;
	int lineY2;

	/**
	 * drawText moves to the next line when the column reaches that line's limit.
	 */
	int maxCharsLine0;
	int maxCharsLine1;
	int maxCharsLine2;

	MessageBlock(DataInputStream stream)
	{
		maxLines = 3;

		panelHeight = 64;

		type = 1;

		try {
			// The count is a signed byte, so at most 127 ranges can be stored.
			colorRanges = new int[stream.readByte()][3];
			for (int i = 0; i < colorRanges.length; i++) {
				colorRanges[i][0] = stream.readInt();
				colorRanges[i][1] = stream.readInt();
				colorRanges[i][2] = stream.readInt();
			}
			// After construction both fields refer to the same array.
			rangesRead = colorRanges;
			text = stream.readUTF();
			charDelay = stream.readInt();
			hasVariables = stream.readBoolean();
			showPanel = stream.readBoolean();
			panelPosition = stream.readInt();

			boxType = stream.readInt();
			// Box types 0 and 1 carry no extra box fields.
			switch (boxType) {
				case 2:
					boxParam = stream.readInt();
					break;
				case 3:
				case 4:
					boxParam = stream.readInt();
					boxFlag = stream.readBoolean();
					break;
			}

			// Every optional field depends on values read before it, so the read order must match
			// the stream's layout exactly; one mismatch shifts every later field.
			if (boxType != 0) {
				mirrored = stream.readBoolean();

				portraitMode = stream.readInt();
				switch (portraitMode) {
					case 0:
						imageName = stream.readUTF();

						hasOverlay = stream.readBoolean();
						if (hasOverlay) {
							overlayName = stream.readUTF();
							overlayX = stream.readInt();
							overlayY = stream.readInt();
						}
						break;
					case 1:
					case 2:
						animName = stream.readUTF();
						loopAnim = stream.readBoolean();
						break;
				}
			}

			hasLabel = stream.readBoolean();
			if (hasLabel) {
				label = stream.readUTF();
				labelColor = stream.readInt();
				outlineColor = stream.readInt();
				labelMode = stream.readInt();
				switch (labelMode) {
					case 0:
						labelAlign = stream.readInt();
						break;
					case 1:
						altOffset = stream.readInt();
						break;
				}
			}
		} catch (IOException ex) {
			// The fields read so far keep their values and the rest stay at their defaults;
			// construction still completes.
			ex.printStackTrace();
		}
	}


	// Returns true once the text has filled all visible lines.
	final boolean drawText(String sourceText, Graphics graphics, int x, int startIndex, int endIndex, int maxChars)
	{
		int lineIndex = 0;
		int column = 0;

		if (maxLines == 2) {
			maxCharsLine0 = maxChars;
			maxCharsLine1 = maxChars - 1;
		}

		int charWidth = TitleScreen.charWidth;
		boolean done = false;

		Game.instance.redraw();

		// Except for boxType 4, the panel is drawn first and the portrait over it; for 4 the panel
		// is painted after the portrait and covers it where they overlap.
		if (showPanel && boxType != 4) {
			paintNineSlice(0, panelY, TitleScreen.screenWidth, panelHeight, Game.instance.windowSprite);
		}

		if (boxType != 0) {
			switch (portraitMode) {
				case 0:
					graphics.drawImage(image, contentX, contentY, 0);
					if (overlayImage != null) {
						if (mirrored) {
							// When mirrored, overlayX counts from the image's right edge. For an
							// image 48 wide, an overlay 16 wide and overlayX 4, the overlay lands
							// at contentX + 28 instead of contentX + 4.
							graphics.drawImage(overlayImage, contentX + image.getWidth() - overlayX - overlayImage.getWidth(), contentY + overlayY, 0);
						} else {
							graphics.drawImage(overlayImage, contentX + overlayX, contentY + overlayY, 0);
						}
					}
					break;
				case 1:
				case 2:
					animation.setPosition(contentX, contentY);
					animation.paint(graphics);
					// Advances one frame once the current frame's duration has passed. A
					// non-looping animation stops on its last frame, and lastFrameTime is reset to
					// the clock after each advance.
					if (elapsedTime - lastFrameTime > animation.getCurrentFrame().duration && (loopAnim || animation.currentFrame != animation.frames.length - 1)) {
						animation.nextFrame();
						lastFrameTime = System.currentTimeMillis();
					}
					break;
			}
		}

		if (showPanel && boxType == 4) {
			paintNineSlice(0, panelY, TitleScreen.screenWidth, panelHeight, Game.instance.windowSprite);
		}

		if (hasLabel) {

			if (labelMode == 0) {

				int rowY = labelY;
				int cx = labelX;
				Game.instance.labelFrameSprite.setFrame(0);
				Game.instance.labelFrameSprite.setPosition(cx, rowY);
				Game.instance.labelFrameSprite.paint(Game.instance.graphics);
				Game.instance.labelFrameSprite.setFrame(1);

				// Left cap, middle tiles while short of endX, then right cap. The strip can run up
				// to one tile past frameWidth.
				int endX = cx + frameWidth - Game.instance.labelFrameSprite.getWidth() * 2;
				// Example: tile width 8, frameWidth 40, labelX 0 give endX 24, middle tiles at 8,
				// 16 and 24, and the right cap at 32, so the strip spans 0 to 40.
				while (cx < endX) {
					cx += Game.instance.labelFrameSprite.getWidth();
					Game.instance.labelFrameSprite.setPosition(cx, rowY);
					Game.instance.labelFrameSprite.paint(Game.instance.graphics);
				}
				Game.instance.labelFrameSprite.setFrame(2);

				int lastX = cx + Game.instance.labelFrameSprite.getWidth();
				Game.instance.labelFrameSprite.setPosition(lastX, rowY);
				Game.instance.labelFrameSprite.paint(Game.instance.graphics);
			}

			switch (labelMode) {
				case 0:
					// Four copies offset by one pixel up, down, left and right in outlineColor,
					// then a centred copy in labelColor, give a one-pixel outline; x starts just
					// inside the left cap.
					graphics.setColor(outlineColor);
					graphics.drawString(label, labelX + Game.instance.labelFrameSprite.getWidth(), labelY + 3 - 1, 0);
					graphics.drawString(label, labelX + Game.instance.labelFrameSprite.getWidth(), labelY + 3 + 1, 0);
					graphics.drawString(label, labelX + Game.instance.labelFrameSprite.getWidth() - 1, labelY + 3, 0);
					graphics.drawString(label, labelX + Game.instance.labelFrameSprite.getWidth() + 1, labelY + 3, 0);
					graphics.setColor(labelColor);
					graphics.drawString(label, labelX + Game.instance.labelFrameSprite.getWidth(), labelY + 3, 0);
					break;
				case 1:
					graphics.setColor(outlineColor);
					graphics.drawString(label, contentX + 3, labelBaseY - 1, 0);
					graphics.drawString(label, contentX + 3, labelBaseY + 1, 0);
					graphics.drawString(label, contentX + 3 - 1, labelBaseY, 0);
					graphics.drawString(label, contentX + 3 + 1, labelBaseY, 0);
					graphics.setColor(labelColor);
					graphics.drawString(label, contentX + 3, labelBaseY, 0);
					break;
			}
		}

		for (int pos = startIndex; pos < endIndex; pos++) {

			// When ranges overlap, the later row wins: with {red,0,4} and {green,2,6}, pos 3 is
			// green. If no range covers pos, the colour from the previous character, or the label
			// colour, carries on.
			for (int r = 0; r < colorRanges.length; r++) {
				if (pos >= colorRanges[r][1] && pos < colorRanges[r][2]) {
					graphics.setColor(colorRanges[r][0]);
				}
			}

			// A newline moves to the next line even past the last visible one; two in a row leave
			// an empty line.
			if (sourceText.charAt(pos) == '\n') {
				lineIndex++;
				column = 0;
			} else if (lineIndex < maxLines) {

				switch (lineIndex) {
					case 0:
						graphics.drawChar(sourceText.charAt(pos), x + column * charWidth, lineY0, 0);
						column++;
						if (column >= maxCharsLine0) {
							lineIndex++;
							column = 0;
						}
						break;
					case 1:
						graphics.drawChar(sourceText.charAt(pos), x + column * charWidth, lineY1, 0);
						column++;
						if (column >= maxCharsLine1) {
							lineIndex++;
							column = 0;
						}
						break;
					case 2:
						graphics.drawChar(sourceText.charAt(pos), x + column * charWidth, lineY2, 0);
						column++;
						// The column is not reset here because lineIndex 3 stops all further
						// drawing.
						if (column >= maxCharsLine2) {
							lineIndex++;
						}
						break;
				}
			}
		}

		// Characters past the last line are skipped without being counted, so the caller learns
		// only that the lines are full.
		if (lineIndex >= maxLines) {
			done = true;
		}

		return done;
	}

	// Tiles a sprite with nine frames (corners, edges, centre) over the given rectangle.
	public static void paintNineSlice(int x, int y, int totalWidth, int totalHeight, Sprite sprite)
	{
		// With no sprite it prints "null" and draws nothing.
		if (sprite == null) {
			System.out.println("null");
			return;
		}
		int curX = x;
		int curY = y;
		// The sprite width is the tile step both across and down, so the frames must be square.
		int width = sprite.getWidth();
		int limitX = x + totalWidth - width * 2;
		int limitY = y + totalHeight - width * 2;

		// Frames 0 to 2 form the top row, 3 to 5 each middle row and 6 to 8 the bottom row; left
		// and right pieces flank the repeated centre piece.
		sprite.setFrame(0);
		sprite.setPosition(x, y);
		sprite.paint(Game.instance.graphics);

		sprite.setFrame(1);
		while (curX < limitX) {
			curX += width;
			sprite.setPosition(curX, y);
			sprite.paint(Game.instance.graphics);
		}

		sprite.setFrame(2);
		sprite.setPosition(curX + width, y);
		sprite.paint(Game.instance.graphics);

		// Example: width 8 and totalHeight 64 give limitY = y + 48, six middle rows at y + 8 to y
		// + 48, and the bottom at y + 56. If totalHeight is 16 or less, there are no middle rows
		// and the bottom is at y + 8.
		while (curY < limitY) {
			int rowX = x;
			curY += width;

			sprite.setFrame(3);
			sprite.setPosition(x, curY);
			sprite.paint(Game.instance.graphics);

			sprite.setFrame(4);
			while (rowX < limitX) {
				rowX += width;
				sprite.setPosition(rowX, curY);
				sprite.paint(Game.instance.graphics);
			}

			sprite.setFrame(5);
			sprite.setPosition(rowX + width, curY);
			sprite.paint(Game.instance.graphics);
		}

		int rowX = x;
		int bottomY = curY + width;
		sprite.setFrame(6);
		sprite.setPosition(x, bottomY);
		sprite.paint(Game.instance.graphics);
		sprite.setFrame(7);
		while (rowX < limitX) {
			rowX += width;
			sprite.setPosition(rowX, bottomY);
			sprite.paint(Game.instance.graphics);
		}

		sprite.setFrame(8);
		sprite.setPosition(rowX + width, bottomY);
		sprite.paint(Game.instance.graphics);
	}

	// Sleeps for the rest of a 33 ms frame that began at startMillis.
	static void limitFrameRate(long startMillis)
	{
		// Example: a frame that began 10 ms ago sleeps 23 ms; one that began 40 ms ago does not
		// sleep, giving at most about 30 frames a second.
		long now = System.currentTimeMillis();
		long elapsed = now - startMillis;

		if (elapsed < 33L) {
			TitleScreen.sleepMillis((int)(33L - elapsed));
		}
	}
}
