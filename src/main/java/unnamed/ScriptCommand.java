/*
 * Reads one script command's operands from a stream and carries out visual and party effects with
 * them. The constructor picks which fields to read from the type byte. Each effect method then
 * reads those same generic fields (kind, red, green, blue, steps, delay, flag, imageName) under
 * its own meaning. Effects draw straight to Game.instance.graphics, flush the GameCanvas and block
 * in TitleScreen.sleepMillis between frames. They share state through Game.instance, so a
 * command's fields must be filled by the constructor with the matching type before its effect
 * method runs.
 */
package unnamed;

import current.CharacterData;
import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class ScriptCommand extends Component {

	/**
	 * The fields are read in a fixed per-type order, so the stream must hold exactly that
	 * sequence. For example, type 7 expects six ints: kind, red, green, blue, steps, delay. Type
	 * 37 and any unlisted type read nothing and leave every field at 0, false or null.
	 */
	ScriptCommand(DataInputStream dataInputStream, byte t) {
		// The type is stored before any read, so it stays set even if a read below fails.
		this.type = t;
		try {
			switch (this.type) {
				case 46 :
					this.kind = dataInputStream.readInt();
					break;

				case 24 :
					this.kind = dataInputStream.readInt();
					this.red = dataInputStream.readInt();
					this.green = dataInputStream.readInt();
					break;

				case 7 :
					this.kind = dataInputStream.readInt();
					this.red = dataInputStream.readInt();
					this.green = dataInputStream.readInt();
					this.blue = dataInputStream.readInt();
					this.steps = dataInputStream.readInt();
					this.delay = dataInputStream.readInt();
					break;

				case 13 :
					this.kind = dataInputStream.readInt();
					break;

				case 17 :
					this.flag = dataInputStream.readBoolean();
					this.kind = dataInputStream.readInt();
					this.red = dataInputStream.readInt();
					break;

				case 27 :
					this.kind = dataInputStream.readInt();
					this.red = dataInputStream.readInt();
					this.green = dataInputStream.readInt();
					this.blue = dataInputStream.readInt();
					this.steps = dataInputStream.readInt();
					break;

				case 6 :
					this.kind = dataInputStream.readInt();
					this.red = dataInputStream.readInt();
					this.flag = dataInputStream.readBoolean();
					break;

				case 15 :
					this.kind = dataInputStream.readInt();
					this.imageName = dataInputStream.readUTF();
					this.red = dataInputStream.readInt();
					break;

				case 18 :
					this.imageName = dataInputStream.readUTF();
					this.kind = dataInputStream.readInt();
					this.red = dataInputStream.readInt();
					break;

				case 22 :
					this.kind = dataInputStream.readInt();
					break;

				case 37 :
					
					break;

				case 5 :
					this.flag = dataInputStream.readBoolean();
					this.kind = dataInputStream.readInt();
					break;

				case 35 :
					this.flag = dataInputStream.readBoolean();
					this.kind = dataInputStream.readInt();
					break;

				case 21 :
					this.flag = dataInputStream.readBoolean();
					break;

				case 42 :
					this.flag = dataInputStream.readBoolean();
					break;

				case 31 :
					this.imageName = dataInputStream.readUTF();
					this.kind = dataInputStream.readInt();
					break;

				case 4 :
					this.imageName = dataInputStream.readUTF();
					break;

				case 47 :
					this.imageName = dataInputStream.readUTF();
					break;

				case 26 :
					this.kind = dataInputStream.readInt();
					this.red = dataInputStream.readInt();
					this.green = dataInputStream.readInt();
					this.blue = dataInputStream.readInt();
					this.steps = dataInputStream.readInt();
					break;

				case 25 :
					this.kind = dataInputStream.readInt();
					this.red = dataInputStream.readInt();
					this.green = dataInputStream.readInt();
					break;

				case 40 :
					this.flag = dataInputStream.readBoolean();
					break;

				case 16 :
					this.kind = dataInputStream.readInt();
					this.flag = dataInputStream.readBoolean();
					this.red = dataInputStream.readInt();
					this.green = dataInputStream.readInt();
					break;

				case 36 :
					this.kind = dataInputStream.readInt();
					this.flag = dataInputStream.readBoolean();
					break;

				case 12 :
					this.kind = dataInputStream.readInt();
					this.imageName = dataInputStream.readUTF();
					break;

				case 8 :
					this.kind = dataInputStream.readInt();
					this.flag = dataInputStream.readBoolean();
					break;

				case 23 :
					this.kind = dataInputStream.readInt();
					break;

				case 19 :
					this.kind = dataInputStream.readInt();
					break;

				case 45 :
					this.kind = dataInputStream.readInt();
					break;

				case 43 :
					this.kind = dataInputStream.readInt();
					this.red = dataInputStream.readInt();
					break;

				case 28 :
					this.imageName = dataInputStream.readUTF();
					this.kind = dataInputStream.readInt();
					this.red = dataInputStream.readInt();
					this.green = dataInputStream.readInt();
					this.blue = dataInputStream.readInt();
					this.steps = dataInputStream.readInt();
					this.delay = dataInputStream.readInt();
					break;
					
			}
		} catch (Exception ioex) {
			// A failed read is only printed. The object is still built, and any field not yet read
			// keeps its default value.
			ioex.printStackTrace();
		}
	}
	
	 /**
	  * These are generic operand slots whose meaning depends on the effect method. For example,
	  * slideImage treats kind as a scroll direction, while fadeToColor treats it as a target
	  * alpha.
	  */
	 int kind;
	int red;
	int green;
	 int blue;
	 int steps;
	 int delay;
	 boolean flag;
	 String imageName;

	/**
	 * Restores the HP and MP of every party member.
	 */
	static void restoreParty() {
		// Members are read by index from the party vector and cast to CharacterData, so every
		// element must be of that type.
		for (int i = 0; i < RPGMIDlet.instance.party.members
				.size(); i++) {

			CharacterData characterData = (CharacterData) RPGMIDlet.instance.party.members
					.elementAt(i);

			// Hp is set to getFullHp(0) and mp to getMaxMp for each member. An empty party
			// changes nothing.
			characterData.setHp(characterData.getFullHp(0));
			characterData.setMp(characterData.getMaxMp());
		}
	}

	/**
	 * Slides the image.
	 */
	final void slideImage() {
		// Here kind picks the scroll direction (0 or 1), red and green give the view window size,
		// and blue and steps offset it from the title origin. delay is the number of milliseconds
		// per one-pixel step.
		int scrollDirection = this.kind;
		int width = this.red;
		int height = this.green;
		int xPos = TitleScreen.originX
				+ this.blue;
		int yPos = TitleScreen.originY
				+ this.steps;
		int speed = this.delay;

		Graphics g = Game.instance.graphics;
		GameCanvas gc = Game.instance.canvas;

		// A fresh LayerManager replaces whatever Game.instance held, so any earlier layers are
		// dropped.
		Game.instance.layerManager = new LayerManager();
		Game.instance.viewY = this.steps
				+ TitleScreen.originY;
		Game.instance.viewX = this.blue
				+ TitleScreen.originX;

		try {
			// If the image fails to load, control jumps to the catch. Because this comes before
			// the frame drawing, neither the frame nor the scroll happens.
			Image image = Image.createImage("/images/" + imageName);
			Layer imageLayer = new Sprite(image);
			Game.instance.layerManager.append(imageLayer);

			// This is how far the image must travel to show all of it. An image 300 pixels tall in
			// a 120-pixel window gives 180. If it is zero or negative, neither loop below runs.
			int scrollDistance = imageLayer.getHeight() - height;

			// two-tone frame around the view window
			g.setColor(87, 31, 15);
			g.drawRect(xPos, yPos, width, height);
			g.setColor(226, 217, 186);
			g.drawRect(xPos + 1, yPos + 1, width - 2, height - 2);

			switch (scrollDirection) {
			case 0 :
				Game.instance.layerManager.setViewWindow(0, 0, width, height);

				// The layer rises one pixel per frame until its top reaches -scrollDistance. With
				// 180 that takes 180 frames, each waiting delay ms. A kind other than 0 or 1 only
				// draws the frame.
				while (imageLayer.getY() > -scrollDistance) {
					Game.instance.layerManager.paint(Game.instance.graphics, xPos,
							yPos);
					imageLayer.move(0, -1);
					TitleScreen.sleepMillis(speed);
					gc.flushGraphics();
				}

				break;

			// The view window starts scrollDistance down the layer and the layer moves down to meet
			// it. This scrolls the opposite way from case 0.
			case 1 :
				// The view window is placed at scrollDistance so that, from the start, the view
				// lines up with where the layer ends up.
				Game.instance.layerManager.setViewWindow(0, scrollDistance, width, height);

				while (imageLayer.getY() < scrollDistance) {
					Game.instance.layerManager.paint(Game.instance.graphics, xPos,
							yPos);
					imageLayer.move(0, +1);
					TitleScreen.sleepMillis(speed);
					gc.flushGraphics();
				}
				break;
			}

		} catch (IOException ioex) {
			// The message is only printed. The effect simply ends with nothing drawn.
			System.out.println("\u8f88\u7b06\ue019\u74dc\u03a4\u62dc\u8088");
		}
	}

	/**
	 * Fades in.
	 */
	final void fadeIn() {
		// steps must be positive, because zero throws ArithmeticException here. With steps 5 the
		// alpha is 51, placed in the top byte of the ARGB value.
		int alpha = 255 / steps;
		int overlayColor = (alpha << 24) | (red << 16) | (green << 8)
				| blue;

		fillOverlay(Game.instance.pixelBuffer, overlayColor);

		// Frame i repaints the scene and then stacks the tinted buffer steps - i times. With steps
		// 5 that is 5, 4, 3, 2, then 1 layer, so the tint thins frame by frame.
		for (int i = 0; i < steps; i++) {
			Game.instance.redraw();

			for (int j = i; j < steps; j++) {
				drawOverlay(Game.instance.graphics, Game.instance.pixelBuffer);
			}

			Game.instance.canvas.flushGraphics();
			// The wait is a fixed 30 ms per frame, whatever the values of kind or delay.
			TitleScreen.sleepMillis(30);
		}
	}

	/**
	 * Fades to a color.
	 */
	final void fadeToColor() {
		// kind is the final alpha (0 to 255). red, green and blue must each fit in 0 to 255, or
		// their bits spill into the neighbouring channel.
		int alpha = this.kind;
		int[] lastingTint = new int[Game.instance.pixelBuffer.length];

		// The per-frame alpha is alpha / steps, so kind 200 with steps 4 gives 50. A steps of zero
		// throws ArithmeticException.
		int startColor = ((alpha / steps) << 24) | (red << 16)
				| (green << 8) | blue;
		int endColor = (alpha << 24) | (red << 16) | (green << 8) | blue;

		fillOverlay(Game.instance.pixelBuffer, startColor);
		fillOverlay(lastingTint, endColor);

		// The scene is not redrawn between frames, so each pass adds another faint layer on top of
		// the last. The screen darkens toward the color over steps frames of 100 ms each.
		for (int i = 0; i < steps; i++) {
			 drawOverlay(Game.instance.graphics,
					Game.instance.pixelBuffer);
			Game.instance.canvas.flushGraphics();
			TitleScreen.sleepMillis(100);
		}
		// The full-alpha tint is left in Game.instance.overlay, so the effect outlasts this
		// method.
		Game.instance.overlay = lastingTint;
	}

	/**
	 * Inits the climate.
	 */
	final void initWeather() {
		// kind is the particle count, red the speed, and green the climate: 0 clears, 1 snow, 2
		// rain, 3 rain with a screen tint. Any other climate only sets weatherType.
		int pieces = this.kind;
		int speed = this.red;
		int climate = this.green;

		// weatherType is set before loading, so it changes even if the image load below fails.
		Game.instance.weatherType = climate;

		try {
			// Clearing nulls the sprites and arrays but leaves particleCount and weatherSpeed as
			// they were.
			if (climate == 0) {
				Game.instance.snowSprite = null;
				Game.instance.rainSprite = null;
				Game.instance.particleFrames = null;
				Game.instance.particleSpeeds = null;
				Game.instance.particleDrifts = null;
				Game.instance.particleXs = null;
				Game.instance.particleYs = null;

			} else if (climate == 1) {

				Image snowImage = Image
						.createImage("/images/snow.png");
				Game.instance.snowSprite = new Sprite(snowImage, 16, 16);
				Game.instance.particleCount = pieces;
				Game.instance.weatherSpeed = speed;

				Game.instance.particleFrames = new int[pieces];
				Game.instance.particleDrifts = new float[pieces];
				Game.instance.particleSpeeds = new int[pieces];
				Game.instance.particleXs = new int[pieces];
				Game.instance.particleYs = new int[pieces];

				for (int i = 0; i < pieces; i++) {
					// Speed is 1 to 3, because the absolute value of nextInt() % 3 is 0 to 2. The
					// drift lies in -19 to 19, since the remainder keeps the sign.
					Game.instance.particleSpeeds[i] = Math
							.abs(Character.random.nextInt() % 3) + 1;
					Game.instance.particleDrifts[i] = ((Character.random.nextInt() % 20));
					// The remainder can be negative, so x ranges from originX - (pixelWidth - 1)
					// to originX + (pixelWidth - 1). A map width or height of zero throws
					// ArithmeticException, which is not caught here.
					Game.instance.particleXs[i] = Character.random
							.nextInt()
							% Game.instance.map.pixelWidth
							+ TitleScreen.originX;
					// Snow y is taken as an absolute value, so it starts in 0 to pixelHeight - 1.
					Game.instance.particleYs[i] = Math.abs(Character.random
							.nextInt() % Game.instance.map.pixelHeight);
					Game.instance.particleFrames[i] = Math.abs(Character.random
							.nextInt() % 3);
				}

			} else if (climate == 2) {

				Image rainImage = Image
						.createImage("/images/rain.png");
				Game.instance.rainSprite = new Sprite(rainImage, 16, 16);
				Game.instance.particleCount = pieces;
				Game.instance.weatherSpeed = speed;

				Game.instance.particleFrames = new int[pieces];
				Game.instance.particleSpeeds = new int[pieces];
				Game.instance.particleXs = new int[pieces];
				Game.instance.particleYs = new int[pieces];

				for (int i = 0; i < pieces; i++) {
					Game.instance.particleXs[i] = Character.random
							.nextInt()
							% Game.instance.map.pixelWidth
							+ TitleScreen.originX;
					// Unlike snow, rain y is not taken as an absolute value, so drops may start
					// above the map top.
					Game.instance.particleYs[i] = Character.random.nextInt()
							% Game.instance.map.pixelHeight;
					Game.instance.particleSpeeds[i] = speed;
				}

			} else if (climate == 3) {

				// Climate 3 fills the whole pixel buffer with one fixed ARGB constant before
				// loading the rain.
				for (int i = 0; i < Game.instance.pixelBuffer.length; i++) {
					Game.instance.pixelBuffer[i] = -1996488705;
				}

				Image rainImage = Image
						.createImage("/images/rain.png");
				Game.instance.rainSprite = new Sprite(rainImage, 16, 16);
				Game.instance.particleCount = pieces;
				Game.instance.weatherSpeed = speed;

				Game.instance.particleFrames = new int[pieces];
				// The array holds a single element, speed / 2 by integer division, so a speed of 5
				// gives 2.0.
				Game.instance.particleDrifts = new float[]{speed / 2};
				Game.instance.particleSpeeds = new int[pieces];
				Game.instance.particleXs = new int[pieces];
				Game.instance.particleYs = new int[pieces];

				for (int i = 0; i < pieces; i++) {
					Game.instance.particleXs[i] = Character.random
							.nextInt()
							% Game.instance.map.pixelWidth
							+ TitleScreen.originX;
					Game.instance.particleYs[i] = Character.random.nextInt()
							% Game.instance.map.pixelHeight;
					Game.instance.particleSpeeds[i] = speed;
				}
			}

		} catch (IOException ioex) {
			System.out.println("\u3071\ue1c7\ue019\u74dc\u03a4\u62dc\u8088");
		}
	}

	/**
	 * Shakes the screen.
	 */
	final void shake() {
		// kind is the offset in pixels, red the pause per frame in ms, and green the total
		// duration in ms.
		int displacement = this.kind;
		int sleepTime = this.red;
		int times = this.green;

		int left = 1;
		int previous = Game.instance.cameraX;

		// i advances by sleepTime, so 300 with 50 gives 6 frames that alternate left and right. A
		// red of 0 with a positive green never advances i.
		for (int i = 0; i < times; i += sleepTime) {

			if (left == 1) {
				Game.instance.cameraX -= displacement;
				left = 0;
			} else {
				Game.instance.cameraX += displacement;
				left = 1;
			}

			TitleScreen.fillScreen(Game.instance.graphics, 0);
			Game.instance.redraw();
			Game.instance.canvas.flushGraphics();

			TitleScreen.sleepMillis(sleepTime);

			// The camera goes back to its saved x after every frame, so the offset never builds
			// up. Each frame sits exactly one displacement away from the start.
			Game.instance.cameraX = previous;
		}
	}

	/**
	 * Updates the target.
	 */
	final void updateTarget() {
		// kind selects the target, red the frame index, and imageName the new sheet.
		int targetId = this.kind;
		int frameIndex = this.red;
		String targetCharacterImageName = this.imageName;

		for (int j = 0; j < Game.instance.map.events.size(); j++) {

			MapEvent event = (MapEvent) Game.instance.map.events
					.elementAt(j);

			// A kind of -1 targets the player; any other value targets the first event whose
			// id matches. With a null image name, the frame is not changed.
			if (targetId == -1) {

				if (targetCharacterImageName == null) {
					Game.instance.player.sheetName = "";
					Game.instance.player.setSheet(
							Game.instance.player.sheetName,
							3, 4);

				} else {
					Game.instance.player.sheetName = targetCharacterImageName;
					// The sheet is always reloaded as a 3 by 4 grid, and frames are set only when
					// a name is given.
					Game.instance.player.setSheet(
							Game.instance.player.sheetName,
							3, 4);

					Game.instance.player.setFrame(frameIndex);
					Game.instance.player.setStandingFrame(
							frameIndex);

				}

				// Only the first match is updated and repainted before the loop ends.
				Game.instance.repaintScene();

				break;
			} else {

				if (event.id == targetId) {

					if (targetCharacterImageName == null) {
						event.sprite.sheetName = targetCharacterImageName;
						event.sprite.setSheet(event.sprite.sheetName,
								3, 4);

					} else {
						event.sprite.sheetName = targetCharacterImageName;
						event.sprite.setSheet(event.sprite.sheetName,
								3, 4);

						event.sprite.setFrame(frameIndex);
						event.sprite.setStandingFrame(frameIndex);
					}

					Game.instance.repaintScene();

					break;
				}
			}
		}
	}

	/**
	 * Plays frames.
	 */
	final void playFrames(Sprite movingCharacter) {
		// kind is a direction code: 0 up, 3 right, 6 down, 9 left. Any other value shows nothing.
		// Each frame takes 50 ms, so a 3-frame sequence blocks for 150 ms.
		int direction = this.kind;

		switch (direction) {
			case 0 :
	
				for (int i = 0; i < MapObject.upFrames.length; i++) {
					movingCharacter.setFrame(MapObject.upFrames[i]);
		
					Game.instance.repaintScene();
					TitleScreen.sleepMillis(50);
				}
		
				break;
		
			case 3 :
				
				for (int i = 0; i < MapObject.rightFrames.length; i++) {
					movingCharacter.setFrame(MapObject.rightFrames[i]);
					Game.instance.repaintScene();
					TitleScreen.sleepMillis(50);
				}

				break;

			case 6 :

				for (int i = 0; i < MapObject.downFrames.length; i++) {
					movingCharacter.setFrame(MapObject.downFrames[i]);

					Game.instance.repaintScene();
					TitleScreen.sleepMillis(50);
				}

				break;

			case 9 :

				for (int i = 0; i < MapObject.leftFrames.length; i++) {
					movingCharacter.setFrame(MapObject.leftFrames[i]);

					Game.instance.repaintScene();
					TitleScreen.sleepMillis(50);
				}

				break;

		}
	}

	/**
	 * Plays the title intro.
	 */
	final void playTitleIntro() {
		// The logo and clouds sit 42 pixels below the top of the title origin.
		final int titleCloudHeightOffset = 42;
		int cloudYPos = TitleScreen.originY
				+ titleCloudHeightOffset;

		try {
			Image staticCloudImage = Image
					.createImage("/images/system/cloud.png");
			Sprite cloud1 = new Sprite(staticCloudImage);
			cloud1.setPosition(TitleScreen.originX, cloudYPos);

			// The second cloud starts flush against the right edge of the first, so the pair tiles
			// without a gap as it scrolls.
			Sprite cloud2 = new Sprite(staticCloudImage);
			cloud2.setPosition(
					cloud1.getX()
							+ cloud1.getWidth(),
					cloudYPos);

			Image staticTitleFrameImage = Image
					.createImage("/images/system/frame.png");
			Image staticTitleLogoImage = Image
					.createImage("/images/system/logo.png");
			 // The pixel buffer is filled with a fixed ARGB constant that serves as the fade-in
			 // veil.
			 fillOverlay(Game.instance.pixelBuffer, 352321536);

			TitleScreen.waitKeysReleased(Game.instance.canvas);
			 // Each of five frames redraws the scene and stacks the veil 5 - i times, so it thins
			 // from 5 layers to 1 over about 500 ms.
			 for(int i = 0; i < 5; i++) {

				TitleScreen.fillScreen(Game.instance.graphics, 16777215);
				drawIntroFrame(cloud1, cloud2, staticTitleFrameImage,
						staticTitleLogoImage, cloudYPos);
				for (int j = i; j < 5; j++) {
					drawOverlay(Game.instance.graphics, Game.instance.pixelBuffer);
				}
				Game.instance.canvas.flushGraphics();
				TitleScreen.sleepMillis(100);
			}

			TitleScreen.fillScreen(Game.instance.graphics, 16777215);
			drawIntroFrame(cloud1, cloud2, staticTitleFrameImage,
					staticTitleLogoImage, cloudYPos);
			Game.instance.canvas.flushGraphics();

			// The method blocks here until fire is pressed. Only after that does the fade-out
			// buffer replace the veil.
			TitleScreen.waitForKey(Game.instance.canvas, GameCanvas.FIRE_PRESSED);
			 fillOverlay(Game.instance.pixelBuffer, 1426063360);
			// The scene is not redrawn, so the layers build up: 0, 1, 2, 3, then 4 draws, 10 in
			// all over the last image.
			for (int i = 0; i < 5; i++) {

				for (int j = 0; j < i; j++) {
					drawOverlay(Game.instance.graphics, Game.instance.pixelBuffer);
				}
				Game.instance.canvas.flushGraphics();
				TitleScreen.sleepMillis(33);
			}

		} catch (IOException ioex) {
			ioex.printStackTrace();
		}

		// After this point nothing refers to the intro images, so a collection pass can reclaim
		// them.
		System.gc();
		// The method returns only once the fire key is released, so the same press does not reach
		// the next screen.
		TitleScreen.waitKeysReleased(Game.instance.canvas);
	}

	/**
	 * Draws the intro frame.
	 */
	private static final void drawIntroFrame(Sprite cloud1, Sprite cloud2,
			Image staticTitleFrameImage, Image staticTitleLogoImage,
			int cloudYPos) {
		final int titleLogoXOffset = 3;
		final int titleLogoYOffset = 18;

		// A cloud past originX + 176 jumps to just left of the other cloud, so the two take turns
		// leading.
		if (cloud1.getX() > TitleScreen.originX + 176)
			cloud1.setPosition(cloud2.getX() - cloud1.getWidth(), cloudYPos);

		if (cloud2.getX() > TitleScreen.originX + 176)
			cloud2.setPosition(cloud1.getX() - cloud2.getWidth(), cloudYPos);

		// Each call moves both clouds right by one pixel. This means the scroll speed depends on
		// how often the callers draw a frame.
		cloud1.move(1, 0);
		cloud2.move(1, 0);

		cloud1.paint(Game.instance.graphics);
		cloud2.paint(Game.instance.graphics);

		Game.instance.graphics.drawImage(staticTitleFrameImage, TitleScreen.originX,
				TitleScreen.originY, 0);
		Game.instance.graphics.drawImage(staticTitleLogoImage, TitleScreen.originX
				+ titleLogoXOffset, cloudYPos + titleLogoYOffset,
				0);

		// The bars are cleared last, after the clouds, frame and logo have been drawn.
		TitleScreen.clearBars(Game.instance.graphics);

	}

	/**
	 * Shows a dialog and waits for a key press.
	 */
	static final void showDialog(Image facePortrait, String[] lines) {
		final int arrowXOffset = 162;
		final int arrowYOffset = 150;

		final int textXOffset = 4;
		final int textYOffset = 30;

		// Waiting for release first keeps a key still held from an earlier screen from dismissing
		// the dialog at once.
		TitleScreen.waitKeysReleased(Game.instance.canvas);

		// The clear covers the whole screen from 0,0, while the text below is placed relative to
		// the title origin.
		Game.instance.graphics.setColor(0);
		Game.instance.graphics.fillRect(0, 0, TitleScreen.screenWidth, TitleScreen.screenHeight);
		Game.instance.graphics.setColor(16777215);

		int i = 0;
		while (i < lines.length) {

			Game.instance.graphics.drawString(lines[i], TitleScreen.originX
					+ textXOffset,
					TitleScreen.originY + textYOffset
							+ (i * TitleScreen.lineHeight),
					0);

			i++;
		}

		Game.instance.graphics.drawImage(Game.instance.arrowImage, TitleScreen.originX
				+ arrowXOffset, TitleScreen.originY + arrowYOffset, 0);

		Game.instance.canvas.flushGraphics();

		// This polls key states in a busy loop until any key is down, without sleeping.
		while (Game.instance.canvas.getKeyStates() == 0) {
		}

		TitleScreen.waitKeysReleased(Game.instance.canvas);

	}

}
