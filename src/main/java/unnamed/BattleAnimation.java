/*
 * Loads a battle animation from a resource stream and plays it to a GameCanvas in a blocking loop.
 * load builds the object through readData, which reads the main frame sprite, three layers and one
 * entry per main-sprite frame. setSprites then takes the battle's sprites and schedules timed
 * layer effects and per-target move tasks, whose start times come from computeOffset. render
 * repeats draw passes, advancing elapsedTime by each pass's wall-clock cost until the summed
 * timeline has passed; frames can queue screen shakes and set a flash background colour. Effects
 * and tasks share elapsedTime, shakers and backgroundColor through their owner reference.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class BattleAnimation {

	/**
	 * Milliseconds of playback so far. Effects and tasks read it through their owner to find their
	 * current frame, and render resets it to 0 when playback ends.
	 */
	public long elapsedTime = 0;

 	/**
 	 * Battle participants. The constructor sets this to just the main sprite until setSprites
 	 * replaces it, and each sprite's flags decide how render draws it.
 	 */
 	public FrameAnimation[] sprites;

    private FrameAnimation sprite;

	/**
	 * Three layers read from the stream. An entry.layer of n refers to layers[n-1], and 0 means
	 * the entry has no layer.
	 */
	private AnimationLayer[] layers;

    /**
     * Entry i is paired with sprite.frames[i] in setSprites and render, so sprite needs at least
     * as many frames as there are entries.
     */
    private AnimationEntry[] entries;


    /**
     * -1 means no flash, so the caller's background and foreground are drawn. Any other value is a
     * colour set by a layer frame's colorCode.
     */
    private int backgroundColor = -1;

	/**
	 * Cache of loaded sprite moves and the running effects.
	 */
    private Vector loadedMoves = new Vector();
	private Vector timedEffects = new Vector();
	private Vector pendingTasks = new Vector();


	//////////////////////////////////////////////////

    private long frameTime = 0;


	/**
	 * Appends to timedEffects and pendingTasks, so calling it twice duplicates them. It needs
	 * readData to have set entries and sprite. entry.layer must be 0..3.
	 */
	public final void setSprites (FrameAnimation[] sprites) {

		this.sprites = sprites;

		for (int i = 0;i < this.entries.length;i++) {
			AnimationEntry entry = this.entries[i];
			FrameInfo frame = this.sprite.frames[i];

			// An entry with a layer starts a TimedEffect at the entry's start time. Each frame of
			// that layer with an effectId also schedules one ActiveTask per target sprite, offset
			// by where that frame falls inside the layer.
			if (entry.layer > 0) {
				AnimationLayer layer = this.layers[entry.layer - 1];
				this.timedEffects.addElement(new TimedEffect (
						this,
						this.computeOffset(0, i, this.sprite),
						layer,
						sprites
					));
				FrameAnimation layerSprite = layer.sprite;
				for (int j = 0;j < layerSprite.frames.length;j++) {
					FrameInfo layerFrame = layerSprite.frames[j];
					if (layerFrame.effectId > 0) {
						SpriteMove move = this.loadMove(layerFrame.effectId);
						if (move != null) {
							for (int k = 0;k < sprites.length;k++) {
								if (sprites[k].isTarget) {
									this.pendingTasks.addElement(new ActiveTask (
											this,
											// start of this entry plus start of the layer frame
											this.computeOffset(0, i, this.sprite)
											+ layerSprite.frameStart(0, j),
											move, 
											sprites[k].effectSprite
										));
								}
							}
						}
					}
				}
			} 

			// The main frame's own effectId schedules one task per target, starting together with
			// the entry.
			if (frame.effectId > 0) {
				SpriteMove move = this.loadMove(frame.effectId);
				if (move != null) {
					for (int j = 0;j < sprites.length;j++) {
						if (sprites[j].isTarget) {
							this.pendingTasks.addElement(new ActiveTask (
									this,
									this.computeOffset(0, i, this.sprite),
									move, 
									sprites[j].effectSprite
								));
						}
					}
				}
			}
		}
	}

    /**
     * Moves are cached by moveId. A failed load is not cached, so it is retried on every call.
     */
    private SpriteMove loadMove (int id) {
    	for (int i = 0;i < this.loadedMoves.size();i ++) {
    		SpriteMove t = (SpriteMove)this.loadedMoves.elementAt(i);
    		if (t.moveId == id) {
    			return t;
    		}
    	}

    	SpriteMove loaded = SpriteMove.load(id);
    	if (loaded != null) {
    		this.loadedMoves.addElement(loaded);
    		return loaded;
    	} else {
    		return null;
    	}
    }

	/**
	 * Plays the whole animation: the body repeats until elapsedTime has passed the last entry.
	 */
	public final void render (GameCanvas canvas, Graphics g, Renderable caller) {
		// Length of the whole timeline: every frame length plus the durations of waiting layers,
		// summed over all entries.
		int total = this.computeOffset(0, this.entries.length, this.sprite);
        do {
            final long begin = System.currentTimeMillis();

			int pos = 0;
			boolean allTasksFinished;

			// frameAt returns -1 once elapsedTime is past the sprite's frames, so the last frame
			// is held for the rest of the run.
			if ((pos = this.sprite.frameAt(0, elapsedTime)) == -1) {
				pos = this.sprite.frames.length - 1;
			}

			AnimationEntry entry = this.entries[pos];

			// clear the whole screen to black
        	int trans_x = g.getTranslateX();
           	int trans_y = g.getTranslateY();

			// The translation is zeroed so the black fill starts at the screen origin whatever
			// offset a shake left. The offset is then restored for drawing.
			g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
			g.setColor(0);
        	g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			g.translate(trans_x, trans_y);

			if (backgroundColor == -1) {
				if (caller != null) caller.drawBackground(g);
			} else {
				// flash colour set by a frame
				g.setColor(this.backgroundColor);
				g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			}

		    /**
		     * Apply screen shakes, dropping finished ones.
		     */
			for (int i = shakers.size()-1;i >= 0;i -= 1) {
				Shaker shaker = (Shaker)shakers.elementAt (i);
				shaker.shake (g);
				if (shaker.isFinished ()) {
					shakers.removeElementAt (i);
				}
			}

			if (sprites != null) for (int i = 0;i < this.sprites.length;i++) {
				final int offset_x = sprites[i].getDrawX ();
				final int offset_y = sprites[i].getDrawY ();

				// A sprite flagged showsMainAnimation only supplies a position: the main sprite is
				// drawn there with the current entry's frame.
				if (sprites[i].showsMainAnimation) {
					if (!entry.hidesMainSprite) {
						this.sprite.currentFrame = pos;
						this.sprite.setPosition(offset_x,offset_y);
						this.sprite.paint(g);
					}
				} else if (sprites[i].isTarget) {
					if (!entry.hidesTargets) {
						// While any scheduled task is unfinished, task frames are drawn in place
						// of the target's own looping animation.
						allTasksFinished = true;

						for (int j = 0;j < pendingTasks.size ();j++) {
							ActiveTask task = (ActiveTask)this.pendingTasks.elementAt(j);
							if (!task.isFinished()) {
								allTasksFinished = false;
							}
						}

						if (!allTasksFinished) {
							for (int j = 0;j < pendingTasks.size ();j++) {
								ActiveTask task = (ActiveTask)this.pendingTasks.elementAt(j);
								if (!task.isFinished()) {
									// findSegment picks the move segment active at the owner's
									// elapsedTime, measured from the task start. A negative slot
									// draws nothing this pass.
									int slot = task.move.findSegment(task.startTime,task.owner.elapsedTime);

									if (slot >= 0) {
										MoveSegment segment = task.move.segments[slot];
										FrameAnimation sp = task.sprite;
										if (sp != null) {
											int pivot_x = sp.getDrawX();
											int pivot_y = sp.getDrawY();
											sp.currentFrame = segment.frame;
											// The segment offset is relative to the task sprite's
											// own draw position.
											sp.setPosition(pivot_x+segment.offsetX,pivot_y+segment.offsetY);
											sp.paint(g);

											FrameInfo frameInfo = sp.frames[segment.frame];
											// A new Shaker is queued on every pass while such a
											// frame is showing.
											if (frameInfo.shakeMode > 0) {
												task.owner.shakers.addElement(new Shaker(frameInfo.shakeMode));
											}
										}
									}
								}
							}
						} else {
							// Idle loop: 1250 ms into a 400 ms animation shows the frame at 50 ms.
							// getDuration must be nonzero, since % by zero throws.
							sprites[i].currentFrame = this.sprites[i].frameAt(0,elapsedTime%this.sprites[i].getDuration());
							this.sprites[i].setPosition(offset_x,offset_y);
                            this.sprites[i].paint(g);
						}
					}
				} else if (sprites[i].animated) {
					sprites[i].currentFrame = this.sprites[i].frameAt(0,elapsedTime%this.sprites[i].getDuration());
					this.sprites[i].setPosition(offset_x,offset_y);
                    this.sprites[i].paint(g);
				}
			}

			for (int i = 0;i < this.timedEffects.size();i ++) {
				TimedEffect effect = (TimedEffect)this.timedEffects.elementAt(i);
				// -1 means no frame of the layer matches the owner's elapsedTime measured from
				// startTime, so nothing is drawn for this effect.
				boolean over = effect.layer.sprite.frameAt(effect.startTime,effect.owner.elapsedTime) == -1;
				if (!over) {
					int frame = effect.layer.sprite.frameAt(effect.startTime,effect.owner.elapsedTime);
					for (int j = 0;j < effect.targets.length;j++) {
						// The layer sprite is centred on each target: a target at x=120 with a
						// 64-pixel-wide layer sprite is drawn from x=88.
						final int offset_x = effect.targets[j].x-effect.layer.sprite.width/2;
						final int offset_y = effect.targets[j].y-effect.layer.sprite.height/2;

						if (effect.targets[j].visible) {
							effect.layer.sprite.currentFrame=frame;

							effect.layer.sprite.setPosition(offset_x,offset_y);
                            effect.layer.sprite.paint(g);
						}
					}

					FrameInfo frameInfo = effect.layer.sprite.frames[frame];
					if (frameInfo.shakeMode > 0) {
						effect.owner.shakers.addElement(new Shaker(frameInfo.shakeMode));
					}

					// Colour changes are applied only when the frame differs from lastFrame.
					// colorCode 1 to 6 picks a flash colour, 0 or less clears it, and higher codes
					// keep the current one.
					if (frame != effect.lastFrame) {
						BattleAnimation owner = effect.owner;
						if (frameInfo.colorCode > 0) {
							switch (frameInfo.colorCode) {
							case 1: // Black 
								owner.backgroundColor = 0;
								break;
							case 2: // White
								owner.backgroundColor = 0xFFFFFF;
								break;
							case 3: // Red
								owner.backgroundColor = 0xFF0000;
								break;
							case 4: // Blue
								owner.backgroundColor = 0xFF;
								break;
							case 5: // Green
								owner.backgroundColor = 0xFF00;
								break;
							case 6: // Yellow
								owner.backgroundColor = 0xFFFF00;
								break;
							default:
								break;
							}
						} else {
							owner.backgroundColor = -1;
						}
					}
				}
			}

			// The foreground is skipped while a flash colour covers the scene.
			if (backgroundColor == -1) {
				if (caller != null) caller.drawForeground(g);
			}

        	canvas.flushGraphics();
         
			long endtime = System.currentTimeMillis();
			// Time advances by the real cost of the pass, so playback follows wall-clock time with
			// no frame pacing.
			this.elapsedTime += (endtime - begin);

			frameTime = 0;
        } while (this.elapsedTime < total);

        // Resetting elapsedTime lets the same object play again. Zeroing the translation keeps a
        // shake offset from outliving the animation.
        this.elapsedTime = 0;
        g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
    }

    private BattleAnimation (DataInputStream input) {
		this.readData(input);
		// Until setSprites is called, the main sprite is the only member of the cast.
		this.sprites = new FrameAnimation[] {this.sprite};
	}

    /**
     * Reads, in order: a skipped byte, an optional name, the main sprite id, three layers, a short
     * entry count followed by that many entries, and a trailing boolean. Any exception is printed
     * and swallowed, so fields not yet read when it happens stay null.
     */
    private void readData (DataInputStream input) {
		try {
			input.readByte();

			// optional name, not used
			if (input.readBoolean()) {
				input.readUTF();
			}
	
			int spriteId = input.readInt();

			this.sprite = FrameAnimation.load(spriteId, "/file/newsprite/");
			this.layers = new AnimationLayer[3];
			for (int i = 0;i < this.layers.length;i ++) {
				this.layers[i] = new AnimationLayer (input);
			}

			this.entries = new AnimationEntry[input.readShort()];
			for (int i = 0;i < this.entries.length;i++) {
				this.entries[i] = new AnimationEntry (input);
			}

			input.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private static Class ownerClass;
    /**
     * The Class is looked up once and kept in ownerClass for getResourceAsStream. With no resource
     * for the id, the id is printed and null returned; otherwise the stream is closed once the
     * constructor has read it.
     */
    public static BattleAnimation load(int id) {
    	Class owner = ownerClass;
		if (owner == null) {
			try {
				owner = Class.forName("unnamed.BattleAnimation");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			ownerClass = owner;
		}

		InputStream input = owner.getResourceAsStream("/file/animation/"+id);
		if (input != null) {
			DataInputStream in = new DataInputStream (input);
			BattleAnimation animation = new BattleAnimation (in);
			try {
				in.close();
			} catch (Exception e) {e.printStackTrace();}
			return animation;
		} else {
			System.out.println("animation error "+id);
			return null;
		}
    }

    /**
     * Start time of entry {@code length}: the lengths of all preceding frames
     * plus the durations of the layers they insert.
     */
    private int computeOffset (int head,int length,FrameAnimation root) {
        // Example: frame lengths 100, 100 with entry 0 inserting a 300 ms layer gives entry 2 an
        // offset of 100+300+100 = 500. A waitsForLayer entry needs layer of at least 1.
        int offset = 0;

    	for (int i = 0;i < length;i ++) {
    		AnimationEntry entry = this.entries[i];
    		// Only entries that wait for their layer push later entries back, by the layer's full
    		// duration.
    		if (entry.waitsForLayer) {
    			AnimationLayer layer = this.layers[entry.layer-1];
    			if (layer != null) {
    				offset += layer.sprite.getDuration();
    			}
            }
            offset += root.getFrameLength (i);
        }

        return offset;
    }

    Vector shakers = new Vector();
}

//////////////////////////////////////////////////////////////////////////////
