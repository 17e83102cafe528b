package unnamed;
import javax.microedition.lcdui.Image;

/**
 * Main play screen, driven by update(), which runs one step of the state machine chosen by `state`
 * on each call. Sprite slot 0 is the fighter's body. Slot 1 is its action sprite and slot 2 its
 * effect sprite, for both players.
 */
public final class GameScreen extends BaseCanvas2
  implements Runnable
{
  /**
   * Field initializers run after the superclass constructor, so width and height must already be
   * set by then. For example, width 240 gives contentWidth 180.
   */
  private final int contentWidth = this.width - 60;
  private final int groundLevel = this.height - 40;
  private int lastTick;
  /**
   * Static, so the current stage outlives this screen instance. It is reset to 0 in states 1 and
   * 18 and after a difficulty 2 load, and mode 8 advances it by 2 per cleared stage.
   */
  private static int difficultyLevel;
  /**
   * Stage limit checked in mode 8. Starting from 0 and adding 2 per stage, the sixth clear reaches
   * 12 and moves to state 17 instead of loading another stage.
   */
  private int baseFrameDelay = 12;

  private long startTime;
  private long lastTime;
  private int state;
  private int difficulty = 0;
  private int frameCount = 0;
  private int frameCount2 = 7;
  private int enemyState = 0;
  private int comboIndex = 0;
  private int comboTimer = 0;

  private boolean paused = false;

  private GameCanvas hud = null;

  private int cursor;

  private Image background = null;


  private Image frameImage2 = null;
  private Image panelImage = null;
  private Image buttonImage = null;
  private Image secondaryAttackImage = null;

  private Image bulletImage = null;
  private Image overlayImage = null;
  private Image selectorImage = null;
  private Image loseImage = null;
  private Image markerNearImage = null;
  private Image helpImage = null;
  private Image iconImage = null;
  private Image boomImage = null;
  private String currentMessage = null;
  private int labelIndex = 0;
  private AnimatedSprite effectSprite = null;

  private AnimatedSprite[] playerSprites = new AnimatedSprite[3];
  private AnimatedSprite[] enemySprites = new AnimatedSprite[3];
  private int activeSlot = 0;
  private int comboStep;
  private int attackCycle = 0;
  private int enemyActionLock = 0;
  private int cooldown = 0;
  private int enemyActionTimer = 0;
  private RandomSpawner focusedButton = null;
  private RandomSpawner enemyFighter = null;
  private boolean actionStarted;
  private boolean busy;
  private int enemyX;
  private int scrollX;
  /**
   * Default player health, handed to focusedButton for difficulties 1 and 2 and restored by state
   * 3.
   */
  private int displayedHealth = 95;
  private int enemyHp;
  public final void update()
  {
    switch (this.state)
    {
    case 1:
      this.panelImage = loadImage("/menu1.png");
      this.frameImage2 = loadImage("/menu2.png");
      loadImage("/jiantou.png");
      System.gc();
      this.loseImage = loadImage("/image_touxiang_back.png");
      this.selectorImage = loadImage("/image_touxiang.png");
      loadImage("/shengyin1.png");
      difficultyLevel = 0;
      System.gc();
      break;
    case 17:
      tick();
      break;
    case 2:
      break;
    case 3:
      // State 3 drops all fight objects and restores the default health, so the next load starts
      // from scratch.
      if (this.cooldown != 0)
        this.cooldown = 0;
      if (this.attackCycle != 0)
        this.attackCycle = 0;
      if (this.playerSprites != null)
      {
        this.playerSprites[0] = null;
        this.playerSprites[1] = null;
        this.playerSprites[2] = null;
      }
      if (this.enemySprites != null)
      {
        this.enemySprites[0] = null;
        this.enemySprites[1] = null;
        this.enemySprites[2] = null;
      }
      this.focusedButton = null;
      this.enemyFighter = null;
      this.helpImage = null;
      this.iconImage = null;
      
      if (this.displayedHealth != 95)
      {
        this.displayedHealth = 95;
      }
      break;
    case 4:
      // Loading runs one step per call; comboTimer selects the step.
      int i = difficultyLevel;
      // paused doubles as the "loading finished" flag. Step 35 sets it, which stops further steps
      // and lets the exit check below fire.
      if (!this.paused)
      {
        // Menu images are released before the map loads, and the collections at steps 5 and 10
        // follow the releases so the memory can be reclaimed before the next large allocation.
        if (this.comboTimer == 3)
        {
          this.selectorImage = null;
          this.loseImage = null;
        }
        else if (this.comboTimer == 5)
        {
          System.gc();
        }
        else if (this.comboTimer == 7)
        {
          this.panelImage = null;
          this.frameImage2 = null;
          this.background = loadImage("/map.png");
        }
        else if (this.comboTimer == 10)
        {
          System.gc();
        }
        else if (this.comboTimer == 15)
        {
          // The HUD and the player fighter must exist before step 35, which for difficulties 1 and
          // 2 sets the bar states and the player's health.
          this.hud = new GameCanvas();
          this.hud.setEnabled(true);
          this.focusedButton = new RandomSpawner();
        }
        else if (this.comboTimer == 20)
        {
          // The two offsets are exact negatives, so scrollX + enemyHp is 0 and the fighters are
          // placed from the screen centre alone. For example, a background 400 wide gives enemyX
          // 360, scrollX 120 - 180 = -60 and enemyHp 60.
          this.enemyX = (this.background.getWidth() - 40);
          this.scrollX = (this.width / 2 - this.enemyX / 2);
          this.lastTick = this.scrollX;
          this.enemyHp = (this.enemyX / 2 - this.width / 2);
        }
        else if (this.comboTimer == 22)
        {
          this.boomImage = loadImage("/boom.png");
        }
        else if (this.comboTimer == 24)
        {
          // Depends on scrollX and enemyHp from step 20. Width 240 and contentWidth 180 put the
          // player at x = 120 - 90 = 30.
          this.playerSprites = createSprites(this.comboIndex);
          this.playerSprites[0].setPosition(this.width / 2 - this.contentWidth / 2 + this.scrollX + this.enemyHp, this.groundLevel);
        }
        else if (this.comboTimer == 26)
        {
          this.markerNearImage = loadImage("/shadow.png");
          // The shadow sheet holds three equal columns. A sheet 90 wide gives 30-pixel crops at x
          // = 0, 30 and 60.
          this.helpImage = Image.createImage(this.markerNearImage, 1 * this.markerNearImage.getWidth() / 3, 0, this.markerNearImage.getWidth() / 3, this.markerNearImage.getHeight(), 0);
          this.iconImage = Image.createImage(this.markerNearImage, 2 * this.markerNearImage.getWidth() / 3, 0, this.markerNearImage.getWidth() / 3, this.markerNearImage.getHeight(), 0);
          // Must come last, because it replaces markerNearImage, and the two crops above read from
          // the full sheet.
          this.markerNearImage = Image.createImage(this.markerNearImage, 0 * this.markerNearImage.getWidth() / 3, 0, this.markerNearImage.getWidth() / 3, this.markerNearImage.getHeight(), 0);
        }
        else if (this.comboTimer == 28)
        {
          // Enemy objects from a previous stage are dropped before step 35 builds new ones.
          if (this.enemySprites != null)
          {
            int j = 0;
            while (j < this.enemySprites.length)
            {
              if (this.enemySprites[j] != null)
              {
                this.enemySprites[j] = null;
              }
              j++;
            }
          }
          if (this.enemyFighter != null)
          {
            this.enemyFighter = null;
          }
        }
        else if (this.comboTimer == 30)
        {
          System.gc();
        }
        else if (this.comboTimer == 35)
        {
          // For difficulty 0 the sprite set depends on the stage: 0 and 8 use set 1, 2 and 12 use
          // set 2, 4 and 10 use set 0, 6 uses set 3. Any other value leaves paused false, so
          // loading does not exit.
          if (this.difficulty == 0)
          {
            if (i == 0)
            {
              this.enemySprites = createSprites(1);
              // Mirrors the player's placement. Width 240 and contentWidth 180 put the enemy at x
              // = 120 + 90 = 210, facing the player.
              this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.enemyHp, this.groundLevel);
              this.enemySprites[0].setFacing((byte)2);
              this.enemySprites[0].visible = true;
              this.enemyFighter = new RandomSpawner();
              this.enemyFighter.frozen = true;
              this.enemyFighter.chance = difficultyLevel;
              this.paused = true;
            }
            else if (i == 2)
            {
              this.enemySprites = createSprites(2);
              this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.enemyHp, this.groundLevel);
              this.enemySprites[0].setFacing((byte)2);
              this.enemySprites[0].visible = true;
              this.enemyFighter = new RandomSpawner();
              this.enemyFighter.frozen = true;
              this.enemyFighter.chance = difficultyLevel;
              this.paused = true;
            }
            else if (i == 4)
            {
              this.enemySprites = createSprites(0);
              this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.enemyHp, this.groundLevel);
              this.enemySprites[0].setFacing((byte)2);
              this.enemySprites[0].visible = true;
              this.enemyFighter = new RandomSpawner();
              this.enemyFighter.frozen = true;
              this.enemyFighter.chance = difficultyLevel;
              this.paused = true;
            }
            else if (i == 6)
            {
              this.enemySprites = createSprites(3);
              this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.enemyHp, this.groundLevel);
              this.enemySprites[0].setFacing((byte)2);
              this.enemySprites[0].visible = true;
              this.enemyFighter = new RandomSpawner();
              this.enemyFighter.frozen = true;
              this.enemyFighter.chance = difficultyLevel;
              this.paused = true;
            }
            else if (i == 8)
            {
              this.enemySprites = createSprites(1);
              this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.enemyHp, this.groundLevel);
              this.enemySprites[0].setFacing((byte)2);
              this.enemySprites[0].visible = true;
              this.enemyFighter = new RandomSpawner();
              this.enemyFighter.frozen = true;
              this.enemyFighter.chance = difficultyLevel;
              this.paused = true;
            }
            else if (i == 10)
            {
              this.enemySprites = createSprites(0);
              this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.enemyHp, this.groundLevel);
              this.enemySprites[0].setFacing((byte)2);
              this.enemySprites[0].visible = true;
              this.enemyFighter = new RandomSpawner();
              this.enemyFighter.freeze(true);
              this.enemyFighter.chance = difficultyLevel;
              this.paused = true;
            }
            else if (i == 12)
            {
              this.enemySprites = createSprites(2);
              this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.enemyHp, this.groundLevel);
              this.enemySprites[0].setFacing((byte)2);
              this.enemySprites[0].visible = true;
              this.enemyFighter = new RandomSpawner();
              this.enemyFighter.freeze(true);
              this.enemyFighter.chance = difficultyLevel;
              this.paused = true;
            }
          }
          else if (this.difficulty == 1)
          {
            this.hud.setRightBarState(2);
            this.hud.setLeftBarState(2);
            this.focusedButton.setHealth(this.displayedHealth);
            // Difficulty 1 picks the enemy sprite set directly from difficultyLevel.
            this.enemySprites = createSprites(difficultyLevel);
            this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.enemyHp, this.groundLevel);
            this.enemySprites[0].setFacing((byte)2);
            this.enemySprites[0].visible = true;
            this.enemyFighter = new RandomSpawner();
            this.enemyFighter.freeze(true);
            this.enemyFighter.chance = difficultyLevel;
            this.paused = true;
          }
          else if (this.difficulty == 2)
          {
            this.hud.setRightBarState(2);
            this.hud.setLeftBarState(2);
            this.focusedButton.setHealth(this.displayedHealth);
            this.enemySprites = createSprites(difficultyLevel);
            this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.enemyHp, this.groundLevel);
            this.enemySprites[0].setFacing((byte)2);
            this.enemySprites[0].visible = true;
            this.enemyFighter = new RandomSpawner();
            this.enemyFighter.freeze(true);
            // Unlike the other modes, chance is fixed at 0 here rather than taken from
            // difficultyLevel.
            this.enemyFighter.chance = 0;
            this.paused = true;
          }
        }
        else if (this.comboTimer == 40)
        {
          System.gc();
        }
      }
      // The effect sprite is rebuilt on every loading call, so each call starts again from action
      // 0 and shows only one frame.
      this.effectSprite = createSprite("/time.sprite", "/time.png", true);
      this.effectSprite.visible = false;
      if (this.effectSprite.getAction() != 0)
      {
        this.effectSprite.setAction((byte)0);
      }
      this.effectSprite.visible = true;
      // Two thirds across and down the screen. A 240x320 screen gives (160, 212).
      this.effectSprite.setPosition(this.width / 3 << 1, this.height / 3 << 1);
      this.effectSprite.nextFrame();
      this.comboTimer += 1;
      // Exits only after step 40 has been passed and step 35 has set paused. Until both hold, the
      // loading animation keeps running.
      if ((this.comboTimer > 42) && (this.paused))
      {
        this.effectSprite.visible = false;
        if (this.difficulty == 0) {
          this.state = 6;
        } else if (this.difficulty == 1) {
          this.state = 15;
        } else if (this.difficulty == 2) {
          this.state = 16;
        }
        if (this.difficulty == 0)
        {
          this.comboTimer = 0;
          this.paused = false;
          // For difficulty 0, even stages get mode 2, which hands control to the state 5 intro,
          // and odd stages get mode 1.
          if (difficultyLevel == 0)
            this.mode = 2;
          else if (difficultyLevel == 1)
            this.mode = 1;
          else if (difficultyLevel == 2)
            this.mode = 2;
          else if (difficultyLevel == 3)
            this.mode = 1;
          else if (difficultyLevel == 4)
            this.mode = 2;
          else if (difficultyLevel == 5)
            this.mode = 1;
          else if (difficultyLevel == 6)
            this.mode = 2;
          else if (difficultyLevel == 7)
            this.mode = 1;
          else if (difficultyLevel == 8)
            this.mode = 2;
          else if (difficultyLevel == 9)
            this.mode = 1;
          else if (difficultyLevel == 10)
            this.mode = 2;
          else if (difficultyLevel == 11)
            this.mode = 1;
          else if (difficultyLevel == 12)
            this.mode = 2;
        }
        else if (this.difficulty == 1)
        {
          this.comboTimer = 0;
          this.paused = false;
          this.mode = 3;
          if (this.enemyFighter != null) {
            this.enemyFighter.resetHealth();
          }
          this.hud.setLeftBarState(2);
          this.hud.setRightBarState(2);
        }
        else if (this.difficulty == 2)
        {
          this.comboTimer = 0;
          this.paused = false;
          // Difficulty 2 resets the stage counter once its enemy is built, since step 35 already
          // read it.
          difficultyLevel = 0;
          this.mode = 3;
        }
      }
      break;
    case 5:
      // Sets the fight mode used after the intro: stages 0, 2, 4 and 6 get mode 3, stages 1, 3, 5
      // and 7 get mode 0, and any other value gets mode 3.
      if (difficultyLevel == 0)
      {
        if (this.mode != 3)
          this.mode = 3;
      }
      else if (difficultyLevel == 1)
      {
        if (this.mode != 0)
          this.mode = 0;
      }
      else if (difficultyLevel == 2)
      {
        if (this.mode != 3)
          this.mode = 3;
      }
      else if (difficultyLevel == 3)
      {
        if (this.mode != 0)
          this.mode = 0;
      }
      else if (difficultyLevel == 4)
      {
        if (this.mode != 3)
          this.mode = 3;
      }
      else if (difficultyLevel == 5)
      {
        if (this.mode != 0)
          this.mode = 0;
      }
      else if (difficultyLevel == 6)
      {
        if (this.mode != 3)
          this.mode = 3;
      }
      else if (difficultyLevel == 7)
      {
        if (this.mode != 0)
          this.mode = 0;
      }
      else if (this.mode != 3) {
        this.mode = 3;
      }
      if (!this.effectSprite.visible)
        this.effectSprite.visible = true;
      // The intro restarts from action 0 as action 1, centred. It then switches to action 2 when
      // action 1 shows its last frame.
      if (this.effectSprite.getAction() == 0)
      {
        this.effectSprite.setAction((byte)1);
        this.effectSprite.setPosition(this.width / 2, this.height / 2);
      }
      if (this.effectSprite.getAction() == 1)
      {
        if (this.effectSprite.getFrame() == this.effectSprite.getFrameCount() - 1)
        {
          this.effectSprite.setAction((byte)2);
        }
      }
      else if (this.effectSprite.getAction() == 2)
      {
        this.effectSprite.setPosition(this.width / 2, this.height / 2 + 110);
        // Leaves for state 6 five frames before action 2 ends. Modes 0, 3, 5 and 7 play the
        // remaining frames and hide the sprite on the last one.
        if (this.effectSprite.getFrame() == this.effectSprite.getFrameCount() - 5)
        {
          System.gc();
          this.state = 6;
        }
      }
      if ((this.playerSprites != null) && (this.playerSprites[0].visible))
      {
        this.playerSprites[0].nextFrame();
      }
      if ((this.enemySprites[0] != null) && (this.enemySprites[0].visible))
      {
        this.enemySprites[0].nextFrame();
      }
      if ((this.effectSprite != null) && (this.effectSprite.visible))
      {
        this.effectSprite.nextFrame();
      }
      break;
    case 6:
      // Player slots 1 and 2 are read here without null checks, so createSprites must fill all
      // three. Only the enemy slots may be null.
      if (playerSprites[0].visible)
      {
        this.playerSprites[0].nextFrame();
      }
      if ((this.enemySprites[0] != null) && (this.enemySprites[0].visible))
      {
        this.enemySprites[0].nextFrame();
      }
      if (this.playerSprites[1].visible)
      {
        this.playerSprites[1].nextFrame();
      }
      if ((this.enemySprites[1] != null) && (this.enemySprites[1].visible))
      {
        this.enemySprites[1].nextFrame();
      }
      if (this.playerSprites[2].visible)
      {
        this.playerSprites[2].nextFrame();
      }
      if ((this.enemySprites[2] != null) && (this.enemySprites[2].visible))
      {
        this.enemySprites[2].nextFrame();
      }
      // Modes 4, 6 and 8 each run for a single tick. They reset the fight and move to 5, to 7, or
      // to the next stage.
      switch (this.mode)
      {
      case 0:
        if ((this.effectSprite.getAction() == 2) && (this.effectSprite.visible))
        {
          this.effectSprite.nextFrame();
          if (this.effectSprite.getFrame() == this.effectSprite.getFrameCount() - 1)
            this.effectSprite.visible = false;
        }
        if (this.playerSprites[1].getFacing() == 2) {
          this.playerSprites[2].setFacing((byte)2);
        } else {
          this.playerSprites[2].setFacing((byte)0);
        }
        if (this.actionStarted) {
          updateEffect();
        }
        if (this.busy) {
          updateDefender();
        } else {
          this.playerSprites[2].visible = false;
        }
        // Attack state clears only on the tick the countdown reaches exactly 0. A cooldown already
        // at 0 goes negative and does not trigger again.
        this.cooldown -= 1;
        if (this.cooldown == 0)
        {
          this.attackCycle = 0;
          this.focusedButton.pending = 0;
        }
        // enemyActionTimer is tested here but only counted down in mode 7 and state 16.
        if (this.enemyActionTimer == 0)
          this.enemyActionLock = 0;
        this.cursor += 1;
        this.comboTimer += 1;
        // comboTimer is reused as a 10-tick counter here, so both gas bars refill every tenth
        // tick.
        if (this.comboTimer == 10)
        {
          this.hud.updateLeftGas();
          this.hud.updateRightGas();
          this.comboTimer = 0;
        }
        this.hud.setLeftBarWidth(this.focusedButton.getHealth());
        this.hud.setRightBarWidth(((RandomSpawner) null).getHealth());
        break;
      case 1:
        if (this.cooldown != 0)
          this.cooldown = 0;
        break;
      case 2:
        // Mode 2 only hands off to the state 5 intro, which picks the real fight mode.
        this.state = 5;
        break;
      case 3:
        if ((this.effectSprite.getAction() == 2) && (this.effectSprite.visible))
        {
          this.effectSprite.nextFrame();
          if (this.effectSprite.getFrame() == this.effectSprite.getFrameCount() - 1)
            this.effectSprite.visible = false;
        }
        // Re-shows the enemy body every tick, because the cleanup branches below only hide slots 1
        // and 2.
        if ((this.enemySprites[0] != null) && (!this.enemySprites[0].visible))
        {
          this.enemySprites[0].visible = true;
        }
        if ((this.playerSprites[2] != null) && (this.playerSprites[2].getAction() != 0))
        {
          this.playerSprites[2].setAction((byte)0);
        }
        if (this.enemySprites[0] != null) {
          updateMoves(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.enemySprites[0] != null) {
          applyAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.enemySprites[0] != null)
        {
          // A defeated enemy cancels the player's move before dispatch, so no move runs on the
          // tick after a knockout.
          if (this.enemyFighter.getHealth() <= 0)
            this.activeSlot = 0;
          if (this.activeSlot == 1)
            updateAttackHigh(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 2)
            updateAttackLow(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 3)
            updateAttackMid(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 4)
            updateLeftAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 5)
            updateLeftFall(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 9)
            updateLeftRecover(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else {
            // activeSlot values other than 1 to 5 and 9 hide the player's action sprite.
            this.playerSprites[1].visible = false;
          }      
          // A player at 0 health cancels the enemy's move in the same way.
          if (this.focusedButton.getHealth() <= 0)
            this.comboStep = 0;
          if (this.comboStep == 1)
            updateRightAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 2)
            updateRightFall(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 3)
            updateJump(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 4)
            updateCrouch(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 5)
            updateStun(this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 6)
            updateAttackA(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 7)
            updateAttackB(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 8)
            updateAttackC(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 9)
            updateThrow(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else {
            // comboStep values outside 1 to 9 hide the enemy's action sprite.
            this.enemySprites[1].visible = false;
          }      
        }
        if (this.actionStarted) {
          updateEffect();
        } else if (this.enemySprites[2] != null) {
          this.enemySprites[2].visible = false;
        }      if (this.busy) {
          updateDefender();
        } else {
          this.playerSprites[2].visible = false;
        }      this.cooldown -= 1;
        if (this.cooldown == 0)
        {
          this.attackCycle = 0;
          this.focusedButton.pending = 0;
        }
        if (this.enemyActionTimer == 0)
          this.enemyActionLock = 0;
        this.comboTimer += 1;
        if (this.comboTimer == 10)
        {
          this.hud.updateLeftGas();
          this.hud.updateRightGas();
          this.comboTimer = 0;
        }
        this.hud.setLeftBarWidth(this.focusedButton.getHealth());
        this.hud.setRightBarWidth(this.enemyFighter.getHealth());
        break;
      // One-tick reset between rounds. It stops all moves and effects, runs one movement and
      // attack pass, resets levels and restores any health at or below 0, then continues in mode
      // 5.
      case 4:
        if (this.activeSlot != 0)
          this.activeSlot = 0;
        if (this.comboStep != 0)
          this.comboStep = 0;
        if (this.busy)
          this.busy = false;
        if (this.playerSprites[2].visible)
          this.playerSprites[2].visible = false;
        if (this.enemySprites[2].visible)
          this.enemySprites[2].visible = false;
        if (this.actionStarted)
          this.actionStarted = false;
        if (this.enemySprites[1].visible)
          this.enemySprites[1].visible = false;
        if (this.playerSprites[1].visible)
          this.playerSprites[1].visible = false;
        if (this.enemySprites[0] != null) {
          updateMoves(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.enemySprites[0] != null) {
          applyAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.focusedButton.level != 0)
          this.focusedButton.setLevel(0);
        if (this.enemyFighter.level != 0)
          this.enemyFighter.setLevel(0);
        if (this.enemyFighter.getHealth() <= 0)
          this.enemyFighter.resetHealth();
        if (this.focusedButton.getHealth() <= 0)
          this.focusedButton.resetHealth();
        this.hud.setRightBarWidth(this.enemyFighter.getHealth());
        // The right bar is set to state 1 here, while the reset before mode 7 sets state 2.
        this.hud.setRightBarState(1);
        if (this.attackCycle != 0)
          this.attackCycle = 0;
        this.mode = 5;
        this.currentMessage = null;
        break;
      case 5:
        if ((this.effectSprite.getAction() == 2) && (this.effectSprite.visible))
        {
          this.effectSprite.nextFrame();
          if (this.effectSprite.getFrame() == this.effectSprite.getFrameCount() - 1)
            this.effectSprite.visible = false;
        }
        if ((this.enemySprites[0] != null) && (!this.enemySprites[0].visible))
        {
          this.enemySprites[0].visible = true;
        }
        if ((this.playerSprites[2] != null) && (this.playerSprites[2].getAction() != 0))
        {
          this.playerSprites[2].setAction((byte)0);
        }
        if (this.enemySprites[0] != null) {
          updateMoves(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.enemySprites[0] != null) {
          applyAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.enemySprites[0] != null)
        {
          if (this.focusedButton.getHealth() <= 0)
            this.comboStep = 0;
          if (this.enemyFighter.getHealth() <= 0)
            this.activeSlot = 0;
          if (this.activeSlot == 1)
            updateAttackHigh(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 2)
            updateAttackLow(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 3)
            updateAttackMid(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 4)
            updateLeftAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 5)
            updateLeftFall(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 9)
            updateLeftRecover(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else {
            this.playerSprites[1].visible = false;
          }      
          // This mode dispatches no comboStep 8, so that value hides the enemy's action sprite
          // like any unknown value.
          if (this.comboStep == 1)
            updateRightAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 2)
            updateRightFall(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 3)
            updateJump(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 4)
            updateCrouch(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 5)
            updateStun(this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 6)
            updateAttackA(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 7)
            updateAttackB(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 9)
            updateThrow(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else {
            this.enemySprites[1].visible = false;
          }      
        }
        if (this.actionStarted) {
          updateEffect();
        } else if (this.enemySprites[2] != null) {
          this.enemySprites[2].visible = false;
        }      if (this.busy) {
          updateDefender();
        } else {
          this.playerSprites[2].visible = false;
        }      this.cooldown -= 1;
        if (this.cooldown == 0)
        {
          this.attackCycle = 0;
          this.focusedButton.pending = 0;
        }
        // Mode 5 neither counts down enemyActionTimer nor clears enemyActionLock.
        this.comboTimer += 1;
        if (this.comboTimer == 10)
        {
          this.hud.updateLeftGas();
          this.hud.updateRightGas();
          this.comboTimer = 0;
        }
        this.hud.setLeftBarWidth(this.focusedButton.getHealth());
        this.hud.setRightBarWidth(this.enemyFighter.getHealth());
        break;
      // One-tick reset before mode 7. It also clears labelIndex.
      case 6:
        if (this.activeSlot != 0)
          this.activeSlot = 0;
        if (this.comboStep != 0)
          this.comboStep = 0;
        if (this.busy)
          this.busy = false;
        if (this.actionStarted)
          this.actionStarted = false;
        if (this.playerSprites[2].visible)
          this.playerSprites[2].visible = false;
        if (this.enemySprites[2].visible)
          this.enemySprites[2].visible = false;
        if (this.enemySprites[1].visible)
          this.enemySprites[1].visible = false;
        if (this.playerSprites[1].visible)
          this.playerSprites[1].visible = false;
        if (this.enemySprites[0] != null) {
          updateMoves(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.enemySprites[0] != null) {
          applyAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.focusedButton.level != 0)
          this.focusedButton.setLevel(0);
        if (this.enemyFighter.level != 0)
          this.enemyFighter.setLevel(0);
        if (this.enemyFighter.getHealth() <= 0)
          this.enemyFighter.resetHealth();
        if (this.focusedButton.getHealth() <= 0)
          this.focusedButton.resetHealth();
        this.hud.setRightBarWidth(this.enemyFighter.getHealth());
        this.hud.setRightBarState(2);
        if (this.attackCycle != 0)
          this.attackCycle = 0;
        this.labelIndex = 0;
        this.mode = 7;
        this.currentMessage = null;
        break;
      case 7:
        if ((this.effectSprite.getAction() == 2) && (this.effectSprite.visible))
        {
          this.effectSprite.nextFrame();
          if (this.effectSprite.getFrame() == this.effectSprite.getFrameCount() - 1)
            this.effectSprite.visible = false;
        }
        if ((this.enemySprites[0] != null) && (!this.enemySprites[0].visible))
        {
          this.enemySprites[0].visible = true;
        }
        if ((this.playerSprites[2] != null) && (this.playerSprites[2].getAction() != 0))
        {
          this.playerSprites[2].setAction((byte)0);
        }
        if (this.enemySprites[0] != null) {
          updateMoves(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.enemySprites[0] != null) {
          applyAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.enemySprites[0] != null)
        {
          if (this.focusedButton.getHealth() <= 0)
            this.comboStep = 0;
          if (this.enemyFighter.getHealth() <= 0)
            this.activeSlot = 0;
          if (this.activeSlot == 1)
            updateAttackHigh(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 2)
            updateAttackLow(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 3)
            updateAttackMid(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 4)
            updateLeftAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 5)
            updateLeftFall(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 9)
            updateLeftRecover(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else {
            this.playerSprites[1].visible = false;
          }      
          // In mode 7 the enemy runs only comboStep 8. Every other value hides its action sprite.
          if (this.comboStep == 8)
            updateAttackC(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else {
            this.enemySprites[1].visible = false;
          }      
        }
        if (this.actionStarted) {
          updateEffect();
        } else if (this.enemySprites[2] != null) {
          this.enemySprites[2].visible = false;
        }      if (this.busy) {
          updateDefender();
        } else {
          this.playerSprites[2].visible = false;
        }      this.cooldown -= 1;
        // Counted down together with cooldown. enemyActionLock clears only on the tick this
        // reaches exactly 0.
        this.enemyActionTimer -= 1;
        if (this.cooldown == 0)
        {
          this.attackCycle = 0;
          this.focusedButton.pending = 0;
        }
        if (this.enemyActionTimer == 0)
          this.enemyActionLock = 0;
        this.comboTimer += 1;
        if (this.comboTimer == 10)
        {
          this.hud.updateLeftGas();
          this.hud.updateRightGas();
          this.comboTimer = 0;
        }
        this.hud.setLeftBarWidth(this.focusedButton.getHealth());
        this.hud.setRightBarWidth(this.enemyFighter.getHealth());
        break;
      // Stage clear. It resets both fighters, then either reloads through state 4 with the next
      // stage or, once the limit is reached, goes to state 17.
      case 8:
        if (this.activeSlot != 0)
          this.activeSlot = 0;
        if (this.comboStep != 0)
          this.comboStep = 0;
        if (this.busy)
          this.busy = false;
        if (this.actionStarted)
          this.actionStarted = false;
        if (this.playerSprites[2].visible)
          this.playerSprites[2].visible = false;
        if (this.enemySprites[2].visible)
          this.enemySprites[2].visible = false;
        if (this.enemySprites[1].visible)
          this.enemySprites[1].visible = false;
        if (this.playerSprites[1].visible)
          this.playerSprites[1].visible = false;
        if (this.enemySprites[0] != null) {
          updateMoves(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.enemySprites[0] != null) {
          applyAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.focusedButton.level != 0)
          this.focusedButton.setLevel(0);
        if (this.enemyFighter.level != 0)
          this.enemyFighter.setLevel(0);
        if (this.focusedButton.getHealth() <= 0)
          this.focusedButton.resetHealth();
        if (this.enemyFighter.getHealth() <= 0)
          this.enemyFighter.resetHealth();
        if (this.attackCycle != 0)
          this.attackCycle = 0;
        this.labelIndex = 0;
        // Stages advance in steps of 2. From 10 the next value is 12, which equals baseFrameDelay.
        difficultyLevel += 2;
        if (difficultyLevel == this.baseFrameDelay) {
          this.state = 17;
        } else {
          // comboTimer is not reset here, so loading resumes counting from the value the 10-tick
          // gas counter left it at.
          this.state = 4;
          this.currentMessage = null;
        }
        break;
      case 10:
        if (((RandomSpawner) null).level != 0)
          ((RandomSpawner) null).setLevel(0);
        if (this.focusedButton.getHealth() <= 0)
          this.focusedButton.resetHealth();
        if (this.attackCycle != 0)
          this.attackCycle = 0;
        if (this.currentMessage != this.failMessages[this.labelIndex])
          this.currentMessage = this.failMessages[this.labelIndex];
        
        break;
      default:
        break;
      }
      // animationStep goes back to 0 every frameInterval ticks.
      this.currentFrame += 1;
      if (this.currentFrame == this.frameInterval)
      {
        this.animationStep = 0;
        this.currentFrame = 0;
      }
      // Runs on every state 6 tick, whatever the mode.
      saveScore();
      break;
    case 7:
    case 8:
      break;
    case 10:
      handleFireKey();
      break;
    case 11:
      handleBackKey();
      break;
    case 12:
      loadStartMenuImages();
      break;
    case 16:
      // State 16 runs the fight only in mode 3. It advances all sprites first, then applies the
      // same move dispatch as mode 3 of state 6.
      if (this.mode == 3)
      {
        if (this.playerSprites[0].visible)
        {
          this.playerSprites[0].nextFrame();
        }
        if ((this.enemySprites[0] != null) && (this.enemySprites[0].visible))
        {
          this.enemySprites[0].nextFrame();
        }
        if (this.playerSprites[1].visible)
        {
          this.playerSprites[1].nextFrame();
        }
        if ((this.enemySprites[1] != null) && (this.enemySprites[1].visible))
        {
          this.enemySprites[1].nextFrame();
        }
        if (this.playerSprites[2].visible)
        {
          this.playerSprites[2].nextFrame();
        }
        if ((this.enemySprites[2] != null) && (this.enemySprites[2].visible))
        {
          this.enemySprites[2].nextFrame();
        }
        if ((this.effectSprite.getAction() == 2) && (this.effectSprite.visible))
        {
          this.effectSprite.nextFrame();
          if (this.effectSprite.getFrame() == this.effectSprite.getFrameCount() - 1)
            this.effectSprite.visible = false;
        }
        if ((this.enemySprites[0] != null) && (!this.enemySprites[0].visible))
        {
          this.enemySprites[0].visible = true;
        }
        if ((this.playerSprites[2] != null) && (this.playerSprites[2].getAction() != 0))
        {
          this.playerSprites[2].setAction((byte)0);
        }
        if (this.enemySprites[0] != null) {
          updateMoves(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.enemySprites[0] != null) {
          applyAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
        }
        if (this.enemySprites[0] != null)
        {
          if (this.enemyFighter.getHealth() <= 0)
            this.activeSlot = 0;
          if (this.activeSlot == 1)
            updateAttackHigh(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 2)
            updateAttackLow(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 3)
            updateAttackMid(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 4)
            updateLeftAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 5)
            updateLeftFall(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.activeSlot == 9)
            updateLeftRecover(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else {
            this.playerSprites[1].visible = false;
          }      
          if (this.focusedButton.getHealth() <= 0)
            this.comboStep = 0;
          if (this.comboStep == 1)
            updateRightAttack(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 2)
            updateRightFall(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 3)
            updateJump(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 4)
            updateCrouch(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 5)
            updateStun(this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 6)
            updateAttackA(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 7)
            updateAttackB(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 8)
            updateAttackC(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else if (this.comboStep == 9)
            updateThrow(this.playerSprites, this.focusedButton, this.enemySprites, this.enemyFighter);
          else {
            this.enemySprites[1].visible = false;
          }      
        }
        if (this.actionStarted) {
          updateEffect();
        } else if (this.enemySprites[2] != null) {
          this.enemySprites[2].visible = false;
        }      if (this.busy) {
          updateDefender();
        } else {
          this.playerSprites[2].visible = false;
        }      this.cooldown -= 1;
        this.enemyActionTimer -= 1;
        if (this.cooldown == 0)
        {
          this.attackCycle = 0;
          this.focusedButton.pending = 0;
        }
        if (this.enemyActionTimer == 0)
          this.enemyActionLock = 0;
        // Unlike state 6, only the left gas is refilled, and on every tick rather than every
        // tenth.
        this.hud.updateLeftGas();
        this.hud.setLeftBarWidth(this.focusedButton.getHealth());
        this.hud.setRightBarWidth(this.enemyFighter.getHealth());
      }
      // Runs in every mode of state 16, so the enemy never stays at 0 health here.
      if (this.enemyFighter.getHealth() <= 0)
        this.enemyFighter.resetHealth();
      this.currentFrame += 1;
      if (this.currentFrame == this.frameInterval)
      {
        this.animationStep = 0;
        this.currentFrame = 0;
      }
      break;
    case 20:
      break;
    case 15:
      updateAlternateMode();
      break;
    case 18:
      // Returns to the menu. It reloads the menu images, then releases every fight object and
      // image before the collection.
      this.panelImage = loadImage("/menu1.png");
      this.frameImage2 = loadImage("/menu2.png");
      loadImage("/jiantou.png");
      System.gc();
      this.loseImage = loadImage("/image_touxiang_back.png");
      this.selectorImage = loadImage("/image_touxiang.png");
      loadImage("/shengyin1.png");
      difficultyLevel = 0;
      this.comboTimer = 0;
      if (this.enemySprites[0] != null)
        this.enemySprites[0] = null;
      if (this.enemySprites[1] != null)
        this.enemySprites[1] = null;
      if (this.enemySprites[2] != null)
        this.enemySprites[2] = null;
      if (this.playerSprites[0] != null)
        this.playerSprites[0] = null;
      if (this.playerSprites[1] != null)
        this.playerSprites[1] = null;
      if (this.playerSprites[2] != null)
        this.playerSprites[2] = null;
      this.boomImage = null;
      this.bulletImage = null;
      this.buttonImage = null;
      this.secondaryAttackImage = null;
      this.overlayImage = null;
      this.effectSprite = null;
      // After this the sprite arrays are null. Nothing may index them until loading steps 24 and
      // 35 rebuild them.
      this.playerSprites = null;
      this.focusedButton = null;
      this.enemyFighter = null;
      this.enemySprites = null;
      this.background = null;
      this.hud = null;
      // The state is set before the collection, so the next update() call runs state 2 with the
      // released objects gone.
      this.state = 2;
      System.gc();
      break;
    case 14:
    }
  }
}
