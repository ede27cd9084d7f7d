/*
 * Runs a short mini-game drawn over the current map, then grants a weighted random reward. The
 * constructor builds the sprites for one of three level types from config.levelType. Each of
 * update, updateStepGame and updateGiftGame advances one frame of the matching type's state
 * machine, keyed on phase and starting at -1. Every type follows the same order: the entry scene,
 * a bouncing start banner, the play itself, a success or fail banner, a reward panel, and a final
 * scene that sets finished. The tick counter step, the bounce index and the scene guard
 * lastSceneStep are shared by all the helpers, so only one sequence should run per instance.
 */
package unnamed;

import current.ItemData;
import current.RPGMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LevelScene
{
  /**
   * Level settings read throughout: levelType, entry, mid, success, fail and final scene ids with
   * their hidden flags, music and sound file names, and rewardPairs.
   */
  StageConfig                   config;
  /**
   * Target for the sprites painted by the update methods; the blocking loops in playScene paint on
   * Game.instance.graphics instead.
   */
  private Graphics              graphics;

  /**
   * The current scene animation built by playScene; the update methods paint mainSprite and
   * advance it using animation.frameDelays.
   */
  private Animation             animation;
  private Image                 image;
  private Sprite                mainSprite;

  private String                imageDir    = "/images/";
  /**
   * Music captured at construction so that playScene(6) can resume it after the level's own music.
   */
  private String                savedMusic;
  /**
   * The player's sheet name at construction, put back whenever a scene id is empty or "0".
   */
  private String                defaultScene;

  /**
   * Set true only by the last phase, after playScene(6) has run.
   */
  boolean                       finished;
  long                          timestamp;
  /**
   * Each timed call adds speed - frameTicks (when speed is larger) or else speed, plus 15, to
   * frameTime. For example speed 30 and frameTicks 10 give 35 per call.
   */
  int                           frameTicks;
  int                           speed       = 30;

  /**
   * State index of the running update method; -1 means the entry scene has not started yet. Each
   * update method gives the values its own meaning.
   */
  byte                          phase      = -1;
  private Image                 tempImage;
  Sprite                        circleSprite;
  Sprite                        buoySprite;
  private Sprite                startSprite;
  private Sprite                successSprite;
  private Sprite                failSprite;
  /**
   * Five three-frame step strips for levelType 1, shown one after another.
   */
  private Sprite[]              stepSprites = new Sprite[5];
  private Sprite                step6Sprite;
  private Sprite                loadBarSprite;
  Sprite                        targetSprite;
  Sprite                        packageSprite;
  private Sprite                loveHouseSprite;
  private Sprite                arrowSprite;
  private Sprite                backgroundSprite;
  private Sprite                forwardSprite;
  private Sprite                countSprite;
  /**
   * Four y targets for bounceSprite: 30 px above the player's screen y, then 10 down, 5 up and 2
   * down. For a player at screen y 100 they are 70, 80, 75, 77.
   */
  private int[]                 lineY       = new int[4];

  boolean                       won;
  private int                   frameIdx;
  private int                   frameTime;
  /**
   * Shared tick divider: each phase increments it and acts only past a threshold. bounceSprite and
   * paintResult use the same counter, so a new phase starts from whatever value the previous one
   * left.
   */
  byte                          step;
  /**
   * Extra buoy frames played in phase 1 of update, from 10 to 19.
   */
  private int                   buoyStep;
  /**
   * Index 0 counts acting ticks spent on the current step sprite; index 1 is the index of that
   * sprite.
   */
  byte[]                        stepState   = new byte[3];
  /**
   * Per-step tick limit, indexed like stepSprites.
   */
  private byte[]                stepBoundary;
  private int                   packageSpeed;
  private int                   slowSpeed;
  private int                   slowdownDistance;
  /**
   * Starts at -1 so that the first playScene(0) call is not skipped as a repeat.
   */
  private int                   lastSceneStep = -1;
  /**
   * Number of resultText characters paintResult currently draws.
   */
  private int                   shownChars = 0;
  private String                resultText;
  boolean                       dialogFinished;
  private Random                random     = new Random();
  /**
   * Parallel arrays filled by rollReward from config.rewardPairs.
   */
  private int[]                 rewardIds;
  private int[]                 rewardWeights;
  /**
   * Icon of the granted item, or null when the item has no image; this picks the paintResult
   * layout.
   */
  private Image                 iconImage;

  /**
   * Height of the reward panel, always a whole number of windowSprite heights.
   */
  private int                   resultHeight;
  private boolean               itemSuccess;

  /**
   * All positions are screen coordinates computed from the player and camera at construction, so a
   * later camera move does not shift these sprites.
   */
  public LevelScene(StageConfig config, Graphics graphics)
  {
    this.graphics = graphics;
    this.config = config;
    savedMusic = MapData.lastSound;
    defaultScene = Game.instance.player.sheetName;
    try
    {
      // The start banner is centred horizontally over the player, with its top at the player's
      // screen y. A failed image load is only printed, which leaves that sprite and the ones after
      // it null.
      startSprite = new Sprite(Image.createImage("/images/game1_start.png"));
      startSprite.setPosition(
          Game.instance.player.getX()
              + Game.instance.cameraX
              + (Game.instance.player.getWidth() - startSprite
                  .getWidth()) / 2,
          Game.instance.player.getY()
              + Game.instance.cameraY);

      // The success and fail banners start where the start banner does, so bounceSprite moves them
      // along the same lineY path.
      successSprite = new Sprite(Image.createImage("/images/game1_sucess.png"));
      successSprite
          .setPosition(startSprite.getX(), startSprite.getY());
      failSprite = new Sprite(Image.createImage("/images/game1_fail.png"));
      failSprite.setPosition(startSprite.getX(), startSprite.getY());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // The targets are taken from the player's screen y, the same starting y as the banners. The
    // first target therefore lies above the banner, and the bounce begins by moving up.
    lineY[0] = Game.instance.player.getY()
        + Game.instance.cameraY - 30;
    lineY[1] = lineY[0] + 10;
    lineY[2] = lineY[1] - 5;
    lineY[3] = lineY[2] + 2;

    // Type 0 uses a ten-frame circle 34 px right and 25 px below the player, with a six-frame buoy
    // centred in it.
    if (config.levelType == 0)
    {
      try
      {
        tempImage = Image.createImage("/images/game1_circle.png");
        circleSprite = new Sprite(tempImage, tempImage.getWidth() / 10,
            tempImage.getHeight());
        circleSprite.setPosition(
            Game.instance.player.getX()
                + Game.instance.cameraX + 34,
            Game.instance.player.getY()
                + Game.instance.cameraY + 25);

        tempImage = Image.createImage("/images/game1_buoy_move.png");
        buoySprite = new Sprite(tempImage, tempImage.getWidth() / 6,
            tempImage.getHeight());
        buoySprite.setPosition(circleSprite.getX()
            + (circleSprite.getWidth() - buoySprite.getWidth()) / 2,
            circleSprite.getY()
                + (circleSprite.getHeight() - buoySprite.getHeight()) / 2);
        // Math.abs(...) % 10 + 10 gives 10 to 19 spin frames before the circle starts.
        buoyStep = Math.abs(random.nextInt()) % 10 + 10;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else if (config.levelType == 1)
    {
      initStepGame();
    }
    else if (config.levelType == 2)
    {
      // Type 2: a background centred horizontally at the player's y, a three-frame house, a load
      // bar, a three-frame overlay, a two-frame gift resting on the bar, a target marker, an arrow
      // and a two-frame countdown.
      try
      {
        backgroundSprite = new Sprite(Image.createImage("/images/game3_bg.png"));
        backgroundSprite.setPosition(
            (TitleScreen.screenWidth - backgroundSprite.getWidth()) / 2,
            Game.instance.player.getY()
                + Game.instance.cameraY + 1);

        tempImage = Image.createImage("/images/game3_house.png");
        loveHouseSprite = new Sprite(tempImage, tempImage.getWidth() / 3,
            tempImage.getHeight());
        loveHouseSprite
            .setPosition(backgroundSprite.getX() + 2, backgroundSprite.getY() + 1);

        loadBarSprite = new Sprite(Image.createImage("/images/game3_bar.png"));
        loadBarSprite.setPosition(loveHouseSprite.getX() + 18,
            loveHouseSprite.getY() + 28);

        tempImage = Image.createImage("/images/game3_house_forward.png");
        forwardSprite = new Sprite(tempImage, tempImage.getWidth() / 3,
            tempImage.getHeight());
        forwardSprite.setPosition(loveHouseSprite.getX() + 17,
            loveHouseSprite.getY() + 17);

        tempImage = Image.createImage("/images/game3_gift.png");
        packageSprite = new Sprite(tempImage, tempImage.getWidth() / 2,
            tempImage.getHeight());
        // The gift's bottom sits 3 px below the bar's top, so it overlaps the bar slightly.
        packageSprite.setPosition(loadBarSprite.getX(),
            loadBarSprite.getY() - packageSprite.getHeight() + 3);

        targetSprite = new Sprite(Image.createImage("/images/game3_point.png"));
        // The target lands in the right half of the bar: x = bar x + width/2 + 0 to width/3-1.
        // With a bar at x 20 that is 90 wide, the target x is 65 to 94.
        targetSprite.setPosition(
            loadBarSprite.getX() + loadBarSprite.getWidth() / 2
                + Math.abs(random.nextInt() % (loadBarSprite.getWidth() / 3)),
            loadBarSprite.getY() - targetSprite.getHeight());

        arrowSprite = new Sprite(Image.createImage("/images/game3_arrow.png"));

        tempImage = Image.createImage("/images/game3_countDown.png");
        countSprite = new Sprite(tempImage, tempImage.getWidth() / 2,
            tempImage.getHeight());
        countSprite.setPosition(
            loadBarSprite.getX()
                + (loadBarSprite.getWidth() - countSprite.getWidth()) / 2,
            loadBarSprite.getY()
                + (loadBarSprite.getHeight() - countSprite.getHeight()) / 2);
        // The countdown starts on frame 1; phase 1 steps it to 0 and then starts the run.
        countSprite.setFrame(1);

        // packageSpeed is 2 to 3, slowSpeed 1 to 5 and slowdownDistance 20 to 34 px.
        packageSpeed = Math.abs(random.nextInt()) % 2 + 2;
        slowSpeed = Math.abs(random.nextInt()) % 5 + 1;
        slowdownDistance = Math.abs(random.nextInt()) % 15 + 20;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    // Runs once after any branch, dropping the reference to the last strip loaded and asking for a
    // collection.
    tempImage = null;
    System.gc();
  }

  /**
   * Frame step for levelType 0. Phase 0 bounces the start banner, phase 1 spins the buoy, phase 2
   * runs the circle and sinks the buoy, phase 4 bounces the result banner, phase 5 shows the
   * reward and phase 6 plays the final scene.
   */
  final void update()
  {

    switch (phase)
    {
    case -1:
      // playScene(0) may block while a visible entry animation plays in full; the next call goes
      // on to the banner.
      playScene(0);
      phase = 0;
      break;
    case 0:
      if (hasScene(config.entryScene) && !config.entryHidden)
      {
        // The entry animation is held on its last frame while the banner bounces.
        mainSprite.setFrame(mainSprite.getFrameSequenceLength() - 1);
        mainSprite.paint(graphics);
      }

      if (bounceSprite(startSprite)) phase = 1;
      // The banner is painted after bounceSprite, so it is still drawn on the call that ends the
      // bounce.
      startSprite.paint(graphics);
      break;

    case 1:
      // Called every frame, but lastSceneStep turns repeats into no-ops, so the music and mid
      // sprite are set up once.
      playScene(1);
      if (hasScene(config.midScene) && !config.midHidden)
      {
        mainSprite.paint(graphics);
        if (speed > frameTicks) frameTime += (speed - frameTicks);
        else frameTime += speed;
        frameTime += 15;
        // frameIdx is reread from the sprite after each advance, so the delay used always belongs
        // to the frame on screen.
        if (frameTime > animation.frameDelays[frameIdx])
        {
          mainSprite.nextFrame();
          frameIdx = mainSprite.getFrame();
          frameTime = 0;
        }
      }
      buoySprite.paint(graphics);
      // step++ > 2 acts on every fourth call. The post-decrement advances the buoy buoyStep times
      // and then switches phase on the next acting tick. For buoyStep 12 that is 13 acting ticks,
      // or 52 calls.
      if (step++ > 2)
      {
        if (buoyStep-- != 0) buoySprite.nextFrame();
        else phase = 2;
        step = 0;
      }
      break;
    case 2:
      if (hasScene(config.midScene) && !config.midHidden)
      {
        mainSprite.paint(graphics);
        if (speed > frameTicks) frameTime += (speed - frameTicks);
        else frameTime += speed;
        frameTime += 15;
        if (frameTime > animation.frameDelays[frameIdx])
        {
          mainSprite.nextFrame();
          frameIdx = mainSprite.getFrame();
          frameTime = 0;
        }
      }
      circleSprite.paint(graphics);
      buoySprite.paint(graphics);

      if (step++ > 2)
      {
        // The round ends only when both strips sit on their last frames. The check comes before
        // this tick's advance, so those frames have been painted.
        if (buoySprite.getFrame() == buoySprite.getFrameSequenceLength() - 1
            && circleSprite.getFrame() == circleSprite
                .getFrameSequenceLength() - 1)
        {
          won = false;
          phase = 4;
        }
        // Sprite.nextFrame wraps to frame 0 after the last frame of the sequence.
        buoySprite.nextFrame();

        // When the circle reaches its second-to-last frame, the buoy is replaced by a five-frame
        // sinking strip centred in the circle. Later on this same tick the circle reaches its last
        // frame, so the replacement happens only once.
        if (circleSprite.getFrame() == circleSprite.getFrameSequenceLength() - 2)
          try
          {
            tempImage = Image.createImage("/images/game1_buoy_down.png");
            buoySprite = new Sprite(tempImage, tempImage.getWidth() / 5,
                tempImage.getHeight());
            buoySprite.setPosition(circleSprite.getX()
                + (circleSprite.getWidth() - buoySprite.getWidth()) / 2,
                circleSprite.getY()
                    + (circleSprite.getHeight() - buoySprite.getHeight()) / 2);
            buoySprite.setFrame(0);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        // Holds the circle on its last frame while the sinking buoy plays out, which takes four
        // more acting ticks before the end check passes.
        if (circleSprite.getFrame() == circleSprite.getFrameSequenceLength() - 1)
          circleSprite.setFrame(circleSprite.getFrameSequenceLength() - 1);
        else circleSprite.nextFrame();

        step = 0;
      }
      break;

    case 3:
      // Phase 3 does nothing in this method; the result sequence here uses phase 4.
      break;
    // 成功/失败动画
    case 4:
      // Plays the success or fail sound once, because of the lastSceneStep guard.
      if (won) playScene(2);
      else playScene(3);
      if (hasScene(config.midScene) && !config.midHidden)
        mainSprite.paint(graphics);
      if (won) successSprite.paint(graphics);
      else failSprite.paint(graphics);
      if (won)
      {
        if (bounceSprite(successSprite))
        {
          // Once the banner settles, the success scene plays (possibly blocking), and then the
          // reward is rolled so that phase 5 has text to show.
          playScene(4);
          rollReward();
          phase = 5;
        }
      }
      else
      {
        if (bounceSprite(failSprite))
        {
          playScene(5);
          phase = 6;
        }
      }
      break;
    case 5:
      if (hasScene(config.finalScene) && !config.finalHidden)
        mainSprite.paint(graphics);
      // paintResult sets dialogFinished when the text is complete; this method itself stays in
      // phase 5.
      paintResult();
      break;
    case 6:
      // Restores the map music and plays the final scene, then marks the level finished.
      playScene(6);
      finished = true;
      break;
    }

  }

  // 步骤制游戏代码
  final void updateStepGame()
  {
    // Frame step for levelType 1. Phase 1 walks through the five step sprites, phase 2 plays the
    // sixth strip, phase 3 bounces the result banner, phase 4 shows the reward and phase 5
    // finishes.
    switch (phase)
    {
    case -1:
      playScene(0);
      phase = 0;
      break;
    case 0:
      if (hasScene(config.entryScene) && !config.entryHidden)
      {
        mainSprite.setFrame(mainSprite.getFrameSequenceLength() - 1);
        mainSprite.paint(graphics);
      }

      if (bounceSprite(startSprite)) phase = 1;
      startSprite.paint(graphics);
      break;

    case 1:
      playScene(1);
      if (hasScene(config.midScene) && !config.midHidden)
      {
        mainSprite.paint(graphics);
        if (speed > frameTicks) frameTime += (speed - frameTicks);
        else frameTime += speed;
        frameTime += 15;
        if (frameTime > animation.frameDelays[frameIdx])
        {
          mainSprite.nextFrame();
          frameIdx = mainSprite.getFrame();
          frameTime = 0;
        }
      }

      // step++ > 1 acts on every third call. A step sprite stays until its counter exceeds its
      // stepBoundary entry, so the limits 13, 10, 7, 4 and 7 give 14+11+8+5+8 = 46 acting ticks,
      // or 138 calls.
      if (step++ > 1)
      {
        step = 0;
        stepState[0]++;
        if (stepBoundary[stepState[1]] < stepState[0])
        {
          stepState[0] = 0;
          stepState[1]++;
          // Running past the fifth sprite ends the walk. The index is backed down to 4 so that the
          // indexing below stays in range.
          if (stepState[1] == stepSprites.length)
          {
            won = false;
            stepState[1]--;
            phase = 2;
          }
        }
      }
      if (stepState[1] < stepSprites.length)
        stepSprites[stepState[1]].paint(graphics);

      // step equals 2 only on the call just before a counting tick, so each sprite advances once
      // every three calls, one call ahead of the counting.
      if (step > 1) stepSprites[stepState[1]].nextFrame();

      break;

    case 2:
      if (hasScene(config.midScene) && !config.midHidden)
        mainSprite.paint(graphics);
      step6Sprite.paint(graphics);
      // The sixth strip advances on every fourth call and moves to the result phase when it shows
      // its last frame.
      if (step++ > 2)
      {
        step6Sprite.nextFrame();
        step = 0;
        if (step6Sprite.getFrame() == step6Sprite.getFrameSequenceLength() - 1)
          phase = 3;
      }
      break;

    // 这里写成功失败的动画
    case 3:
      if (won) playScene(2);
      else playScene(3);
      if (hasScene(config.midScene) && !config.midHidden)
        mainSprite.paint(graphics);
      if (won) successSprite.paint(graphics);
      else failSprite.paint(graphics);
      if (won)
      {
        if (bounceSprite(successSprite))
        {
          playScene(4);
          rollReward();
          phase = 4;
        }
      }
      else
      {
        if (bounceSprite(failSprite))
        {
          playScene(5);
          phase = 5;
        }
      }
      break;
    case 4:
      if (hasScene(config.finalScene) && !config.finalHidden)
        mainSprite.paint(graphics);
      paintResult();
      break;
    case 5:
      playScene(6);
      finished = true;
      break;
    }

  }

  /**
   * Frame step for levelType 2. Phase 1 counts down, phase 2 slides the gift along the bar, phase
   * 3 drops or skips the landing, phase 4 bounces the result banner, phase 5 shows the reward and
   * phase 6 finishes.
   */
  final void updateGiftGame()
  {
    switch (phase)
    {
    case -1:
      playScene(0);
      phase = 0;
      break;
    case 0:
      if (hasScene(config.entryScene) && !config.entryHidden)
      {
        mainSprite.setFrame(mainSprite.getFrameSequenceLength() - 1);
        mainSprite.paint(graphics);
      }

      if (bounceSprite(startSprite)) phase = 1;
      startSprite.paint(graphics);
      break;

    case 1:
      // The countdown keeps the entry scene on screen; the level music starts only at phase 2.
      if (hasScene(config.entryScene) && !config.entryHidden)
      {
        mainSprite.setFrame(mainSprite.getFrameSequenceLength() - 1);
        mainSprite.paint(graphics);
      }
      if (speed > frameTicks) frameTime += (speed - frameTicks);
      else frameTime += speed;
      frameTime += 15;
      // Each time frameTime passes 1000 the digit drops, and a pass on frame 0 starts the run. At
      // 45 per call each digit lasts 23 calls. The reset also gives phase 2 a fresh frameTime.
      if (frameTime > 1000)
      {
        if (countSprite.getFrame() == 0) phase = 2;
        else countSprite.setFrame(countSprite.getFrame() - 1);
        frameTime = 0;
      }
      backgroundSprite.paint(graphics);
      loveHouseSprite.paint(graphics);
      loadBarSprite.paint(graphics);
      targetSprite.paint(graphics);
      forwardSprite.paint(graphics);
      countSprite.paint(graphics);

      break;
    // 秒数过后
    case 2:
      playScene(1);
      if (hasScene(config.midScene) && !config.midHidden)
      {
        mainSprite.paint(graphics);
        if (speed > frameTicks) frameTime += (speed - frameTicks);
        else frameTime += speed;
        frameTime += 15;
        if (frameTime > animation.frameDelays[frameIdx])
        {
          mainSprite.nextFrame();
          frameIdx = mainSprite.getFrame();
          frameTime = 0;
        }
      }
      // The gift keeps moving until its x reaches the bar's right end. It is then hidden and the
      // round ends with won false.
      if (packageSprite.getX() < loadBarSprite.getX()
          + loadBarSprite.getWidth())
      {

        // The package moves packageSpeed (2..3) px per call until it is within slowdownDistance (20..34) px left
        // of the target, then slowSpeed (1..5) px per call. packageSpeed is overwritten, so the
        // slower pace sticks.
        if (packageSprite.getX() > targetSprite.getX() - slowdownDistance)
          packageSpeed = slowSpeed;
        packageSprite.move(packageSpeed, 0);
      }
      else
      {
        packageSprite.setVisible(false);
        won = false;
        phase = 3;
      }
      // The paint order keeps the gift and its arrows above the bar and target, and the front
      // overlay above everything.
      backgroundSprite.paint(graphics);
      loveHouseSprite.paint(graphics);
      loadBarSprite.paint(graphics);
      targetSprite.paint(graphics);
      // The number of arrows is the gift's distance from the bar start divided by the arrow width,
      // each one arrow width further left. A gift 40 px in with 8 px arrows gets 5 arrows, at -8
      // to -40.
      for (int i = 0; i < (packageSprite.getX() - loadBarSprite.getX())
          / arrowSprite.getWidth(); i++)
      {
        arrowSprite.setPosition(
            packageSprite.getX() - arrowSprite.getWidth() * (i + 1),
            packageSprite.getY() + 2);
        arrowSprite.paint(graphics);
      }
      packageSprite.paint(graphics);
      forwardSprite.paint(graphics);

      // The house, gift and overlay animate on every fourth call.
      if (step++ > 2)
      {
        loveHouseSprite.nextFrame();
        packageSprite.nextFrame();
        forwardSprite.nextFrame();
        step = 0;
      }
      break;

    // 这里写成功失败的动画
    case 3:
      if (won)
      {
        // The gift closes half the gap plus 1 px per call until it is within 3 px of the target's
        // y. For example from 100 toward 90 it goes to 96, then 94, then 93, then the phase
        // changes. The gap is at least 4 px when it moves, so each move is at least 1 px.
        if (packageSprite.getY() > targetSprite.getY() + 3)
          packageSprite.move(0, (targetSprite.getY() - packageSprite.getY())
              / 2 + 1);
        else phase = 4;
      }
      else phase = 4;
      backgroundSprite.paint(graphics);
      loveHouseSprite.paint(graphics);
      loadBarSprite.paint(graphics);
      targetSprite.paint(graphics);
      packageSprite.paint(graphics);
      forwardSprite.paint(graphics);
      break;
    case 4:
      if (won) playScene(2);
      else playScene(3);
      if (hasScene(config.midScene) && !config.midHidden)
        mainSprite.paint(graphics);
      if (won) successSprite.paint(graphics);
      else failSprite.paint(graphics);
      if (won)
      {
        if (bounceSprite(successSprite))
        {
          playScene(4);
          rollReward();
          phase = 5;
        }
      }
      else
      {
        if (bounceSprite(failSprite))
        {
          playScene(5);
          phase = 6;
        }
      }
      break;
    case 5:
      if (hasScene(config.finalScene) && !config.finalHidden)
        mainSprite.paint(graphics);
      paintResult();
      break;
    case 6:
      playScene(6);
      finished = true;
      break;
    }
  }

  /**
   * Loads game2_step1 to game2_step5, each a three-frame strip centred over the player 80 px above
   * its screen y, then the five-frame sixth strip at the same spot.
   */
  private void initStepGame()
  {
    try
    {
      for (int i = 0; i < stepSprites.length; i++)
      {
        tempImage = Image.createImage("/images/game2_step" + (i + 1) + ".png");
        stepSprites[i] = new Sprite(tempImage, tempImage.getWidth() / 3,
            tempImage.getHeight());
        stepSprites[i].setPosition(
            Game.instance.player.getX()
                + Game.instance.cameraX
                + (Game.instance.player.getWidth() - stepSprites[i]
                    .getWidth()) / 2,
            Game.instance.player.getY()
                + Game.instance.cameraY - 80);
      }
      tempImage = Image.createImage("/images/game2_step6.png");
      step6Sprite = new Sprite(tempImage, tempImage.getWidth() / 5,
          tempImage.getHeight());
      step6Sprite.setPosition(stepSprites[0].getX(), stepSprites[0].getY());

      // One limit per step sprite; the length must equal stepSprites.length, because
      // updateStepGame indexes both with stepState[1].
      stepBoundary = new byte[] { 13, 10, 7, 4, 7 };

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The parameter is the scene step, not the phase field. The update methods call this every
   * frame, and lastSceneStep drops repeats until a different step is asked for. Steps 0, 4, 5 and 6
   * play their animation right here, painting, flushing and sleeping each frame's duration, so the
   * caller is held for the sum of those durations. Step 1 only builds the sprite, and the update
   * methods advance it.
   */
  private void playScene(int sceneStep)
  {
    // A repeat of the last step returns at once; this lets the update methods call it every frame.
    if (lastSceneStep == sceneStep) return;
    switch (sceneStep)
    {
    case 0:
      // entry scene started
      if (!hasScene(config.entryScene))
      {
        Game.instance.player.setSheet(defaultScene, 3,
            4);
        Game.instance.player.walkCycle =
            Game.instance.player.walkCycles.startCycle;
        Game.instance.player.setVisible(true);
        if (mainSprite != null) mainSprite.setVisible(false);
      }
      else
      {
        // A hidden scene is applied as the player's own sheet name instead of as a separate
        // animation.
        if (config.entryHidden)
        {
          Game.instance.player.setSheet(
              config.entryScene, 3, 4);
          Game.instance.player.walkCycle =
              Game.instance.player.walkCycles.startCycle;
          Game.instance.player.setVisible(true);
        }
        else
        {
          System.out.println("2");
          // The scene string is parsed as a numeric animation id; a non-numeric id makes
          // Integer.parseInt throw NumberFormatException.
          animation = GameState.get(Integer
              .parseInt(config.entryScene));
          image = Game.instance.loadImage(imageDir
              + animation.imageName.toString());
          // Frame width is the strip width divided by frameCount, so the image must hold
          // frameCount equal frames side by side.
          mainSprite = new Sprite(image, image.getWidth() / animation.frameCount,
              image.getHeight());
          // Centres a 24 px cell on the player, shifts it left and up by offsetX and offsetY
          // cells, aligns its bottom with the player's feet, and adds the camera. For a player at
          // x 100 and 32 wide, with offsetX 1 and cameraX -20, x = 100 + 4 - 24 - 20 = 60.
          mainSprite
              .setPosition(
                  Game.instance.player.getX()
                      + (Game.instance.player.getWidth() - 24)
                      / 2 - animation.offsetX * 24 + Game.instance.cameraX,
                  Game.instance.player.getY()
                      + Game.instance.player.getHeight()
                      - 24 - animation.offsetY * 24 + Game.instance.cameraY);
          mainSprite.setVisible(true);
          Game.instance.player.setVisible(false);
          // Blocks for the whole animation, redrawing the map under each frame; frameDelays needs
          // at least frameCount entries.
          for (int i = 0; i < animation.frameCount; i++)
          {
            Game.instance.redraw();
            mainSprite.paint(Game.instance.graphics);
            Game.instance.canvas.flushGraphics();
            mainSprite.nextFrame();
            TitleScreen.sleepMillis(animation.frameDelays[i]);
          }
        }
      }
      break;
    case 1:
      // The music changes only when the level names its own file; otherwise the map music keeps
      // playing.
      if (!config.musicFile.equals(""))
      {
        MapData.fadeMusic(false, 1);
        MapData.playMusic("/sound/", config.musicFile, -1);
      }
      if (hasScene(config.midScene))
      {
        if (config.midHidden)
        {
          Game.instance.player.setSheet(
              config.midScene, 3, 4);
          Game.instance.player.walkCycle =
              Game.instance.player.walkCycles.startCycle;
          Game.instance.player.setVisible(true);
        }
        else
        {
          animation = GameState.get(Integer.parseInt(config.midScene));
          image = Game.instance.loadImage(imageDir
              + animation.imageName.toString());
          mainSprite = new Sprite(image, image.getWidth() / animation.frameCount,
              image.getHeight());
          mainSprite
              .setPosition(
                  Game.instance.player.getX()
                      + (Game.instance.player.getWidth() - 24)
                      / 2 - animation.offsetX * 24 + Game.instance.cameraX,
                  Game.instance.player.getY()
                      + Game.instance.player.getHeight()
                      - 24 - animation.offsetY * 24 + Game.instance.cameraY);
          mainSprite.setVisible(true);
          Game.instance.player.setVisible(false);
        }
      }
      else
      {
        Game.instance.player.setSheet(defaultScene, 3,
            4);
        Game.instance.player.walkCycle =
            Game.instance.player.walkCycles.startCycle;
        Game.instance.player.setVisible(true);
        if (mainSprite != null) mainSprite.setVisible(false);
      }
      break;
    case 2:
      if (!config.successSound.equals(""))
      {
        MapData.fadeMusic(false, 1);
        MapData.playSound(config.successSound, 1);
      }
      break;
    case 3:
      if (!config.failSound.equals(""))
      {
        MapData.fadeMusic(false, 1);
        MapData.playSound(config.failSound, 1);
      }
      break;
    case 4:
      if (hasScene(config.successScene))
      {
        // The choice between a player sheet and a separate animation here follows midHidden, not a
        // flag of the success scene's own.
        if (config.midHidden)
        {
          Game.instance.player.setSheet(
              config.successScene, 3, 4);
          Game.instance.player.walkCycle =
              Game.instance.player.walkCycles.startCycle;
          Game.instance.player.setVisible(true);
        }
        else
        {
          animation = GameState
              .get(Integer.parseInt(config.successScene));
          image = Game.instance.loadImage(imageDir
              + animation.imageName.toString());
          mainSprite = new Sprite(image, image.getWidth() / animation.frameCount,
              image.getHeight());
          mainSprite
              .setPosition(
                  Game.instance.player.getX()
                      + (Game.instance.player.getWidth() - 24)
                      / 2 - animation.offsetX * 24 + Game.instance.cameraX,
                  Game.instance.player.getY()
                      + Game.instance.player.getHeight()
                      - 24 - animation.offsetY * 24 + Game.instance.cameraY);
          mainSprite.setVisible(true);
          Game.instance.player.setVisible(false);
          Game.instance.canvas.flushGraphics();
          for (int i = 0; i < animation.frameCount; i++)
          {
            Game.instance.redraw();
            mainSprite.paint(Game.instance.graphics);
            Game.instance.canvas.flushGraphics();
            mainSprite.nextFrame();
            TitleScreen.sleepMillis(animation.frameDelays[i]);
          }
          // The player reappears once the animation ends, while mainSprite remains visible.
          Game.instance.player.setVisible(true);
        }
      }
      else
      {
        Game.instance.player.setSheet(defaultScene, 3,
            4);
        Game.instance.player.walkCycle =
            Game.instance.player.walkCycles.startCycle;
        Game.instance.player.setVisible(true);
        if (mainSprite != null) mainSprite.setVisible(false);
      }
      break;
    case 5:
      if (hasScene(config.failScene))
      {
        if (config.midHidden)
        {
          Game.instance.player.setSheet(
              config.failScene, 3, 4);
          Game.instance.player.walkCycle =
              Game.instance.player.walkCycles.startCycle;
          Game.instance.player.setVisible(true);
        }
        else
        {
          animation = GameState.get(Integer.parseInt(config.failScene));
          image = Game.instance.loadImage(imageDir
              + animation.imageName.toString());
          mainSprite = new Sprite(image, image.getWidth() / animation.frameCount,
              image.getHeight());
          mainSprite
              .setPosition(
                  Game.instance.player.getX()
                      + (Game.instance.player.getWidth() - 24)
                      / 2 - animation.offsetX * 24 + Game.instance.cameraX,
                  Game.instance.player.getY()
                      + Game.instance.player.getHeight()
                      - 24 - animation.offsetY * 24 + Game.instance.cameraY);
          mainSprite.setVisible(true);
          Game.instance.player.setVisible(false);
          Game.instance.canvas.flushGraphics();
          for (int i = 0; i < animation.frameCount; i++)
          {
            Game.instance.redraw();
            mainSprite.paint(Game.instance.graphics);
            Game.instance.canvas.flushGraphics();
            mainSprite.nextFrame();
            TitleScreen.sleepMillis(animation.frameDelays[i]);
          }
          Game.instance.player.setVisible(true);
        }
      }
      else
      {
        Game.instance.player.setSheet(defaultScene, 3,
            4);
        Game.instance.player.walkCycle =
            Game.instance.player.walkCycles.startCycle;
        Game.instance.player.setVisible(true);
        if (mainSprite != null) mainSprite.setVisible(false);
      }
      break;
    case 6:
      // Music is restored only when step 1 replaced it: the level sound is stopped and savedMusic
      // is replayed if one was captured.
      if (!config.musicFile.equals(""))
      {
        MapData.fadeMusic(false, 1);
        MapData.stopSound(0);
        if (savedMusic != null && !savedMusic.equals(""))
          MapData.playMusic("/sound/", savedMusic, -1);
      }
      if (hasScene(config.finalScene))
      {
        if (config.finalHidden)
        {
          Game.instance.player.setSheet(
              config.finalScene, 3, 4);
          Game.instance.player.walkCycle =
              Game.instance.player.walkCycles.startCycle;
          Game.instance.player.setVisible(true);
        }
        else
        {
          animation = GameState.get(Integer
              .parseInt(config.finalScene));
          image = Game.instance.loadImage(imageDir
              + animation.imageName.toString());
          mainSprite = new Sprite(image, image.getWidth() / animation.frameCount,
              image.getHeight());
          mainSprite
              .setPosition(
                  Game.instance.player.getX()
                      + (Game.instance.player.getWidth() - 24)
                      / 2 - animation.offsetX * 24 + Game.instance.cameraX,
                  Game.instance.player.getY()
                      + Game.instance.player.getHeight()
                      - 24 - animation.offsetY * 24 + Game.instance.cameraY);
          mainSprite.setVisible(true);
          Game.instance.player.setVisible(false);
          for (int i = 0; i < animation.frameCount; i++)
          {
            Game.instance.redraw();
            mainSprite.paint(Game.instance.graphics);
            Game.instance.canvas.flushGraphics();
            mainSprite.nextFrame();
            TitleScreen.sleepMillis(animation.frameDelays[i]);
          }
          Game.instance.player.setVisible(true);
        }
      }
      else
      {
        Game.instance.player.setSheet(defaultScene, 3,
            4);
        Game.instance.player.walkCycle =
            Game.instance.player.walkCycles.startCycle;
        Game.instance.player.setVisible(true);
        if (mainSprite != null) mainSprite.setVisible(false);
      }
      break;
    default:
      break;
    }
    // Recorded after the step runs, so that the next call with the same step is skipped.
    lastSceneStep = sceneStep;

  }

  /**
   * Reveals resultText one character every two calls, inside a full-width panel centred vertically
   * and resultHeight tall. rollReward must have run first to set both values. dialogFinished is
   * raised on the tick after the last character appears.
   */
  private void paintResult()
  {
    // step++ > 0 acts on every other call, so a 10-character text takes 20 calls, plus one acting
    // tick to set dialogFinished.
    if (step++ > 0)
    {
      if (shownChars < resultText.length()) shownChars++;
      else
      {
        shownChars = resultText.length();
        dialogFinished = true;
      }
      step = 0;
    }
    // The panel is centred vertically: a screen 320 high with resultHeight 60 puts its top at 130.
    MessageBlock.paintNineSlice(0, (TitleScreen.screenHeight - resultHeight) / 2, TitleScreen.screenWidth,
        resultHeight, Game.instance.windowSprite);
    if (iconImage == null)
    {
      // Without an icon, the text starts 5 px from the left and is centred vertically in the
      // panel; anchor 20 is Graphics.TOP | Graphics.LEFT.
      Game.instance.graphics.setColor(0, 0, 0);
      Game.instance.graphics.drawSubstring(resultText, 0, shownChars, 5,
          (TitleScreen.screenHeight - resultHeight) / 2 + (resultHeight - TitleScreen.lineHeight) / 2,
          20);
    }
    else
    {
      // The icon sits 5 px inside the panel's top-left corner, and the text starts at 5 + icon
      // width.
      graphics.drawImage(iconImage, 5, (TitleScreen.screenHeight - resultHeight) / 2 + 5, 20);
      Game.instance.graphics.setColor(0, 0, 0);
      Game.instance.graphics.drawSubstring(resultText, 0, shownChars, 5
          + iconImage.getWidth(), (TitleScreen.screenHeight - resultHeight) / 2
          + (resultHeight - TitleScreen.lineHeight) / 2, 20);
    }

  }

  // Picks one reward by a weighted roll, grants it and builds the result text
  private void rollReward()
  {
    // rewardPairs holds (lookup key, weight) pairs. A trailing odd value is ignored, because length
    // / 2 rounds down.
    rewardIds = new int[config.rewardPairs.length / 2];
    rewardWeights = new int[config.rewardPairs.length / 2];
    for (int i = 0; i < rewardIds.length; i++)
    {
      // Pairs are interleaved: index 2i holds the lookup key and index 2i+1 the weight.
      rewardIds[i] = config.rewardPairs[i << 1];
      rewardWeights[i] = config.rewardPairs[(i << 1) + 1];
    }

    // The roll repeats until it lands in a band, so weights summing under 100 just cause re-rolls.
    // At least one pair needs a nonzero weight whose band starts at or below 100, or this loop
    // never ends. With no pairs the loop is skipped and the panel shows empty.
    resultText = "";
    // These defaults stand if no pair is drawn, which happens only when rewardPairs holds fewer
    // than two values.
    resultHeight = Game.instance.windowSprite.getHeight() * 3;
    while (rewardIds.length != 0)
    {
      itemSuccess = false;
      int weightSum = 0;
      // nextInt() % 100 lies in -99 to 99, so after abs and +1 the roll is 1 to 100.
      int roll = Math.abs(this.random.nextInt() % 100) + 1;
      for (int i = 0; i < rewardIds.length; i++)
      {
        int prev = weightSum;
        weightSum += rewardWeights[i];
        // Pair i owns the band (previous total, previous total + weight]. Weights 30 and 50 give
        // rolls 1 to 30 and 31 to 80; rolls 81 to 100 hit nothing and repeat the outer loop.
        if (roll > prev && roll <= weightSum)
        {
          itemSuccess = true;
          ItemData result = RPGMIDlet.instance.catalog.getItem(rewardIds[i]);
          if (result.hasImage)
          {
            try
            {
              iconImage = Image.createImage("/images/" + result.imageName);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            // The height comes from the icon's width in whole window tiles plus one: a width of 24
            // with 16 px tiles gives (1 + 1) * 16 = 32.
            resultHeight = (iconImage.getWidth() / Game.instance.windowSprite
                .getHeight() + 1)
                * Game.instance.windowSprite.getHeight();
          }
          else
          {
            iconImage = null;
            resultHeight = Game.instance.windowSprite.getHeight() * 3;
          }
          // Grants one of the item before the text is built, so the reward is given even if the
          // panel is never shown.
          RPGMIDlet.instance.catalog.grant(result.id, 1);
          resultText = "\u8389\u7714" + result.name;
          break;
        }
      }
      // Leaves the outer retry loop once a band is hit.
      if (itemSuccess) break;
    }
  }

  // "" and "0" both mean no scene
  private static boolean hasScene(String scene)
  {
    return !scene.equals("") && !scene.equals("0");
  }

  // Moves the sprite through the lineY positions; true once the bounce is done
  private boolean bounceSprite(Sprite sprite)
  {
    // Acts on every other call, like paintResult, through the shared step counter.
    if (step++ > 0)
    {
      step = 0;
      // Only upward moves are animated: half the gap plus 3 px more. From y 100 toward 70 the
      // moves are -18, -9 and -4, reaching 82, 73 and 69. The next tick snaps to 70 and moves on;
      // a target below the sprite is snapped to at once.
      if (lineY[lineIndex] < sprite.getY())
      {
        moveY = (lineY[lineIndex] - sprite.getY()) / 2;
        if (lineY[lineIndex] - sprite.getY() > 0) moveY += 3;
        else if (lineY[lineIndex] - sprite.getY() < 0) moveY -= 3;
        sprite.setPosition(sprite.getX(), sprite.getY() + moveY);
      }
      else
      {
        sprite.setPosition(sprite.getX(), lineY[lineIndex]);
        lineIndex++;
        if (lineIndex == lineY.length)
        {
          // Resets the index so that the next banner starts from lineY[0]; the caller sees true
          // only on this tick.
          lineIndex = 0;
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Step size of the last upward move, kept only between the lines that compute and apply it.
   */
  private int moveY;
  /**
   * Index into lineY for the bounce in progress; it persists across calls and is reset to 0 when a
   * bounce completes.
   */
  private int lineIndex;
}
