package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.MainMidlet;

/**
 * Canvas that runs the whole game flow. `state` picks which screen handles a key press. Inside the
 * combat states 6, 15 and 16, `mode` picks a sub-phase such as fighting, the win prompt or the
 * retry prompt. keyState and lastKeyState are not declared in this class, so they come from
 * BaseCanvas2.
 *
 * Main play screen, driven by update(), which runs one step of the state machine chosen by `state`
 * on each call. Sprite slot 0 is the fighter's body. Slot 1 is its action sprite and slot 2 its
 * effect sprite, for both players.
 *
 * Screen holding the fight state shared by both fighters (mode, gameMode, combo, scroll, slots).
 * updateFighter reads and writes this state on behalf of whichever fighter it is given.
 *
 * Holds the fight state that updateMoves advances one frame at a time. Fighters' actions are codes
 * shared by both RandomSpawner objects, and one fighter's code decides how the other's attacks
 * land.
 *
 * paint dispatches on state. Some states change state themselves, so the screen moves on as it
 * repaints.
 */
public final class GameScreen extends BaseCanvas2 implements Runnable {
    //-----------游戏计时和循环相关------------
    private long startTime;
    private long elapsedTime;
    private int state;// 变量记录游戏状态
    /**
     * Set to 6, 15 or 16 before the pause menu or state 20 opens, and restored when they close.
     */
    private int returnState;// 暂停菜单关闭后返回的状态
    // 变量记录游戏模式
    /**
     * 0 gives three health bars per fighter. 1 ends the round on the first knockout.
     */
    private int gameMode = 0;
    /**
     * Starts at 95 and is refreshed from the player's health when a fight is retried.
     * Default player health, handed to playerFighter for game modes 1 and 2 and restored by state
     * 3.
     */
    private int savedHealth = 95;
    /**
     * Values 0 to 7 select the main menu entries handled in keyPressed.
     */
    private int menuIndex = 0;// 主菜单选中项
    private int lastMenuIndex = 7;
    /**
     * 0 resumes, 1 opens the quit confirmation and 2 opens help.
     */
    private int pauseMenuIndex = 0;// 暂停菜单选中项
    private int characterIndex = 0;// 角色选中项
    /**
     * Cutscene counter for state 14. Keys jump it to fixed checkpoints. It is reset on leaving
     * character select, on resume and on quitting from the pause menu.
     */
    private int stepCounter = 0;// 剧情进度
    private boolean loadingDone = false;

    private MainMidlet midlet;
    private GameCanvas hud = null;

    private int fightTicks;
    private Image background = null;
    private Image menuBackImage = null;
    private Image menuItemsImage = null;
    private Image bodyImage = null;
    private Image otherBodyImage = null;
    private Image actionImage = null;
    private Image otherActionImage = null;
    private Image portraitHighlightImage = null;
    private Image portraitsImage = null;
    private Image shadowNearImage = null;
    private Image shadowMidImage = null;
    private Image shadowFarImage = null;
    private Image boomImage = null;

    /**
     * A single entry, stepped through by messageIndex in the win prompt.
     */
    private String[] winMessages = { "0：胜利,击倒人数：" };// 胜利信息
    private String[] gameOverMessages = { "0：击倒人数：", "左软键\n确定键", "返回主菜单\n重新开始。" };
    private String[] endingMessages = { "经过漫长的战斗，巫女终于解决了异变，神社回复了以往的和平!" };
    private String[] failMessages = { "0：我竟然失败了，不服，再来！", "左软键\n确定键", "游戏菜单\n继续游戏。" };
    private String[] challengeMessages = { "0：新的挑战开始了！", "1：来吧！" };
    private String currentMessage = null;

    /**
     * Shared page counter for failMessages and winMessages. It is reset whenever those prompts move
     * on.
     */
    private int messageIndex = 0;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    static {
        font.stringWidth("中");
        font.getHeight();
    }

    /**
     * Ranges from 0 to 350 in steps of 35. It is shared by the main-menu help (state 8) and the
     * pause help (state 21), and reset to 0 when either one closes.
     */
    private int helpScroll = 0;// 帮助文字滚动偏移
    private String helpText = "故事模式：\n玩家有三管生命。每个敌人每局可分为3个阶段，能力逐渐提高，每局后生命值给予回复。\n\n挑战模式：\n玩家只有一管生命。敌人源源不断地出现，尽可能的坚持到生命值用完，最后统计击倒人数。\n\n练习模式：\n供玩家练习操作，练习连续技之用。\n\n基本操作：\n6键:前进/冲刺，4键:后退/急退，1，2，3键:跳\n5，确定键:确定/攻击\n7键:横向波，9键:斜向波\n8键:击飞\n#键:反弹技，*键:乱舞技\n0键:全屏攻击技\n左软键:确定/弹出菜单\n右软键:暂停/返回\n";
    private AnimatedSprite overlaySprite = null;
    /**
     * Index 0 is the body whose X decides facingLeft for every fighter. Index 1 is tested for active
     * in cases 3 and mode 7.
     */
    private AnimatedSprite[] playerSprites = new AnimatedSprite[3];// 玩家角色
    private AnimatedSprite[] enemySprites = new AnimatedSprite[3];// 敌人角色
    
    /**
     * Set to 1, 2, 3, 4 or 5 by moves at contact 2, to 9 when action 19 completes, and to 0 when
     * the round ends.
     */
    private int playerMove = 0;
    private int enemyFlashTimer;
    private int enemyHitTimer;
    /**
     * enemyMove holds the marker of the last combo move (1 to 9), and lastScrollX holds scrollX from
     * when that marker was set.
     */
    private int enemyMove;
    private int playerShotDx;
    private int enemyShotDx;
    /**
     * The sideways step per tick while launched or knocked down (actions 23, 25, 27). It is negated
     * on overlap and cleared on getting up.
     */
    private int playerDrift;
    private int enemyDrift;
    /**
     * Raised by hits on grounded or stunned opponents and reset to 0 when the opponent is in action
     * 2 or 3 or is launched.
     */
    private int comboCount = 0;
    private int enemyActionLock = 0;
    /**
     * Set to 10 by chain hits and when a chain link finishes.
     */
    private int comboTimer = 0;
    private int enemyActionTimer = 0;

    private RandomSpawner playerFighter = null;// 玩家角色
    private RandomSpawner enemyFighter = null;// 敌人角色

    
	private boolean enemyEffectActive;
	private boolean playerEffectActive;
    private RandomSpawner lastButton = null;
    private int enemyAiTimer = 0;
    private int stageWidth;
    private int scrollX;
    private int centreOffset;

    /**
     * Field initializers run before the constructor body, so these use width and height as
     * BaseCanvas2 holds them then, not after setFullScreenMode.
     *
     * Field initializers run after the superclass constructor, so width and height must already be
     * set by then. For example, width 240 gives contentWidth 180, so the play area runs from x 30
     * to x 210. Both bounds are computed once; later changes to width or height are not picked up.
     *
     * A height of 320 gives a groundLevel of 280. The ground stays 40 above that value even if
     * height changes later, and every landing and rise check compares against this one number. The
     * jump and hover heights are all offsets from it: 60, 75, 80 and 95 above. The projectile
     * checks end an attack once y passes groundLevel + 20, here 300, so updateFallingShot ends a
     * shot below y 300.
     */
    private final int contentWidth = width - 60;
    private final int groundLevel = height - 40;
    private int lastScrollX;
    private int flashCount;
    /**
     * Static, so the current stage outlives this screen instance and every GameScreen shares one
     * stageProgress. It is reset to 0 in states 1 and 18 and after a gameMode 2 load, and mode
     * 8 advances it by 2 per cleared stage. saveScore and loadScore move it to and from the record
     * store. It shortens the pick delay at gameMode 1.
     */
    private static int stageProgress = 0;// 存档中的关卡进度
    /**
     * Stage limit checked in mode 8. Starting from 0 and adding 2 per stage, the sixth clear reaches
     * 12 and moves to state 17 instead of loading another stage.
     */
    private int finalStage = 12;
    /**
     * Sub-phase inside states 6, 15 and 16, such as fighting, the win prompt or the retry prompt.
     */
    private int mode;
    /**
     * Both images are set to null on resume and on quit from the pause menu, so they can be
     * collected.
     */
    private Image pauseMenuBackImage = null;
    private Image pauseMenuItemsImage = null;
    private Image menuBarImage;
    /**
     * Set once by markStarted and never cleared in this class.
     */
    private boolean initialized;

    public GameScreen(MainMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        menuBarImage = loadImage("/sj.png");
        // font is static, so every new GameScreen replaces the font shared by all instances.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    // Frame loop: updates and repaints, aiming at one frame every 50 ms.
    public final void run() {
        // There is no exit condition; an interrupted sleep is printed and the loop goes on.
        while (true) {
            this.startTime = System.currentTimeMillis();

            // While another screen (the pause screen of an interrupted game) is over the game
            // screen, the game does not advance.
            if (this.initialized && this.isShown()) {
                update();
            }

            // Only update() is timed; repaint and serviceRepaints fall outside it, so a frame
            // lasts 50 ms plus paint time. With update at 20 ms and painting at 15 ms, the sleep
            // is 30 ms and the frame takes 65 ms.
            this.elapsedTime = System.currentTimeMillis() - this.startTime;

            this.repaint();
            // Blocks until the pending paint has finished, so repaint requests cannot pile up.
            this.serviceRepaints();

            // When update() takes 50 ms or more, there is no sleep and the next frame starts at
            // once.
            if (this.elapsedTime < 50L) {
                long sleep = 50L - this.elapsedTime;
                try {
                    Thread.sleep(sleep);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void update()
    {
        switch (this.state)
        {
        case 1:
            this.menuItemsImage = loadImage("/menu1.png");
            this.menuBackImage = loadImage("/menu2.png");
            loadImage("/jiantou.png");
            System.gc();
            this.portraitsImage = loadImage("/image_touxiang_back.png");
            this.portraitHighlightImage = loadImage("/image_touxiang.png");
            loadImage("/shengyin1.png");
            stageProgress = 0;
            System.gc();
            break;
        case 17:
            updateEnding();
            break;
        case 2:
            break;
        case 3:
            // State 3 drops all fight objects and restores the default health, so the next load starts
            // from scratch.
            if (this.comboTimer != 0)
                this.comboTimer = 0;
            if (this.comboCount != 0)
                this.comboCount = 0;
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
            this.playerFighter = null;
            this.enemyFighter = null;
            this.shadowMidImage = null;
            this.shadowFarImage = null;

            if (this.savedHealth != 95)
            {
                this.savedHealth = 95;
            }
            break;
        case 4:
            // Loading runs one step per call; stepCounter selects the step.
            int i = stageProgress;
            // loadingDone doubles as the "loading finished" flag. Step 35 sets it, which stops further steps
            // and lets the exit check below fire.
            if (!this.loadingDone)
            {
                // Menu images are released before the map loads, and the collections at steps 5 and 10
                // follow the releases so the memory can be reclaimed before the next large allocation.
                if (this.stepCounter == 3)
                {
                    this.portraitHighlightImage = null;
                    this.portraitsImage = null;
                }
                else if (this.stepCounter == 5)
                {
                    System.gc();
                }
                else if (this.stepCounter == 7)
                {
                    this.menuItemsImage = null;
                    this.menuBackImage = null;
                    this.background = loadImage("/map.png");
                }
                else if (this.stepCounter == 10)
                {
                    System.gc();
                }
                else if (this.stepCounter == 15)
                {
                    // The HUD and the player fighter must exist before step 35, which for game modes 1 and
                    // 2 sets the bar states and the player's health.
                    this.hud = new GameCanvas();
                    this.hud.start(true);
                    this.playerFighter = new RandomSpawner();
                }
                else if (this.stepCounter == 20)
                {
                    // The two offsets are exact negatives, so scrollX + centreOffset is 0 and the fighters are
                    // placed from the screen centre alone. For example, a background 400 wide gives stageWidth
                    // 360, scrollX 120 - 180 = -60 and centreOffset 60.
                    this.stageWidth = (this.background.getWidth() - 40);
                    this.scrollX = (this.width / 2 - this.stageWidth / 2);
                    this.lastScrollX = this.scrollX;
                    this.centreOffset = (this.stageWidth / 2 - this.width / 2);
                }
                else if (this.stepCounter == 22)
                {
                    this.boomImage = loadImage("/boom.png");
                }
                else if (this.stepCounter == 24)
                {
                    // Depends on scrollX and centreOffset from step 20. Width 240 and contentWidth 180 put the
                    // player at x = 120 - 90 = 30.
                    this.playerSprites = createSprites(this.characterIndex);
                    this.playerSprites[0].setPosition(this.width / 2 - this.contentWidth / 2 + this.scrollX + this.centreOffset, this.groundLevel);
                }
                else if (this.stepCounter == 26)
                {
                    this.shadowNearImage = loadImage("/shadow.png");
                    // The shadow sheet holds three equal columns. A sheet 90 wide gives 30-pixel crops at x
                    // = 0, 30 and 60.
                    this.shadowMidImage = Image.createImage(this.shadowNearImage, 1 * this.shadowNearImage.getWidth() / 3, 0, this.shadowNearImage.getWidth() / 3, this.shadowNearImage.getHeight(), 0);
                    this.shadowFarImage = Image.createImage(this.shadowNearImage, 2 * this.shadowNearImage.getWidth() / 3, 0, this.shadowNearImage.getWidth() / 3, this.shadowNearImage.getHeight(), 0);
                    // Must come last, because it replaces shadowNearImage, and the two crops above read from
                    // the full sheet.
                    this.shadowNearImage = Image.createImage(this.shadowNearImage, 0 * this.shadowNearImage.getWidth() / 3, 0, this.shadowNearImage.getWidth() / 3, this.shadowNearImage.getHeight(), 0);
                }
                else if (this.stepCounter == 28)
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
                else if (this.stepCounter == 30)
                {
                    System.gc();
                }
                else if (this.stepCounter == 35)
                {
                    // For gameMode 0 the sprite set depends on the stage: 0 and 8 use set 1, 2 and 12 use
                    // set 2, 4 and 10 use set 0, 6 uses set 3. Any other value leaves loadingDone false, so
                    // loading does not exit.
                    if (this.gameMode == 0)
                    {
                        if (i == 0)
                        {
                            this.enemySprites = createSprites(1);
                            // Mirrors the player's placement. Width 240 and contentWidth 180 put the enemy at x
                            // = 120 + 90 = 210, facing the player.
                            this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.centreOffset, this.groundLevel);
                            this.enemySprites[0].setTransform((byte)2);
                            this.enemySprites[0].visible = true;
                            this.enemyFighter = new RandomSpawner();
                            this.enemyFighter.facingLeft = true;
                            this.enemyFighter.chance = stageProgress;
                            this.loadingDone = true;
                        }
                        else if (i == 2)
                        {
                            this.enemySprites = createSprites(2);
                            this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.centreOffset, this.groundLevel);
                            this.enemySprites[0].setTransform((byte)2);
                            this.enemySprites[0].visible = true;
                            this.enemyFighter = new RandomSpawner();
                            this.enemyFighter.facingLeft = true;
                            this.enemyFighter.chance = stageProgress;
                            this.loadingDone = true;
                        }
                        else if (i == 4)
                        {
                            this.enemySprites = createSprites(0);
                            this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.centreOffset, this.groundLevel);
                            this.enemySprites[0].setTransform((byte)2);
                            this.enemySprites[0].visible = true;
                            this.enemyFighter = new RandomSpawner();
                            this.enemyFighter.facingLeft = true;
                            this.enemyFighter.chance = stageProgress;
                            this.loadingDone = true;
                        }
                        else if (i == 6)
                        {
                            this.enemySprites = createSprites(3);
                            this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.centreOffset, this.groundLevel);
                            this.enemySprites[0].setTransform((byte)2);
                            this.enemySprites[0].visible = true;
                            this.enemyFighter = new RandomSpawner();
                            this.enemyFighter.facingLeft = true;
                            this.enemyFighter.chance = stageProgress;
                            this.loadingDone = true;
                        }
                        else if (i == 8)
                        {
                            this.enemySprites = createSprites(1);
                            this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.centreOffset, this.groundLevel);
                            this.enemySprites[0].setTransform((byte)2);
                            this.enemySprites[0].visible = true;
                            this.enemyFighter = new RandomSpawner();
                            this.enemyFighter.facingLeft = true;
                            this.enemyFighter.chance = stageProgress;
                            this.loadingDone = true;
                        }
                        else if (i == 10)
                        {
                            this.enemySprites = createSprites(0);
                            this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.centreOffset, this.groundLevel);
                            this.enemySprites[0].setTransform((byte)2);
                            this.enemySprites[0].visible = true;
                            this.enemyFighter = new RandomSpawner();
                            this.enemyFighter.faceLeft(true);
                            this.enemyFighter.chance = stageProgress;
                            this.loadingDone = true;
                        }
                        else if (i == 12)
                        {
                            this.enemySprites = createSprites(2);
                            this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.centreOffset, this.groundLevel);
                            this.enemySprites[0].setTransform((byte)2);
                            this.enemySprites[0].visible = true;
                            this.enemyFighter = new RandomSpawner();
                            this.enemyFighter.faceLeft(true);
                            this.enemyFighter.chance = stageProgress;
                            this.loadingDone = true;
                        }
                    }
                    else if (this.gameMode == 1)
                    {
                        this.hud.setRightBarState(2);
                        this.hud.setLeftBarState(2);
                        this.playerFighter.setHealth(this.savedHealth);
                        // Game mode 1 picks the enemy sprite set directly from stageProgress.
                        this.enemySprites = createSprites(stageProgress);
                        this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.centreOffset, this.groundLevel);
                        this.enemySprites[0].setTransform((byte)2);
                        this.enemySprites[0].visible = true;
                        this.enemyFighter = new RandomSpawner();
                        this.enemyFighter.faceLeft(true);
                        this.enemyFighter.chance = stageProgress;
                        this.loadingDone = true;
                    }
                    else if (this.gameMode == 2)
                    {
                        this.hud.setRightBarState(2);
                        this.hud.setLeftBarState(2);
                        this.playerFighter.setHealth(this.savedHealth);
                        this.enemySprites = createSprites(stageProgress);
                        this.enemySprites[0].setPosition(this.width / 2 + this.contentWidth / 2 + this.scrollX + this.centreOffset, this.groundLevel);
                        this.enemySprites[0].setTransform((byte)2);
                        this.enemySprites[0].visible = true;
                        this.enemyFighter = new RandomSpawner();
                        this.enemyFighter.faceLeft(true);
                        // Unlike the other modes, chance is fixed at 0 here rather than taken from
                        // stageProgress.
                        this.enemyFighter.chance = 0;
                        this.loadingDone = true;
                    }
                }
                else if (this.stepCounter == 40)
                {
                    System.gc();
                }
            }
            // The effect sprite is rebuilt on every loading call, so each call starts again from animation
            // 0 and shows only one frame.
            this.overlaySprite = createSprite("/time.sprite", "/time.png", true);
            this.overlaySprite.visible = false;
            if (this.overlaySprite.getAnimation() != 0)
            {
                this.overlaySprite.setAnimation((byte)0);
            }
            this.overlaySprite.visible = true;
            // Two thirds across and down the screen. A 240x320 screen gives (160, 212).
            this.overlaySprite.setPosition(this.width / 3 << 1, this.height / 3 << 1);
            this.overlaySprite.nextFrame();
            this.stepCounter += 1;
            // Exits only after step 40 has been passed and step 35 has set loadingDone. Until both hold, the
            // loading animation keeps running.
            if ((this.stepCounter > 42) && (this.loadingDone))
            {
                this.overlaySprite.visible = false;
                if (this.gameMode == 0) {
                    this.state = 6;
                } else if (this.gameMode == 1) {
                    this.state = 15;
                } else if (this.gameMode == 2) {
                    this.state = 16;
                }
                if (this.gameMode == 0)
                {
                    this.stepCounter = 0;
                    this.loadingDone = false;
                    // For gameMode 0, even stages get mode 2, which hands control to the state 5 intro,
                    // and odd stages get mode 1.
                    if (stageProgress == 0)
                        this.mode = 2;
                    else if (stageProgress == 1)
                        this.mode = 1;
                    else if (stageProgress == 2)
                        this.mode = 2;
                    else if (stageProgress == 3)
                        this.mode = 1;
                    else if (stageProgress == 4)
                        this.mode = 2;
                    else if (stageProgress == 5)
                        this.mode = 1;
                    else if (stageProgress == 6)
                        this.mode = 2;
                    else if (stageProgress == 7)
                        this.mode = 1;
                    else if (stageProgress == 8)
                        this.mode = 2;
                    else if (stageProgress == 9)
                        this.mode = 1;
                    else if (stageProgress == 10)
                        this.mode = 2;
                    else if (stageProgress == 11)
                        this.mode = 1;
                    else if (stageProgress == 12)
                        this.mode = 2;
                }
                else if (this.gameMode == 1)
                {
                    this.stepCounter = 0;
                    this.loadingDone = false;
                    this.mode = 3;
                    if (this.enemyFighter != null) {
                        this.enemyFighter.resetHealth();
                    }
                    this.hud.setLeftBarState(2);
                    this.hud.setRightBarState(2);
                }
                else if (this.gameMode == 2)
                {
                    this.stepCounter = 0;
                    this.loadingDone = false;
                    // Game mode 2 resets the stage counter once its enemy is built, since step 35 already
                    // read it.
                    stageProgress = 0;
                    this.mode = 3;
                }
            }
            break;
        case 5:
            // Sets the fight mode used after the intro: stages 0, 2, 4 and 6 get mode 3, stages 1, 3, 5
            // and 7 get mode 0, and any other value gets mode 3.
            if (stageProgress == 0)
            {
                if (this.mode != 3)
                    this.mode = 3;
            }
            else if (stageProgress == 1)
            {
                if (this.mode != 0)
                    this.mode = 0;
            }
            else if (stageProgress == 2)
            {
                if (this.mode != 3)
                    this.mode = 3;
            }
            else if (stageProgress == 3)
            {
                if (this.mode != 0)
                    this.mode = 0;
            }
            else if (stageProgress == 4)
            {
                if (this.mode != 3)
                    this.mode = 3;
            }
            else if (stageProgress == 5)
            {
                if (this.mode != 0)
                    this.mode = 0;
            }
            else if (stageProgress == 6)
            {
                if (this.mode != 3)
                    this.mode = 3;
            }
            else if (stageProgress == 7)
            {
                if (this.mode != 0)
                    this.mode = 0;
            }
            else if (this.mode != 3) {
                this.mode = 3;
            }
            if (!this.overlaySprite.visible)
                this.overlaySprite.visible = true;
            // The intro restarts from animation 0 as animation 1, centred. It then switches to animation 2 when
            // animation 1 shows its last frame.
            if (this.overlaySprite.getAnimation() == 0)
            {
                this.overlaySprite.setAnimation((byte)1);
                this.overlaySprite.setPosition(this.width / 2, this.height / 2);
            }
            if (this.overlaySprite.getAnimation() == 1)
            {
                if (this.overlaySprite.getFrame() == this.overlaySprite.getFrameCount() - 1)
                {
                    this.overlaySprite.setAnimation((byte)2);
                }
            }
            else if (this.overlaySprite.getAnimation() == 2)
            {
                this.overlaySprite.setPosition(this.width / 2, this.height / 2 + 110);
                // Leaves for state 6 five frames before animation 2 ends. Modes 0, 3, 5 and 7 play the
                // remaining frames and hide the sprite on the last one.
                if (this.overlaySprite.getFrame() == this.overlaySprite.getFrameCount() - 5)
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
            if ((this.overlaySprite != null) && (this.overlaySprite.visible))
            {
                this.overlaySprite.nextFrame();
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
                if ((this.overlaySprite.getAnimation() == 2) && (this.overlaySprite.visible))
                {
                    this.overlaySprite.nextFrame();
                    if (this.overlaySprite.getFrame() == this.overlaySprite.getFrameCount() - 1)
                        this.overlaySprite.visible = false;
                }
                if (this.playerSprites[1].getTransform() == 2) {
                    this.playerSprites[2].setTransform((byte)2);
                } else {
                    this.playerSprites[2].setTransform((byte)0);
                }
                if (this.enemyEffectActive) {
                    updateEnemyEffect();
                }
                if (this.playerEffectActive) {
                    updatePlayerEffect();
                } else {
                    this.playerSprites[2].visible = false;
                }
                // Attack state clears only on the tick the countdown reaches exactly 0. A comboTimer already
                // at 0 goes negative and does not trigger again.
                this.comboTimer -= 1;
                if (this.comboTimer == 0)
                {
                    this.comboCount = 0;
                    this.playerFighter.chainStep = 0;
                }
                // enemyActionTimer is tested here but only counted down in mode 7 and state 16.
                if (this.enemyActionTimer == 0)
                    this.enemyActionLock = 0;
                this.fightTicks += 1;
                this.stepCounter += 1;
                // stepCounter is reused as a 10-tick counter here, so both gas bars refill every tenth
                // tick.
                if (this.stepCounter == 10)
                {
                    this.hud.updateLeftGas();
                    this.hud.updateRightGas();
                    this.stepCounter = 0;
                }
                this.hud.setLeftBarWidth(this.playerFighter.getHealth());
                this.hud.setRightBarWidth(this.enemyFighter.getHealth());
                break;
            case 1:
                if (this.comboTimer != 0)
                    this.comboTimer = 0;
                break;
            case 2:
                // Mode 2 only hands off to the state 5 intro, which picks the real fight mode.
                this.state = 5;
                break;
            case 3:
                if ((this.overlaySprite.getAnimation() == 2) && (this.overlaySprite.visible))
                {
                    this.overlaySprite.nextFrame();
                    if (this.overlaySprite.getFrame() == this.overlaySprite.getFrameCount() - 1)
                        this.overlaySprite.visible = false;
                }
                // Re-shows the enemy body every tick, because the cleanup branches below only hide slots 1
                // and 2.
                if ((this.enemySprites[0] != null) && (!this.enemySprites[0].visible))
                {
                    this.enemySprites[0].visible = true;
                }
                if ((this.playerSprites[2] != null) && (this.playerSprites[2].getAnimation() != 0))
                {
                    this.playerSprites[2].setAnimation((byte)0);
                }
                if (this.enemySprites[0] != null) {
                    updateMoves(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.enemySprites[0] != null) {
                    updateFighter(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.enemySprites[0] != null)
                {
                    // A defeated enemy cancels the player's move before dispatch, so no move runs on the
                    // tick after a knockout.
                    if (this.enemyFighter.getHealth() <= 0)
                        this.playerMove = 0;
                    if (this.playerMove == 1)
                        updateAttackHigh(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 2)
                        updateAttackLow(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 3)
                        updateAttackMid(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 4)
                        updateLeftAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 5)
                        updateLeftFall(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 9)
                        updateLeftRecover(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else {
                        // playerMove values other than 1 to 5 and 9 hide the player's action sprite.
                        this.playerSprites[1].visible = false;
                    }      
                    // A player at 0 health cancels the enemy's move in the same way.
                    if (this.playerFighter.getHealth() <= 0)
                        this.enemyMove = 0;
                    if (this.enemyMove == 1)
                        updateRightAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 2)
                        updateRightFall(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 3)
                        updateShot(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 4)
                        updateFallingShot(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 5)
                        updateBlast(this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 6)
                        updateSweepAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 7)
                        updateWaveAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 8)
                        updateCounterAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 9)
                        updateScreenAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else {
                        // enemyMove values outside 1 to 9 hide the enemy's action sprite.
                        this.enemySprites[1].visible = false;
                    }      
                }
                if (this.enemyEffectActive) {
                    updateEnemyEffect();
                } else if (this.enemySprites[2] != null) {
                    this.enemySprites[2].visible = false;
                }      if (this.playerEffectActive) {
                    updatePlayerEffect();
                } else {
                    this.playerSprites[2].visible = false;
                }      this.comboTimer -= 1;
                if (this.comboTimer == 0)
                {
                    this.comboCount = 0;
                    this.playerFighter.chainStep = 0;
                }
                if (this.enemyActionTimer == 0)
                    this.enemyActionLock = 0;
                this.stepCounter += 1;
                if (this.stepCounter == 10)
                {
                    this.hud.updateLeftGas();
                    this.hud.updateRightGas();
                    this.stepCounter = 0;
                }
                this.hud.setLeftBarWidth(this.playerFighter.getHealth());
                this.hud.setRightBarWidth(this.enemyFighter.getHealth());
                break;
            // One-tick reset between rounds. It stops all moves and effects, runs one movement and
            // attack pass, resets actions and restores any health at or below 0, then continues in mode
            // 5.
            case 4:
                if (this.playerMove != 0)
                    this.playerMove = 0;
                if (this.enemyMove != 0)
                    this.enemyMove = 0;
                if (this.playerEffectActive)
                    this.playerEffectActive = false;
                if (this.playerSprites[2].visible)
                    this.playerSprites[2].visible = false;
                if (this.enemySprites[2].visible)
                    this.enemySprites[2].visible = false;
                if (this.enemyEffectActive)
                    this.enemyEffectActive = false;
                if (this.enemySprites[1].visible)
                    this.enemySprites[1].visible = false;
                if (this.playerSprites[1].visible)
                    this.playerSprites[1].visible = false;
                if (this.enemySprites[0] != null) {
                    updateMoves(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.enemySprites[0] != null) {
                    updateFighter(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.playerFighter.action != 0)
                    this.playerFighter.setAction(0);
                if (this.enemyFighter.action != 0)
                    this.enemyFighter.setAction(0);
                if (this.enemyFighter.getHealth() <= 0)
                    this.enemyFighter.resetHealth();
                if (this.playerFighter.getHealth() <= 0)
                    this.playerFighter.resetHealth();
                this.hud.setRightBarWidth(this.enemyFighter.getHealth());
                // The right bar is set to state 1 here, while the reset before mode 7 sets state 2.
                this.hud.setRightBarState(1);
                if (this.comboCount != 0)
                    this.comboCount = 0;
                this.mode = 5;
                this.currentMessage = null;
                break;
            case 5:
                if ((this.overlaySprite.getAnimation() == 2) && (this.overlaySprite.visible))
                {
                    this.overlaySprite.nextFrame();
                    if (this.overlaySprite.getFrame() == this.overlaySprite.getFrameCount() - 1)
                        this.overlaySprite.visible = false;
                }
                if ((this.enemySprites[0] != null) && (!this.enemySprites[0].visible))
                {
                    this.enemySprites[0].visible = true;
                }
                if ((this.playerSprites[2] != null) && (this.playerSprites[2].getAnimation() != 0))
                {
                    this.playerSprites[2].setAnimation((byte)0);
                }
                if (this.enemySprites[0] != null) {
                    updateMoves(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.enemySprites[0] != null) {
                    updateFighter(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.enemySprites[0] != null)
                {
                    if (this.playerFighter.getHealth() <= 0)
                        this.enemyMove = 0;
                    if (this.enemyFighter.getHealth() <= 0)
                        this.playerMove = 0;
                    if (this.playerMove == 1)
                        updateAttackHigh(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 2)
                        updateAttackLow(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 3)
                        updateAttackMid(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 4)
                        updateLeftAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 5)
                        updateLeftFall(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 9)
                        updateLeftRecover(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else {
                        this.playerSprites[1].visible = false;
                    }      
                    // This mode dispatches no enemyMove 8, so that value hides the enemy's action sprite
                    // like any unknown value.
                    if (this.enemyMove == 1)
                        updateRightAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 2)
                        updateRightFall(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 3)
                        updateShot(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 4)
                        updateFallingShot(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 5)
                        updateBlast(this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 6)
                        updateSweepAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 7)
                        updateWaveAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 9)
                        updateScreenAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else {
                        this.enemySprites[1].visible = false;
                    }      
                }
                if (this.enemyEffectActive) {
                    updateEnemyEffect();
                } else if (this.enemySprites[2] != null) {
                    this.enemySprites[2].visible = false;
                }      if (this.playerEffectActive) {
                    updatePlayerEffect();
                } else {
                    this.playerSprites[2].visible = false;
                }      this.comboTimer -= 1;
                if (this.comboTimer == 0)
                {
                    this.comboCount = 0;
                    this.playerFighter.chainStep = 0;
                }
                // Mode 5 neither counts down enemyActionTimer nor clears enemyActionLock.
                this.stepCounter += 1;
                if (this.stepCounter == 10)
                {
                    this.hud.updateLeftGas();
                    this.hud.updateRightGas();
                    this.stepCounter = 0;
                }
                this.hud.setLeftBarWidth(this.playerFighter.getHealth());
                this.hud.setRightBarWidth(this.enemyFighter.getHealth());
                break;
            // One-tick reset before mode 7. It also clears messageIndex.
            case 6:
                if (this.playerMove != 0)
                    this.playerMove = 0;
                if (this.enemyMove != 0)
                    this.enemyMove = 0;
                if (this.playerEffectActive)
                    this.playerEffectActive = false;
                if (this.enemyEffectActive)
                    this.enemyEffectActive = false;
                if (this.playerSprites[2].visible)
                    this.playerSprites[2].visible = false;
                if (this.enemySprites[2].visible)
                    this.enemySprites[2].visible = false;
                if (this.enemySprites[1].visible)
                    this.enemySprites[1].visible = false;
                if (this.playerSprites[1].visible)
                    this.playerSprites[1].visible = false;
                if (this.enemySprites[0] != null) {
                    updateMoves(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.enemySprites[0] != null) {
                    updateFighter(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.playerFighter.action != 0)
                    this.playerFighter.setAction(0);
                if (this.enemyFighter.action != 0)
                    this.enemyFighter.setAction(0);
                if (this.enemyFighter.getHealth() <= 0)
                    this.enemyFighter.resetHealth();
                if (this.playerFighter.getHealth() <= 0)
                    this.playerFighter.resetHealth();
                this.hud.setRightBarWidth(this.enemyFighter.getHealth());
                this.hud.setRightBarState(2);
                if (this.comboCount != 0)
                    this.comboCount = 0;
                this.messageIndex = 0;
                this.mode = 7;
                this.currentMessage = null;
                break;
            case 7:
                if ((this.overlaySprite.getAnimation() == 2) && (this.overlaySprite.visible))
                {
                    this.overlaySprite.nextFrame();
                    if (this.overlaySprite.getFrame() == this.overlaySprite.getFrameCount() - 1)
                        this.overlaySprite.visible = false;
                }
                if ((this.enemySprites[0] != null) && (!this.enemySprites[0].visible))
                {
                    this.enemySprites[0].visible = true;
                }
                if ((this.playerSprites[2] != null) && (this.playerSprites[2].getAnimation() != 0))
                {
                    this.playerSprites[2].setAnimation((byte)0);
                }
                if (this.enemySprites[0] != null) {
                    updateMoves(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.enemySprites[0] != null) {
                    updateFighter(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.enemySprites[0] != null)
                {
                    if (this.playerFighter.getHealth() <= 0)
                        this.enemyMove = 0;
                    if (this.enemyFighter.getHealth() <= 0)
                        this.playerMove = 0;
                    if (this.playerMove == 1)
                        updateAttackHigh(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 2)
                        updateAttackLow(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 3)
                        updateAttackMid(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 4)
                        updateLeftAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 5)
                        updateLeftFall(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 9)
                        updateLeftRecover(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else {
                        this.playerSprites[1].visible = false;
                    }      
                    // In mode 7 the enemy runs only enemyMove 8. Every other value hides its action sprite.
                    if (this.enemyMove == 8)
                        updateCounterAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else {
                        this.enemySprites[1].visible = false;
                    }      
                }
                if (this.enemyEffectActive) {
                    updateEnemyEffect();
                } else if (this.enemySprites[2] != null) {
                    this.enemySprites[2].visible = false;
                }      if (this.playerEffectActive) {
                    updatePlayerEffect();
                } else {
                    this.playerSprites[2].visible = false;
                }      this.comboTimer -= 1;
                // Counted down together with comboTimer. enemyActionLock clears only on the tick this
                // reaches exactly 0.
                this.enemyActionTimer -= 1;
                if (this.comboTimer == 0)
                {
                    this.comboCount = 0;
                    this.playerFighter.chainStep = 0;
                }
                if (this.enemyActionTimer == 0)
                    this.enemyActionLock = 0;
                this.stepCounter += 1;
                if (this.stepCounter == 10)
                {
                    this.hud.updateLeftGas();
                    this.hud.updateRightGas();
                    this.stepCounter = 0;
                }
                this.hud.setLeftBarWidth(this.playerFighter.getHealth());
                this.hud.setRightBarWidth(this.enemyFighter.getHealth());
                break;
            // Stage clear. It resets both fighters, then either reloads through state 4 with the next
            // stage or, once the limit is reached, goes to state 17.
            case 8:
                if (this.playerMove != 0)
                    this.playerMove = 0;
                if (this.enemyMove != 0)
                    this.enemyMove = 0;
                if (this.playerEffectActive)
                    this.playerEffectActive = false;
                if (this.enemyEffectActive)
                    this.enemyEffectActive = false;
                if (this.playerSprites[2].visible)
                    this.playerSprites[2].visible = false;
                if (this.enemySprites[2].visible)
                    this.enemySprites[2].visible = false;
                if (this.enemySprites[1].visible)
                    this.enemySprites[1].visible = false;
                if (this.playerSprites[1].visible)
                    this.playerSprites[1].visible = false;
                if (this.enemySprites[0] != null) {
                    updateMoves(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.enemySprites[0] != null) {
                    updateFighter(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.playerFighter.action != 0)
                    this.playerFighter.setAction(0);
                if (this.enemyFighter.action != 0)
                    this.enemyFighter.setAction(0);
                if (this.playerFighter.getHealth() <= 0)
                    this.playerFighter.resetHealth();
                if (this.enemyFighter.getHealth() <= 0)
                    this.enemyFighter.resetHealth();
                if (this.comboCount != 0)
                    this.comboCount = 0;
                this.messageIndex = 0;
                // Stages advance in steps of 2. From 10 the next value is 12, which equals finalStage.
                stageProgress += 2;
                if (stageProgress == this.finalStage) {
                    this.state = 17;
                } else {
                    // stepCounter is not reset here, so loading resumes counting from the value the 10-tick
                    // gas counter left it at.
                    this.state = 4;
                    this.currentMessage = null;
                }
                break;
            case 10:
                if (this.enemyFighter.action != 0)
                    this.enemyFighter.setAction(0);
                if (this.playerFighter.getHealth() <= 0)
                    this.playerFighter.resetHealth();
                if (this.comboCount != 0)
                    this.comboCount = 0;
                if (this.currentMessage != this.failMessages[this.messageIndex])
                    this.currentMessage = this.failMessages[this.messageIndex];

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
            updateExitScreen();
            break;
        case 11:
            updateStageSelect();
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
                if ((this.overlaySprite.getAnimation() == 2) && (this.overlaySprite.visible))
                {
                    this.overlaySprite.nextFrame();
                    if (this.overlaySprite.getFrame() == this.overlaySprite.getFrameCount() - 1)
                        this.overlaySprite.visible = false;
                }
                if ((this.enemySprites[0] != null) && (!this.enemySprites[0].visible))
                {
                    this.enemySprites[0].visible = true;
                }
                if ((this.playerSprites[2] != null) && (this.playerSprites[2].getAnimation() != 0))
                {
                    this.playerSprites[2].setAnimation((byte)0);
                }
                if (this.enemySprites[0] != null) {
                    updateMoves(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.enemySprites[0] != null) {
                    updateFighter(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                }
                if (this.enemySprites[0] != null)
                {
                    if (this.enemyFighter.getHealth() <= 0)
                        this.playerMove = 0;
                    if (this.playerMove == 1)
                        updateAttackHigh(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 2)
                        updateAttackLow(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 3)
                        updateAttackMid(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 4)
                        updateLeftAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 5)
                        updateLeftFall(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.playerMove == 9)
                        updateLeftRecover(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else {
                        this.playerSprites[1].visible = false;
                    }      
                    if (this.playerFighter.getHealth() <= 0)
                        this.enemyMove = 0;
                    if (this.enemyMove == 1)
                        updateRightAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 2)
                        updateRightFall(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 3)
                        updateShot(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 4)
                        updateFallingShot(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 5)
                        updateBlast(this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 6)
                        updateSweepAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 7)
                        updateWaveAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 8)
                        updateCounterAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else if (this.enemyMove == 9)
                        updateScreenAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                    else {
                        this.enemySprites[1].visible = false;
                    }      
                }
                if (this.enemyEffectActive) {
                    updateEnemyEffect();
                } else if (this.enemySprites[2] != null) {
                    this.enemySprites[2].visible = false;
                }      if (this.playerEffectActive) {
                    updatePlayerEffect();
                } else {
                    this.playerSprites[2].visible = false;
                }      this.comboTimer -= 1;
                this.enemyActionTimer -= 1;
                if (this.comboTimer == 0)
                {
                    this.comboCount = 0;
                    this.playerFighter.chainStep = 0;
                }
                if (this.enemyActionTimer == 0)
                    this.enemyActionLock = 0;
                // Unlike state 6, only the left gas is refilled, and on every tick rather than every
                // tenth.
                this.hud.updateLeftGas();
                this.hud.setLeftBarWidth(this.playerFighter.getHealth());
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
            updateChallenge();
            break;
        case 18:
            // Returns to the menu. It reloads the menu images, then releases every fight object and
            // image before the collection.
            this.menuItemsImage = loadImage("/menu1.png");
            this.menuBackImage = loadImage("/menu2.png");
            loadImage("/jiantou.png");
            System.gc();
            this.portraitsImage = loadImage("/image_touxiang_back.png");
            this.portraitHighlightImage = loadImage("/image_touxiang.png");
            loadImage("/shengyin1.png");
            stageProgress = 0;
            this.stepCounter = 0;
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
            this.actionImage = null;
            this.bodyImage = null;
            this.otherBodyImage = null;
            this.otherActionImage = null;
            this.overlaySprite = null;
            // After this the sprite arrays are null. Nothing may index them until loading steps 24 and
            // 35 rebuild them.
            this.playerSprites = null;
            this.playerFighter = null;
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

    private void updateEnding() {
        stepCounter++;
        // stageProgress is static, so this reset affects every GameScreen instance.
        stageProgress = finalStage;
        saveScore();
        // The state changes only on the exact step where the counter reaches 100, not after it.
        if (stepCounter == 100) {
            state = 18;
        }
    }

    private AnimatedSprite[] createSprites(int index) {
        AnimatedSprite[] sprites = new AnimatedSprite[3];

        // In challenge mode the index wraps around after four sprite sets
        if (gameMode == 1) {
            // In challenge mode an index of 5 becomes 1. Index 3, or any index of 3 or more in the
            // other mode, falls through to the default set.
            index %= 4;
        }
        switch (index) {
            case 0:
                this.bodyImage = loadImage("/aaa.png");
                this.actionImage = loadImage("/hit2.png");
                // Each case clears the image fields of the other sets, so only the current set's
                // images stay in fields.
                this.otherBodyImage = null;
                this.otherActionImage = null;
                sprites[0] = createSprite("/aaa.sprite", this.bodyImage, true);
                sprites[0].setAnimation((byte) 5);
                sprites[1] = createSprite("/hit2.sprite", this.actionImage, false);
                sprites[1].visible = false;
                break;
            case 1:
                this.otherBodyImage = loadImage("/aa2.png");
                this.otherActionImage = loadImage("/hit2.png");
                this.bodyImage = null;
                this.actionImage = null;
                sprites[0] = createSprite("/aa2.sprite", this.otherBodyImage, true);
                sprites[0].setAnimation((byte) 5);
                sprites[1] = createSprite("/hit2.sprite", this.otherActionImage, false);
                sprites[1].visible = false;
                break;
            case 2:
                this.otherBodyImage = loadImage("/aa1.png");
                this.otherActionImage = loadImage("/hit2.png");
                this.bodyImage = null;
                this.actionImage = null;
                sprites[0] = createSprite("/aa1.sprite", this.otherBodyImage, true);
                sprites[0].setAnimation((byte) 5);
                sprites[1] = createSprite("/hit2.sprite", this.otherActionImage, false);
                sprites[1].visible = false;
                break;
            default:
                // This set loads its images by resource path and starts on animation 0, unlike the
                // cached sets, which start on animation 5.
                sprites[0] = createSprite("/aa2.sprite", "/aa2.png", true);
                sprites[0].setAnimation((byte) 0);
                sprites[1] = createSprite("/hit2.sprite", "/hit2.png", false);
                sprites[1].visible = false;
                break;
        }
        // Every set gets the effect sprite in slot 2, whatever the index.
        sprites[2] = new AnimatedSprite("/boom.sprite", boomImage);
        return sprites;
    }

    /**
     * This overload loads from a resource path; the next one reuses an already loaded Image.
     */
    private static AnimatedSprite createSprite(String path, String imageResource, boolean visible) {
        AnimatedSprite sprite = new AnimatedSprite(path, imageResource);
        sprite.visible = visible;
        return sprite;
    }

    private static AnimatedSprite createSprite(String path, Image image, boolean visible) {
        AnimatedSprite sprite = new AnimatedSprite(path, image);
        sprite.visible = visible;
        return sprite;
    }

    private void updateChallenge() {
        if (this.mode == 2) {
            // round start
            if (this.enemySprites[1].visible) {
                this.enemySprites[1].visible = false;
            }
            if (this.playerSprites[1].visible) {
                this.playerSprites[1].visible = false;
            }
            if (this.comboTimer != 0) {
                this.comboTimer = 0;
            }
            // messageIndex indexes challengeMessages here, so it must be 0 or 1 in this mode. The won
            // and lost branches use the same index on arrays of length 1 and 3.
            if (this.currentMessage != this.challengeMessages[this.messageIndex]) {
                this.currentMessage = this.challengeMessages[this.messageIndex];
            }
            this.hud.setLeftBarWidth(this.playerFighter.getHealth());
            this.hud.setRightBarWidth(this.enemyFighter.getHealth());
        } else if (this.mode == 3) {
            // fighting
            if (this.playerSprites[0].visible) {
                this.playerSprites[0].nextFrame();
            }
            // Only the enemy slots are null-checked, so all three player sprites must exist before
            // fighting ticks run.
            if (this.enemySprites[0] != null && this.enemySprites[0].visible) {
                this.enemySprites[0].nextFrame();
            }
            if (this.playerSprites[1].visible) {
                this.playerSprites[1].nextFrame();
            }
            if (this.enemySprites[1] != null && this.enemySprites[1].visible) {
                this.enemySprites[1].nextFrame();
            }
            if (this.playerSprites[2].visible) {
                this.playerSprites[2].nextFrame();
            }
            if (this.enemySprites[2] != null && this.enemySprites[2].visible) {
                this.enemySprites[2].nextFrame();
            }
            // The overlay plays once and hides itself on its last frame.
            if (this.overlaySprite.getAnimation() == 2 && this.overlaySprite.visible) {
                this.overlaySprite.nextFrame();
                if (this.overlaySprite.getFrame() == this.overlaySprite.getFrameCount() - 1) {
                    this.overlaySprite.visible = false;
                }
            }
            if (this.enemySprites[0] != null && !this.enemySprites[0].visible) {
                this.enemySprites[0].visible = true;
            }
            if (this.playerSprites[2] != null && this.playerSprites[2].getAnimation() != 0) {
                this.playerSprites[2].setAnimation((byte) 0);
            }
            if (this.enemySprites[0] != null) {
                updateFighter(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
            }
            if (this.enemySprites[0] != null) {
                updateMoves(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
            }
            if (this.enemySprites[0] != null) {
                // A defeated enemy clears playerMove, so no player move step runs against it this
                // tick.
                if (this.enemyFighter.getHealth() <= 0) {
                    this.playerMove = 0;
                }
                if (this.playerMove == 1) {
                    updateAttackHigh(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.playerMove == 2) {
                    updateAttackLow(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.playerMove == 3) {
                    updateAttackMid(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.playerMove == 4) {
                    updateLeftAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.playerMove == 5) {
                    updateLeftFall(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.playerMove == 9) {
                    updateLeftRecover(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else {
                    this.playerSprites[1].visible = false;
                }
                // Likewise, a defeated player stops the enemy's move step.
                if (this.playerFighter.getHealth() <= 0) {
                    this.enemyMove = 0;
                }
                if (this.enemyMove == 1) {
                    updateRightAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.enemyMove == 2) {
                    updateRightFall(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.enemyMove == 3) {
                    updateShot(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.enemyMove == 4) {
                    updateFallingShot(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.enemyMove == 5) {
                    updateBlast(this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.enemyMove == 6) {
                    updateSweepAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.enemyMove == 7) {
                    updateWaveAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.enemyMove == 8) {
                    updateCounterAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else if (this.enemyMove == 9) {
                    updateScreenAttack(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
                } else {
                    this.enemySprites[1].visible = false;
                }
            }
            if (this.enemyEffectActive) {
                updateEnemyEffect();
            } else if (this.enemySprites[2] != null) {
                this.enemySprites[2].visible = false;
            }
            if (this.playerEffectActive) {
                updatePlayerEffect();
            } else {
                this.playerSprites[2].visible = false;
            }
            // Both countdowns act only on the tick they pass through exactly 0. Round start sets
            // comboTimer to 0, so the first fighting tick takes it to -1, and comboCount is then
            // not cleared until something sets the counter positive.
            this.comboTimer--;
            this.enemyActionTimer--;
            if (this.comboTimer == 0) {
                this.comboCount = 0;
            }
            if (this.enemyActionTimer == 0) {
                this.enemyActionLock = 0;
            }
            // stepCounter is also advanced by updateEnding(). During fighting it wraps at 10, so the gas
            // bars refresh on every tenth tick, for example ticks 10, 20 and 30.
            this.stepCounter++;
            if (this.stepCounter == 10) {
                this.hud.updateLeftGas();
                this.hud.updateRightGas();
                this.stepCounter = 0;
            }
            this.hud.setLeftBarWidth(this.playerFighter.getHealth());
            this.hud.setRightBarWidth(this.enemyFighter.getHealth());
        } else if (this.mode == 8) {
            // round won
            if (this.playerMove != 0) {
                this.playerMove = 0;
            }
            if (this.enemyMove != 0) {
                this.enemyMove = 0;
            }
            if (this.playerEffectActive) {
                this.playerEffectActive = false;
            }
            if (this.enemyEffectActive) {
                this.enemyEffectActive = false;
            }
            if (this.playerSprites[2].visible) {
                this.playerSprites[2].visible = false;
            }
            if (this.enemySprites[2].visible) {
                this.enemySprites[2].visible = false;
            }
            if (this.enemySprites[1].visible) {
                this.enemySprites[1].visible = false;
            }
            if (this.playerSprites[1].visible) {
                this.playerSprites[1].visible = false;
            }
            if (this.enemySprites[0] != null) {
                updateMoves(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
            }
            if (this.enemySprites[0] != null) {
                updateFighter(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
            }
            if (this.playerFighter.action != 0) {
                this.playerFighter.action = 0;
            }
            if (this.enemyFighter.action != 0) {
                this.enemyFighter.action = 0;
            }
            // Enemy health is restored only when it is depleted, so a surviving enemy keeps its
            // remaining health.
            if (this.enemyFighter.getHealth() <= 0) {
                this.enemyFighter.resetHealth();
            }
            // The player's current health is kept as savedHealth when a round is won.
            this.savedHealth = this.playerFighter.getHealth();
            // winMessages has one entry, so messageIndex must be 0 when a round is won.
            if (this.currentMessage != this.winMessages[this.messageIndex]) {
                this.currentMessage = this.winMessages[this.messageIndex];
            }
            if (this.comboCount != 0) {
                this.comboCount = 0;
            }
        } else if (this.mode == 9) {
            // round lost
            if (this.enemyFighter.stage != 0) {
                this.enemyFighter.stage = 0;
            }
            if (this.enemyFighter.action != 0) {
                this.enemyFighter.action = 0;
            }
            if (this.enemySprites[0] != null) {
                updateMoves(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
            }
            if (this.enemySprites[0] != null) {
                updateFighter(this.playerSprites, this.playerFighter, this.enemySprites, this.enemyFighter);
            }
            if (this.playerFighter.getHealth() <= 0) {
                this.playerFighter.resetHealth();
            }
            if (this.comboCount != 0) {
                this.comboCount = 0;
            }
            if (this.currentMessage != this.gameOverMessages[this.messageIndex]) {
                this.currentMessage = this.gameOverMessages[this.messageIndex];
            }
        }
        // This runs in every mode. animationStep clears only when currentFrame equals frameInterval exactly.
        this.currentFrame++;
        if (this.currentFrame == this.frameInterval) {
            this.animationStep = 0;
            this.currentFrame = 0;
        }
    }

    /**
     * Advances the state machine of one fighter (sprites/fighter) against its opponent (opponentSprites/opponent),
     * then turns the fighter's sprite to face the way fighter says.
     */
     private void updateFighter(AnimatedSprite[] sprites, RandomSpawner fighter, AnimatedSprite[] opponentSprites, RandomSpawner opponent) {
        // facingLeft is recomputed only while idle (action 0): it is true when this fighter's x is at
        // or past the opponent's. Every other action keeps the value from the last idle tick, so
        // facing and key mirroring stay fixed through a move even if the fighters cross.
        if (fighter.action == 0) {
            if (sprites[0].getX() >= opponentSprites[0].getX()) {
                fighter.facingLeft = true;
            } else {
                fighter.facingLeft = false;
            }
        }
        switch (fighter.action) {
            case 0: {
                if (fighter.getHealth() > 0) {

                    // The first tick in an action only switches the animation. The action's effects
                    // begin on the following tick, once getAnimation() reports it.
                    if (sprites[0].getAnimation() != 5) {
                        sprites[0].setAnimation((byte)5);
                    } else {
                        // Input is read only in modes 0, 3, 5 and 7, and only while the opponent
                        // still has health.
                        switch (this.mode) {
                            case 0:
                            case 3:
                            case 5:
                            case 7: {
                                if (opponent.getHealth() > 0) {

                                    // keyState is matched against single values, 1 through 1024 as
                                    // powers of two plus 262144. A combined value such as 5
                                    // matches no case and leaves the fighter idle.
                                    switch (this.keyState) {
                                        case 1: {
                                            fighter.action = 4;
                                            break;
                                        }
                                        case 2: {
                                            fighter.action = 18;
                                            break;
                                        }
                                        case 4: {
                                            if (fighter.facingLeft) {
                                                // A key equal to the previous tick's key counts as
                                                // held and picks the longer moves 20 or 21. A fresh
                                                // press picks 1 or 2. Keys 4 and 8 map to the same
                                                // pair of actions with the roles swapped, and facingLeft
                                                // swaps them again.
                                                if (this.keyState == this.lastKeyState) {
                                                    fighter.action = 20;
                                                } else {
                                                    fighter.action = 1;
                                                }
                                            } else if (this.keyState == this.lastKeyState) {
                                                fighter.action = 21;
                                            } else {
                                                fighter.action = 2;
                                            }
                                            break;
                                        }
                                        case 8: {
                                            if (fighter.facingLeft) {
                                                if (this.keyState == this.lastKeyState) {
                                                    fighter.action = 21;
                                                } else {
                                                    fighter.action = 2;
                                                }
                                            } else if (this.keyState == this.lastKeyState) {
                                                fighter.action = 20;
                                            } else {
                                                fighter.action = 1;
                                            }
                                            break;
                                        }
                                        case 16: {
                                            fighter.action = 19;
                                            break;
                                        }
                                        case 32: {
                                            if (fighter.facingLeft) {
                                                fighter.action = 5;
                                            } else {
                                                fighter.action = 6;
                                            }
                                            break;
                                        }
                                        case 64: {
                                            if (fighter.facingLeft) {
                                                fighter.action = 6;
                                            } else {
                                                fighter.action = 5;
                                            }
                                            break;
                                        }
                                        case 128: {
                                            fighter.action = 16;
                                            break;
                                        }
                                        case 256: {
                                            fighter.action = 17;
                                            break;
                                        }
                                        case 512: {
                                            fighter.action = 14;
                                            break;
                                        }
                                        case 1024: {
                                            fighter.action = 30;
                                            break;
                                        }
                                        // chainStep holds how far the 262144 chain has got. Actions
                                        // 11, 12 and 13 set it to 1, 2 and 3 as their animations
                                        // start. A press from idle picks the next link, and with
                                        // chainStep at 3 the press does nothing.
                                        case 262144: {
                                            if (fighter.chainStep == 0) {
                                                fighter.action = 11;
                                            } else if (fighter.chainStep == 1) {
                                                fighter.setAction(12);
                                            } else if (fighter.chainStep == 2) {
                                                fighter.setAction(13);
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                } else {
                    // With gameMode 0 a fighter gets three health bars. The first two knockouts
                    // refill health and advance the HUD bar and stage. The third changes mode only
                    // once the opponent's y has reached the ground.
                    if (this.gameMode == 0) {
                        if (fighter.stage == 0) {
                            fighter.resetHealth();
                            this.hud.setLeftBarState(1);
                            fighter.stage = 1;
                        } else if (fighter.stage == 1) {
                            fighter.resetHealth();
                            this.hud.setLeftBarState(2);
                            fighter.stage = 2;
                        } else if (opponentSprites[0].getY() >= this.groundLevel) {
                            switch (this.mode) {
                                case 0: {
                                    this.mode = 10;
                                    break;
                                }
                                case 3:
                                case 5: {
                                    this.mode = 9;
                                    this.playerMove = 0;
                                    this.playerEffectActive = false;
                                    break;
                                }
                            }
                        } else {
                            // With the opponent still in the air, only mode 7 with the opponent in
                            // action 33 ends the round.
                            if (opponent.action == 33) {
                                if (mode == 7) {
                                    mode = 9;
                                }
                            }
                        }
                    } else if (this.gameMode == 1) {
                        // With gameMode 1 the first knockout ends the round at once. Any other
                        // gameMode value does nothing here.
                        this.mode = 9;
                    }
                }
                break;
            }
            case 1: {
                if (sprites[0].getAnimation() != 4) {
                    sprites[0].setAnimation((byte)4);
                } else {
                    this.pushFighters(sprites, opponentSprites, fighter.getDirection());
                    this.pushFighters(sprites, opponentSprites, fighter.getDirection());
                }
                switch (this.keyState) {
                    case 4: {
                        if (fighter.facingLeft) {
                            if (this.keyState == this.lastKeyState) {
                                fighter.action = 20;
                            } else {
                                fighter.action = 1;
                            }
                        } else if (this.keyState == this.lastKeyState) {
                            fighter.action = 21;
                        } else {
                            fighter.action = 2;
                        }
                        break;
                    }
                    case 8: {
                        if (fighter.facingLeft) {
                            if (this.keyState == this.lastKeyState) {
                                fighter.action = 21;
                            } else {
                                fighter.action = 2;
                            }
                        } else if (this.keyState == this.lastKeyState) {
                            fighter.action = 20;
                        } else {
                            fighter.action = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                if (sprites[0].getAnimation() != 4) {
                    sprites[0].setAnimation((byte)4);
                } else {
                    this.pushFighters(sprites, opponentSprites, -fighter.getDirection());
                    this.pushFighters(sprites, opponentSprites, -fighter.getDirection());
                }
                switch (this.keyState) {
                    case 4: {
                        if (fighter.facingLeft) {
                            if (this.keyState == this.lastKeyState) {
                                fighter.action = 20;
                            } else {
                                fighter.action = 1;
                            }
                        } else if (this.keyState == this.lastKeyState) {
                            fighter.action = 21;
                        }
                        break;
                    }
                    case 8: {
                        if (fighter.facingLeft) {
                            if (this.keyState == this.lastKeyState) {
                                fighter.action = 21;
                            }
                        } else if (this.keyState == this.lastKeyState) {
                            fighter.action = 20;
                        } else {
                            fighter.action = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                if (fighter.getHealth() > 0) {
                    if (sprites[0].getAnimation() != 13) {
                        sprites[0].setAnimation((byte)13);
                    }
                    // This state lasts until enemyEffectActive is false, the opponent's chainStep is 0
                    // and opponentSprites[1] is inactive. The key switch below runs in the same tick and can
                    // replace the return to idle.
                    if (!this.enemyEffectActive && opponent.chainStep == 0) {
                        if (!opponentSprites[1].visible) {
                            fighter.action = 0;
                        }
                    }
                } else {
                    fighter.action = 0;
                }
                switch (this.keyState) {
                    case 1: {
                        fighter.action = 4;
                        break;
                    }
                    case 2: {
                        fighter.action = 18;
                        break;
                    }
                    case 4: {
                        if (fighter.facingLeft) {
                            if (this.keyState == this.lastKeyState) {
                                fighter.action = 20;
                            } else {
                                fighter.action = 1;
                            }
                        } else if (this.keyState == this.lastKeyState) {
                            fighter.action = 21;
                        }
                        break;
                    }
                    case 8: {
                        if (fighter.facingLeft) {
                            if (this.keyState == this.lastKeyState) {
                                fighter.action = 21;
                            }
                        } else if (this.keyState == this.lastKeyState) {
                            fighter.action = 20;
                        } else {
                            fighter.action = 1;
                        }
                        break;
                    }
                    case 16: {
                        fighter.action = 19;
                        break;
                    }
                    case 32: {
                        if (fighter.facingLeft) {
                            fighter.action = 5;
                        } else {
                            fighter.action = 6;
                        }
                        break;
                    }
                    case 64: {
                        if (fighter.facingLeft) {
                            fighter.action = 6;
                        } else {
                            fighter.action = 5;
                        }
                        break;
                    }
                    case 128: {
                        fighter.action = 16;
                        break;
                    }
                    case 256: {
                        fighter.action = 17;
                        break;
                    }
                    case 512: {
                        fighter.action = 14;
                        break;
                    }
                    case 1024: {
                        fighter.action = 30;
                        break;
                    }
                }
                break;
            }
            case 4: {
                this.fallToGround(sprites, fighter);
                break;
            }
            case 5: {
                this.fallToGround(sprites, fighter);
                // Unary minus binds tighter than <<, so the value is (-direction) << 1. A
                // direction of 1 gives a jumpDrift of 2 in action 5 and -2 in action 6. It is applied
                // twice per tick and kept as the sideways drift for a later fall.
                fighter.jumpDrift = fighter.getDirection() << 1;
                this.pushFighters(sprites, opponentSprites, fighter.jumpDrift);
                this.pushFighters(sprites, opponentSprites, fighter.jumpDrift);
                break;
            }
            case 6: {
                this.fallToGround(sprites, fighter);
                fighter.jumpDrift = -fighter.getDirection() << 1;
                this.pushFighters(sprites, opponentSprites, fighter.jumpDrift);
                this.pushFighters(sprites, opponentSprites, fighter.jumpDrift);
                break;
            }
            case 7: {
                // Falling steps of 5, 15 and 60 land exactly on the thresholds G-80, G-75, G-60
                // and G, where G is groundLevel. From G-80 the path is G-75, then G-60, then G,
                // then landing. A y strictly between G-60 and G matches no branch and does not
                // move, so step sizes and thresholds must change together.
                if (sprites[0].getY() >= this.groundLevel) {
                    sprites[0].setY(this.groundLevel);
                    fighter.action = 26;
                } else if (sprites[0].getY() <= this.groundLevel - 60 - 15 - 5) {
                    this.pushFighters(sprites, opponentSprites, fighter.jumpDrift);
                    sprites[0].move(0, 5);
                } else if (sprites[0].getY() <= this.groundLevel - 60 - 15) {
                    if (sprites[0].getAnimation() != 2) {
                        sprites[0].setAnimation((byte)2);
                    }
                    this.pushFighters(sprites, opponentSprites, fighter.jumpDrift);
                    sprites[0].move(0, 15);
                } else if (sprites[0].getY() <= this.groundLevel - 60) {
                    this.pushFighters(sprites, opponentSprites, fighter.jumpDrift);
                    fighter.jumpDrift = 0;
                    sprites[0].move(0, 60);
                }
                break;
            }
            case 8: {
                if (sprites[0].getAnimation() != 15) {
                    sprites[0].setAnimation((byte)15);
                } else {
                    if (sprites[0].getY() >= this.groundLevel) {
                        sprites[0].setY(this.groundLevel);
                    } else if (sprites[0].getY() <= this.groundLevel - 60 - 15 - 5) {
                        this.pushFighters(sprites, opponentSprites, fighter.jumpDrift);
                        sprites[0].move(0, 5);
                    } else if (sprites[0].getY() <= this.groundLevel - 60 - 15) {
                        if (sprites[0].getAnimation() != 2) {
                            sprites[0].setAnimation((byte)2);
                        }
                        this.pushFighters(sprites, opponentSprites, fighter.jumpDrift);
                        sprites[0].move(0, 15);
                    } else if (sprites[0].getY() <= this.groundLevel - 60) {
                        this.pushFighters(sprites, opponentSprites, fighter.jumpDrift);
                        fighter.jumpDrift = 0;
                        sprites[0].move(0, 60);
                    }
                    // The hit test runs once: on the first tick with two or more contacts the
                    // fighter drops into the plain fall (action 7) and chainStep is cleared, whether
                    // or not it hit.
                    if (sprites[0].getBoxCount() >= 2) {
                        if (this.overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                            // Box 1 of this fighter is tested against box 0 of the opponent.
                            // Grounded and attacking opponent actions take 1 damage and go to hit
                            // stun (22). Action 2 is moved to action 3 without damage. Airborne
                            // actions are launched (23). Actions 2, 3 and the launch also clear the
                            // combo count.
                            switch (opponent.action) {
                                case 0:
                                case 1:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 16:
                                case 17:
                                case 18:
                                case 30:
                                case 36: {
                                    fighter.chainStep = 1;
                                    opponent.setAction(22);
                                    opponent.takeDamage(1);
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    break;
                                }
                                case 2: {
                                    fighter.chainStep = 0;
                                    opponent.setAction(3);
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 3: {
                                    fighter.chainStep = 0;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    break;
                                }
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28:
                                case 37: {
                                    this.enemyDrift = 4 * fighter.getDirection();
                                    opponent.setAction(23);
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                            }
                            // This runs for every overlap, including opponent actions the switch
                            // does not list, so those still get their position reset and playerEffectActive set.
                            this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                            this.playerEffectActive = true;
                        }
                        fighter.action = 7;
                        fighter.chainStep = 0;
                    }
                }
                break;
            }
            case 9: {
                if (sprites[0].getAnimation() != 22) {
                    // A move that uses sprites[1] is refused while sprites[1] is still active. Actions 9 and
                    // 10 then fall (7), and actions 16 to 18 return to idle.
                    if (!sprites[1].visible) {
                        sprites[0].setAnimation((byte)22);
                    } else {
                        fighter.action = 7;
                    }
                } else {
                    // Actions 9 and 10 end in the falling state rather than idle, since they start
                    // from action 28.
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 7;
                    }
                    if (sprites[0].getBoxCount() == 2) {
                        // The playerMove check makes lastScrollX record the scroll only on the first
                        // tick of contact 2, not on every tick the contact lasts.
                        if (this.playerMove != 3) {
                            this.playerMove = 3;
                            this.lastScrollX = this.scrollX;
                        }
                    }
                }
                break;
            }
            case 10: {
                if (sprites[0].getAnimation() != 3) {
                    if (!sprites[1].visible) {
                        sprites[0].setAnimation((byte)3);
                    } else {
                        fighter.action = 7;
                    }
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 7;
                    }
                    if (sprites[0].getBoxCount() == 2) {
                        if (this.playerMove != 4) {
                            this.playerMove = 4;
                            this.lastScrollX = this.scrollX;
                        }
                    }
                }
                break;
            }
            case 11: {
                // With mode 0 the chain links are run by updateLeftClimb instead of the code here.
                if (this.mode != 0) {
                if (sprites[0].getAnimation() != 14) {
                    sprites[0].setAnimation((byte)14);
                    fighter.chainStep = 1;
                } else {
                    if (sprites[0].getBoxCount() == 2) {
                        if (this.overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                            // Hits on grounded opponent actions, including one already in stun
                            // (22), add to comboCount and set comboTimer to 10.
                            switch (opponent.action) {
                                case 0:
                                case 1:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 16:
                                case 17:
                                case 18:
                                case 22:
                                case 30: {
                                    ++this.comboCount;
                                    this.comboTimer = 10;
                                    opponent.setAction(22);
                                    opponent.takeDamage(1);
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    break;
                                }
                                case 2: {
                                    opponent.setAction(3);
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 3: {
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28: {
                                    this.enemyDrift = 4 * fighter.getDirection();
                                    opponent.setAction(23);
                                    opponent.takeDamage(1);
                                    // Launching an airborne opponent drops this fighter to idle at
                                    // once, which ends the chain.
                                    fighter.setAction(0);
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 33:
                                case 34:
                                case 35:
                                case 38: {
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    opponent.takeDamage(1);
                                    this.playerEffectActive = true;
                                    break;
                                }
                            }
                        } else {
                            // A miss at contact 2 breaks the chain and clears chainStep. The miss
                            // branch in action 12 leaves chainStep at 2.
                            fighter.action = 0;
                            fighter.chainStep = 0;
                        }
                    }
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        this.comboTimer = 10;
                        // Holding 262144 when this animation ends goes straight into the next link
                        // (12). Any other key returns to idle, and chainStep keeps its value for the
                        // next press from idle.
                        if (this.keyState == 262144) {
                            fighter.setAction(12);
                        } else {
                            fighter.setAction(0);
                        }
                    }
                }
                } else {
                    this.updateLeftClimb(sprites, fighter, opponentSprites, opponent);
                }
                break;
            }
            case 12: {
                if (this.mode != 0) {
                if (sprites[0].getAnimation() != 24) {
                    sprites[0].setAnimation((byte)24);
                    fighter.chainStep = 2;
                } else {
                    if (sprites[0].getBoxCount() == 2) {
                        if (this.overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                            switch (opponent.action) {
                                case 0:
                                case 1:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 16:
                                case 17:
                                case 18:
                                case 22:
                                case 30: {
                                    ++this.comboCount;
                                    this.comboTimer = 10;
                                    opponent.setAction(22);
                                    opponent.takeDamage(1);
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    break;
                                }
                                case 2: {
                                    opponent.setAction(3);
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 3: {
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28: {
                                    this.enemyDrift = 4 * fighter.getDirection();
                                    opponent.setAction(23);
                                    opponent.takeDamage(1);
                                    fighter.setAction(0);
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 33:
                                case 34:
                                case 35:
                                case 38: {
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    opponent.takeDamage(1);
                                    this.playerEffectActive = true;
                                    break;
                                }
                            }
                        } else {
                            fighter.action = 0;
                        }
                    }
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        this.comboTimer = 10;
                        // The same rule as in action 11, one link further: holding 262144 at the
                        // end goes on to 13.
                        if (this.keyState == 262144) {
                            fighter.setAction(13);
                        } else {
                            fighter.setAction(0);
                        }
                    }
                }
                } else {
                    this.updateLeftClimb(sprites, fighter, opponentSprites, opponent);
                }
                break;
            }
            case 13: {
                if (this.mode != 0) {
                if (sprites[0].getAnimation() != 25) {
                    sprites[0].setAnimation((byte)25);
                    fighter.chainStep = 3;
                } else {
                    if (sprites[0].getBoxCount() == 2) {
                        if (this.overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                            switch (opponent.action) {
                                case 0:
                                case 1:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 16:
                                case 17:
                                case 18:
                                case 22:
                                case 30: {
                                    ++this.comboCount;
                                    this.comboTimer = 10;
                                    opponent.setAction(22);
                                    opponent.takeDamage(1);
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    break;
                                }
                                case 2: {
                                    opponent.setAction(3);
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 3: {
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28: {
                                    this.enemyDrift = 4 * fighter.getDirection();
                                    opponent.setAction(23);
                                    opponent.takeDamage(1);
                                    fighter.setAction(0);
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    this.playerEffectActive = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 33:
                                case 34:
                                case 35:
                                case 38: {
                                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                    opponent.takeDamage(1);
                                    this.playerEffectActive = true;
                                    break;
                                }
                            }
                        } else {
                            fighter.action = 0;
                            fighter.chainStep = 0;
                        }
                    }
                    // Contact 3 is a second hit test with its own outcomes. Grounded actions are
                    // launched (23) instead of stunned, and actions 33, 34, 35 and 38 take 10
                    // damage instead of 1.
                    if (sprites[0].getBoxCount() == 3 && this.overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                        switch (opponent.action) {
                            case 0:
                            case 1:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 16:
                            case 17:
                            case 18:
                            case 22:
                            case 30: {
                                fighter.chainStep = 0;
                                this.enemyDrift = 4 * fighter.getDirection();
                                opponent.action = 23;
                                this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                this.playerEffectActive = true;
                                opponent.takeDamage(1);
                                break;
                            }
                            case 2: {
                                opponent.setAction(3);
                                this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                this.playerEffectActive = true;
                                if (this.comboCount != 0) {
                                    this.comboCount = 0;
                                }
                                break;
                            }
                            case 3: {
                                this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                this.playerEffectActive = true;
                                if (this.comboCount != 0) {
                                    this.comboCount = 0;
                                }
                                break;
                            }
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 28: {
                                fighter.chainStep = 0;
                                this.enemyDrift = 4 * fighter.getDirection();
                                opponent.action = 23;
                                this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                opponent.takeDamage(1);
                                this.playerEffectActive = true;
                                break;
                            }
                            case 33:
                            case 34:
                            case 35:
                            case 38: {
                                this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                this.playerEffectActive = true;
                                opponent.takeDamage(10);
                                break;
                            }
                        }
                    }
                    // Reaching the last frame ends the chain whatever key is held.
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                        fighter.chainStep = 0;
                    }
                }
                } else {
                    this.updateLeftClimb(sprites, fighter, opponentSprites, opponent);
                }
                break;
            }
            case 14: {
                // Mode 0 lunges without checking the opponent's action. Other modes choose the
                // outcome from the opponent's action below.
                if (this.mode == 0) {
                if (sprites[0].getAnimation() != 20) {
                    // Starting the move needs useLeftGas() to succeed. A refusal returns to idle
                    // the same tick without changing the animation.
                    if (this.hud.useLeftGas()) {
                        sprites[0].setAnimation((byte)20);
                        this.flashCount = 6;
                        this.lastScrollX = this.scrollX;
                    } else {
                        fighter.action = 0;
                    }
                } else {
                    // Frames 0 to 3 are wind-up and keep lastScrollX at the current scroll. Frames 4
                    // to 7 lunge 30 per tick toward the side facingLeft selects until the boxes
                    // overlap. Frames 8 up to the one before last step back 4 per tick the other
                    // way.
                    if (sprites[0].getFrame() < 4) {
                        this.lastScrollX = this.scrollX;
                    } else if (sprites[0].getFrame() >= 4 && sprites[0].getFrame() < 8) {
                        if (sprites[0].getBoxCount() > 1) {
                            if (this.overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                                fighter.action = 15;
                                this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                opponent.takeDamage(1);
                                this.playerEffectActive = true;
                            } else if (fighter.facingLeft) {
                                this.pushFightersSimple(sprites, opponentSprites, -30);
                            } else {
                                this.pushFightersSimple(sprites, opponentSprites, 30);
                            }
                        } else if (fighter.facingLeft) {
                            this.pushFightersSimple(sprites, opponentSprites, -30);
                        } else {
                            this.pushFightersSimple(sprites, opponentSprites, 30);
                        }
                    } else if (sprites[0].getFrame() >= 8 && sprites[0].getFrame() < sprites[0].getFrameCount() - 1) {
                        if (fighter.facingLeft) {
                            this.pushFightersSimple(sprites, opponentSprites, 4);
                        } else {
                            this.pushFightersSimple(sprites, opponentSprites, -4);
                        }
                    }
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                }
                } else {
                if (sprites[0].getAnimation() != 20) {
                    if (this.hud.useLeftGas()) {
                        sprites[0].setAnimation((byte)20);
                        this.flashCount = 6;
                        this.lastScrollX = this.scrollX;
                    } else {
                        fighter.action = 0;
                    }
                } else {
                    if (sprites[0].getFrame() < 4) {
                        this.lastScrollX = this.scrollX;
                    } else if (sprites[0].getFrame() >= 4 && sprites[0].getFrame() < 8) {
                        if (sprites[0].getBoxCount() > 1) {
                            if (this.overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                                // If the opponent's action is not listed, for example 22 or 23, an
                                // overlap does nothing, and the lunge also stops for that tick.
                                switch (opponent.action) {
                                    case 0:
                                    case 1:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 20:
                                    case 21:
                                    case 28:
                                    case 30:
                                    case 36:
                                    case 37: {
                                        fighter.action = 15;
                                        opponent.action = 22;
                                        this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                                        opponent.takeDamage(1);
                                        ++this.comboCount;
                                        this.playerEffectActive = true;
                                        break;
                                    }
                                    case 2: {
                                        opponent.setAction(3);
                                        // Jumping to frame 6 skips frames 4 and 5 of the lunge
                                        // window. The opponent is now in action 3, so later
                                        // overlaps in this window only repeat the frame check.
                                        if (sprites[0].getFrame() < 6) {
                                            sprites[0].setFrame((byte)6);
                                        }
                                        if (this.comboCount != 0) {
                                            this.comboCount = 0;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (sprites[0].getFrame() < 6) {
                                            sprites[0].setFrame((byte)6);
                                        }
                                        break;
                                    }
                                    // Two fighters both in action 14 cancel out: each is launched
                                    // (23) with a 4-per-step drift by its own direction, and
                                    // neither takes damage.
                                    case 14: {
                                        this.enemyDrift = 4 * fighter.getDirection();
                                        this.playerDrift = 4 * opponent.getDirection();
                                        fighter.setAction(23);
                                        opponent.setAction(23);
                                        break;
                                    }
                                }
                            } else if (fighter.facingLeft) {
                                this.pushFightersSimple(sprites, opponentSprites, -30);
                            } else {
                                this.pushFightersSimple(sprites, opponentSprites, 30);
                            }
                        } else if (fighter.facingLeft) {
                            this.pushFightersSimple(sprites, opponentSprites, -30);
                        } else {
                            this.pushFightersSimple(sprites, opponentSprites, 30);
                        }
                    } else if (sprites[0].getFrame() >= 8 && sprites[0].getFrame() < sprites[0].getFrameCount() - 1) {
                        if (fighter.facingLeft) {
                            this.pushFightersSimple(sprites, opponentSprites, 4);
                        } else {
                            this.pushFightersSimple(sprites, opponentSprites, -4);
                        }
                    }
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                }
                }
                break;
            }
            case 15: {
                // With mode 0 this is the follow-up hit. Other modes hand over to updateLeftSlide.
                if (mode == 0) {
                if (sprites[0].getAnimation() != 21) {
                    sprites[0].setAnimation((byte)21);
                    this.flashCount = 3;
                } else {
                    if (sprites[0].getBoxCount() == 2) {
                        if (this.overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                            this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                            opponent.takeDamage(1);
                            this.playerEffectActive = true;
                        } else {
                            fighter.setAction(0);
                        }
                    }
                    // A miss at contact 2 has already set action 0, so the finishing 10 damage
                    // normally follows a connected first hit.
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        opponent.takeDamage(10);
                        fighter.action = 0;
                        fighter.chainStep = 0;
                    }
                }
                } else {
                    updateLeftSlide(sprites, fighter, opponentSprites, opponent);
                }
                break;
            }
            case 16: {
                if (sprites[0].getAnimation() != 6) {
                    if (!sprites[1].visible) {
                        sprites[0].setAnimation((byte)6);
                    } else {
                        fighter.action = 0;
                    }
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                    if (sprites[0].getBoxCount() == 2) {
                        if (this.playerMove != 1) {
                            this.lastScrollX = this.scrollX;
                            this.playerMove = 1;
                        }
                    }
                }
                break;
            }
            case 17: {
                if (sprites[0].getAnimation() != 6) {
                    if (!sprites[1].visible) {
                        sprites[0].setAnimation((byte)6);
                    } else {
                        fighter.action = 0;
                    }
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                    if (sprites[0].getBoxCount() == 2) {
                        if (this.playerMove != 2) {
                            this.lastScrollX = this.scrollX;
                            this.playerMove = 2;
                        }
                    }
                }
                break;
            }
            case 18: {
                if (sprites[0].getAnimation() != 6) {
                    if (!sprites[1].visible) {
                        sprites[0].setAnimation((byte)6);
                    } else {
                        fighter.action = 0;
                    }
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                    if (sprites[0].getBoxCount() == 2) {
                        if (this.playerMove != 5) {
                            this.playerMove = 5;
                            this.lastScrollX = this.scrollX;
                        }
                    }
                }
                break;
            }
            case 19: {
                if (sprites[0].getAnimation() != 7) {
                    if (!sprites[1].visible) {
                        // This move needs two things before it starts: sprites[1] must be inactive and
                        // gas must be available. Either refusal returns to idle.
                        if (this.hud.useLeftGas()) {
                            sprites[0].setAnimation((byte)7);
                            this.flashCount = 6;
                            this.lastScrollX = this.scrollX;
                        } else {
                            fighter.action = 0;
                        }
                    } else {
                        fighter.action = 0;
                    }
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        // playerMove 9 and a fresh flashCount are set only when the animation
                        // completes.
                        this.playerMove = 9;
                        this.flashCount = 6;
                        fighter.action = 0;
                    }
                }
                break;
            }
            case 20: {
                if (sprites[0].getAnimation() != 0) {
                    sprites[0].setAnimation((byte)0);
                } else {
                    // The shift makes the step four times the direction: a direction of -1 gives
                    // -4. Unlike action 21, the push starts only after the animation is set.
                    this.pushFighters(sprites, opponentSprites, fighter.getDirection() << 2);
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        // This exits to idle only when y equals the ground exactly, and otherwise
                        // to the falling state. Action 21 below tests y < groundLevel instead.
                        if (sprites[0].getY() == this.groundLevel) {
                            fighter.action = 0;
                        } else {
                            fighter.action = 7;
                        }
                    }
                }
                break;
            }
            case 21: {
                if (sprites[0].getAnimation() != 1) {
                    sprites[0].setAnimation((byte)1);
                }
                // Same as (-direction) << 2, so a direction of 1 gives -4. This action pushes on
                // its first tick as well.
                this.pushFighters(sprites, opponentSprites, -fighter.getDirection() << 2);
                if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                    if (sprites[0].getY() < this.groundLevel) {
                        fighter.action = 7;
                    } else {
                        fighter.action = 0;
                    }
                }
                break;
            }
            case 22: {
                if (sprites[0].getAnimation() != 8) {
                    sprites[0].setAnimation((byte)8);
                }
                // At the end of hit stun, zero or negative health turns into a knockdown (25)
                // instead of recovery.
                if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                    if (fighter.getHealth() <= 0) {
                        fighter.setAction(25);
                    } else {
                        fighter.action = 0;
                    }
                }
                break;
            }
            case 23: {
                // The rise is the fall in reverse, ending at the same points: G goes to G-60 (and
                // the animation starts), then G-75, then G-80, then action 27. Each step also
                // carries the fighter sideways by playerDrift. Touching the opponent's body (box
                // 0 against box 0) cuts the rise short and goes straight to action 25.
                if (sprites[0].getY() >= this.groundLevel) {
                    if (sprites[0].getAnimation() != 10) {
                        sprites[0].setAnimation((byte)10);
                    }
                    sprites[0].move(0, -60);
                    this.pushFightersSimple(sprites, opponentSprites, this.playerDrift);
                } else if (sprites[0].getY() >= this.groundLevel - 60) {
                    sprites[0].move(0, -15);
                    if (this.overlaps(sprites[0], 0, opponentSprites[0], 0)) {
                        fighter.setAction(25);
                    } else {
                        this.pushFightersSimple(sprites, opponentSprites, this.playerDrift);
                    }
                } else if (sprites[0].getY() >= this.groundLevel - 60 - 15) {
                    sprites[0].move(0, -5);
                    if (this.overlaps(sprites[0], 0, opponentSprites[0], 0)) {
                        fighter.setAction(25);
                    } else {
                        this.pushFightersSimple(sprites, opponentSprites, this.playerDrift);
                    }
                } else {
                    // Above G-80 the rise is over, and action 27 plays its animation before the
                    // fall.
                    fighter.action = 27;
                }
                break;
            }
            case 24: {
                if (sprites[0].getAnimation() != 16) {
                    sprites[0].setAnimation((byte)16);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                }
                break;
            }
            case 25: {
                if (sprites[0].getY() >= this.groundLevel) {
                    sprites[0].setY(this.groundLevel);
                    if (sprites[0].getAnimation() != 9) {
                        sprites[0].setAnimation((byte)9);
                    } else {
                        // Getting up (24) clears playerDrift so the next launch starts without
                        // leftover drift.
                        if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1 ) {
                            fighter.action = 24;
                            this.playerDrift = 0;
                        }
                    }
                } else if (sprites[0].getY() <= this.groundLevel - 60 - 15 - 5) {
                    // While falling, overlapping the opponent flips the sign of playerDrift so
                    // the drift bounces back instead of pushing through.
                    if (this.overlaps(sprites[0], 0, opponentSprites[0], 0)) {
                        this.playerDrift = -this.playerDrift;
                    } else {
                        this.pushFightersSimple(sprites, opponentSprites, this.playerDrift);
                    }
                    sprites[0].move(0, 5);
                    // After each step the fighters are kept at least 30 apart along x. An offset
                    // inside (-30, 30) is pushed out to 30 in the direction of its sign, and an
                    // offset of 0 is pushed out to +30.
                    if (this.compareByX(sprites, opponentSprites) < 0) {
                        if (this.compareByX(sprites, opponentSprites) > -30) {
                            if (this.overlaps(sprites[0], 0, opponentSprites[0], 0)) {
                                this.playerDrift = -this.playerDrift;
                            } else {
                                this.pushFightersSimple(sprites, opponentSprites, -30);
                            }
                        }
                    } else if (this.compareByX(sprites, opponentSprites) < 30) {
                        if (this.overlaps(sprites[0], 0, opponentSprites[0], 0)) {
                            this.playerDrift = -this.playerDrift;
                        } else {
                            this.pushFightersSimple(sprites, opponentSprites, 30);
                        }
                    }
                } else if (sprites[0].getY() <= this.groundLevel - 60 - 15) {
                    if (sprites[0].getAnimation() != 12) {
                        sprites[0].setAnimation((byte)12);
                    }
                    if (this.overlaps(sprites[0], 0, opponentSprites[0], 0)) {
                        this.playerDrift = -this.playerDrift;
                    } else {
                        this.pushFightersSimple(sprites, opponentSprites, this.playerDrift);
                    }
                    sprites[0].move(0, 15);
                    // In this band the separation uses shiftScroll on the opponent first, with the
                    // sign reversed, instead of pushing this fighter.
                    if (this.compareByX(sprites, opponentSprites) < 0) {
                        if (this.compareByX(sprites, opponentSprites) > -30) {
                            this.shiftScroll(opponentSprites, sprites, 30);
                        }
                    } else if (this.compareByX(sprites, opponentSprites) < 30) {
                        this.shiftScroll(opponentSprites, sprites, -30);
                    }
                } else if (sprites[0].getY() <= this.groundLevel - 60) {
                    if (this.overlaps(sprites[0], 0, opponentSprites[0], 0)) {
                        this.playerDrift = -this.playerDrift;
                    } else {
                        this.pushFightersSimple(sprites, opponentSprites, this.playerDrift);
                    }
                    // Clearing the jumpDrift before the last 60 step means no sideways drift carries
                    // into the landing.
                    fighter.jumpDrift = 0;
                    sprites[0].move(0, 60);
                }
                break;
            }
            case 26: {
                if (sprites[0].getAnimation() != 17) {
                    sprites[0].setAnimation((byte)17);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                }
                if (this.overlaps(sprites[0], 0, opponentSprites[0], 0)) {
                    if (this.compareByX(sprites, opponentSprites) < 0) {
                        if (this.isBeyondLeftLimit(sprites[0])) {
                            // The push is the distance from the current offset to minus the sum of
                            // both half widths. For widths 20 and 30 with compareByX at -10, it is
                            // -10 - 15 + 10 = -15, which brings the offset to -25. Integer
                            // division truncates each half width, so -21 / 2 gives -10.
                            this.pushFightersSimple(sprites, opponentSprites, -sprites[0].getBoxWidth(0) / 2 - opponentSprites[0].getBoxWidth(0) / 2 - this.compareByX(sprites, opponentSprites));
                        } else if (this.isBeyondRightLimit(opponentSprites[0])) {
                            this.shiftScroll(opponentSprites, sprites, -(-sprites[0].getBoxWidth(0) / 2 - opponentSprites[0].getBoxWidth(0) / 2 - this.compareByX(sprites, opponentSprites)));
                        }
                    } else if (this.isBeyondRightLimit(sprites[0])) {
                        // This mirrors the branch above for the other side. For widths 20 and 30
                        // with compareByX at 10, the push is 10 + 15 - 10 = 15.
                        this.pushFightersSimple(sprites, opponentSprites, sprites[0].getBoxWidth(0) / 2 + opponentSprites[0].getBoxWidth(0) / 2 - this.compareByX(sprites, opponentSprites));
                    } else if (this.isBeyondLeftLimit(opponentSprites[0])) {
                        this.shiftScroll(opponentSprites, sprites, -(sprites[0].getBoxWidth(0) / 2 + opponentSprites[0].getBoxWidth(0) / 2 - this.compareByX(sprites, opponentSprites)));
                    }
                }
                break;
            }
            case 27: {
                if (sprites[0].getAnimation() != 11) {
                    sprites[0].setAnimation((byte)11);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        // The fall starts with one drift step so the first tick of action 25
                        // already moves sideways.
                        fighter.action = 25;
                        this.pushFightersSimple(sprites, opponentSprites, this.playerDrift);
                    }
                }
                break;
            }
            case 28: {
                if (sprites[0].getAnimation() != 18) {
                    sprites[0].setAnimation((byte)18);
                }
                // Keys 512 and 1024 both reuse action 9. Keys 4 and 8 only nudge the fighter by one
                // direction step unless held, in which case they start 20 or 21.
                if (this.keyState == 262144) {
                    fighter.action = 8;
                } else if (this.keyState == 128) {
                    fighter.action = 9;
                } else if (this.keyState == 256) {
                    fighter.action = 10;
                } else if (this.keyState == 512) {
                    fighter.action = 9;
                } else if (this.keyState == 1024) {
                    fighter.action = 9;
                } else if (this.keyState == 4) {
                    if (fighter.facingLeft) {
                        if (this.keyState == this.lastKeyState) {
                            fighter.action = 20;
                        } else {
                            this.pushFighters(sprites, opponentSprites, fighter.getDirection());
                        }
                    } else {
                        if (this.keyState == this.lastKeyState) {
                            fighter.action = 21;
                        } else {
                            this.pushFighters(sprites, opponentSprites, -fighter.getDirection());
                        }
                    }
                } else if (this.keyState == 8) {
                    if (fighter.facingLeft) {
                        if (this.keyState == this.lastKeyState) {
                            fighter.action = 21;
                        } else {
                            this.pushFighters(sprites, opponentSprites, -fighter.getDirection());
                        }
                    } else {
                        if (this.keyState == this.lastKeyState) {
                            fighter.action = 20;
                        } else {
                            this.pushFighters(sprites, opponentSprites, fighter.getDirection());
                        }
                    }
                }
                // The end of this animation forces a fall (7) even if a key above has just picked
                // another action.
                if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                    fighter.action = 7;
                }
                break;
            }
            case 29: {
                // Action 29 has no animation of its own and becomes a knockdown at once.
                fighter.action = 25;
                break;
            }
            case 30: {
                if (sprites[0].getAnimation() != 19) {
                    sprites[0].setAnimation((byte)19);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                }
                break;
            }
            case 39: {
                // Action 39 only sets its animation and has no exit here, so the fighter stays in
                // it.
                if (sprites[0].getAnimation() != 23) {
                    sprites[0].setAnimation((byte)23);
                }
                break;
            }
            // Actions without a case here, such as 31 to 38, do nothing in this method. Only the
            // facing below still updates.
            default: {
                break;
            }
        }
        // setTransform is called only when the facing would change: 2 when facingLeft, 0 otherwise.
        if (fighter.facingLeft) {
            if (sprites[0].getTransform() != 2) {
                sprites[0].setTransform((byte)2);
            }
        } else if (sprites[0].getTransform() != 0) {
            sprites[0].setTransform((byte)0);
        }
    }

    // Runs one frame of the state machine of fighter (drawn by sprites) against opponent (drawn by opponentSprites).
    private void updateMoves(final AnimatedSprite[] opponentSprites, final RandomSpawner opponent,
            final AnimatedSprite[] sprites, final RandomSpawner fighter) {

        // The timer and mode logic runs only while both fighters have health above 0. The action
        // switch after it runs on every call, so a fighter whose health has run out still animates
        // and can land.
        if (opponent.getHealth() > 0 && fighter.getHealth() > 0) {
            // Facing is refreshed only when idle on the ground (0) or hovering (33). If sprites
            // is playerSprites itself, the comparison is always true.
            if (fighter.action == 0 || fighter.action == 33) {
                if (sprites[0].getX() >= playerSprites[0].getX()) {
                    fighter.facingLeft = true;
                } else {
                    fighter.facingLeft = false;
                }
            }
            // Game mode values other than 0 and 1 skip the timers entirely, leaving the action to
            // the switch below.
            switch (gameMode) {
                case 0:
                    if (mode == 3) {
                        if (fighter.stage != 0) {
                            fighter.stage = 0;
                        }
                        // enemyAiTimer is a single field that counts frames in this mode. It resets
                        // to 0 each time a move is picked or a block is released.
                        ++enemyAiTimer;
                        if (fighter.action == 0 && enemyAiTimer >= 30) {
                            fighter.action = fighter.pickMove(compareByX(opponentSprites, sprites));
                            enemyAiTimer = 0;
                        }
                        // A block (action 3) is held for 30 frames and then turned into back-off 2.
                        if (fighter.action == 3 && enemyAiTimer >= 30) {
                            fighter.setAction(2);
                            enemyAiTimer = 0;
                        }
                    } else if (mode == 5) {
                        if (fighter.stage != 1) {
                            fighter.stage = 1;
                        }
                        ++enemyAiTimer;
                        if (fighter.action == 0 && enemyAiTimer >= 15) {
                            fighter.action = fighter.pickMove(compareByX(opponentSprites, sprites));
                            enemyAiTimer = 0;
                        }
                        // The block lasts 30 frames here as well, even though picks come every 15.
                        if (fighter.action == 3 && enemyAiTimer >= 30) {
                            fighter.setAction(2);
                            enemyAiTimer = 0;
                        }
                    } else if (mode == 7) {
                        if (fighter.stage != 2) {
                            fighter.stage = 2;
                        }
                        ++enemyAiTimer;
                        // Mode 7 picks only from the hovering action 33. A pick of 38 is turned
                        // into 34 while sprites[1] is active.
                        if (fighter.getHealth() > 0 && fighter.action == 33) {
                            if (enemyAiTimer >= 15) {
                                fighter.action = fighter.pickMove(compareByX(opponentSprites, sprites));
                                enemyAiTimer = 0;
                                if (sprites[1].visible) {
                                    if (fighter.action == 38) {
                                        fighter.setAction(34);
                                    }
                                }
                            }
                        }
                    } else if (mode == 4) {
                        // Modes 4, 6 and 8 keep the fighter idle while both are alive.
                        if (fighter.action != 0) {
                            fighter.setAction(0);
                        }
                    } else if (mode == 6) {
                        if (fighter.action != 0) {
                            fighter.setAction(0);
                        }
                    } else if (mode == 8) {
                        if (fighter.action != 0) {
                            fighter.setAction(0);
                        }
                    }
                    // Action 28 is replaced here, before the action switch below runs. So while both
                    // fighters are alive and gameMode is 0 or 1, the case 28 branch further down
                    // is not reached from this frame.
                    if (fighter.action == 28) {
                        fighter.action = fighter.pickAirMove();
                    }
                    break;
                case 1:
                    if (mode == 3) {
                        if (fighter.stage != 0) {
                            fighter.stage = 0;
                        }
                        // While in action 3 the count is advanced in the block below instead of
                        // here, so it still goes up once per frame.
                        if (fighter.action != 3) {
                            ++enemyAiTimer;
                        }
                        if (fighter.action == 0) {
                            // The wait before the next pick shrinks by 2 frames per
                            // stageProgress and is floored at 15. For example, action 3 waits 24
                            // frames, action 7 waits 16, and action 8 or higher waits 15.
                            if (30 - (stageProgress << 1) > 15) {
                                if (enemyAiTimer >= 30 - (stageProgress << 1)) {
                                    fighter.action = fighter.pickMove(compareByX(opponentSprites, sprites));
                                    enemyAiTimer = 0;
                                }
                            } else {
                                if (enemyAiTimer >= 15) {
                                    fighter.action = fighter.pickMove(compareByX(opponentSprites, sprites));
                                    enemyAiTimer = 0;
                                }
                            }
                        }
                        if (fighter.action == 3) {
                            ++enemyAiTimer;
                            if (enemyAiTimer >= 30) {
                                fighter.setAction(2);
                                enemyAiTimer = 0;
                            }
                        }
                    } else if (mode == 8) {
                        if (fighter.action != 0) {
                            fighter.setAction(0);
                        }
                    }
                    // As at gameMode 0, action 28 is re-picked before the action switch.
                    if (fighter.action == 28) {
                        fighter.action = fighter.pickAirMove();
                    }
                    break;
            }
        }
        switch (fighter.action) {
            case 0:
                // Idle while above ground counts as falling and goes through case 7.
                if (sprites[0].getY() < this.groundLevel) {
                    fighter.setAction(7);
                } else {
                    if (fighter.getHealth() > 0) {
                        // A stage-2 fighter never rests on the ground and rises back to the hover
                        // height through case 31.
                        if (fighter.stage == 2) {
                            fighter.setAction(31);
                        } else {
                            if (sprites[0].getAnimation() != 5) {
                                sprites[0].setAnimation((byte) 5);
                            }
                        }
                    } else {
                        if (sprites[0].getAnimation() != 5) {
                            sprites[0].setAnimation((byte) 5);
                        }
                        if (opponentSprites[0].getY() >= this.groundLevel) {
                            // Once the opponent is on the ground, a fighter with no health left
                            // sets the mode from its stage: stage 0 gives 4 or 8 by gameMode,
                            // stage 1 gives 6, and stage 2 gives 8.
                            if (fighter.stage == 0) {
                                if (this.gameMode == 0) {
                                    if (mode != 4) {
                                        mode = 4;
                                    }
                                } else if (this.gameMode == 1) {
                                    mode = 8;
                                }
                            } else if (fighter.stage == 1) {
                                if (mode != 6) {
                                    mode = 6;
                                }
                            } else if (fighter.stage == 2) {
                                if (mode != 8) {
                                    mode = 8;
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                if (sprites[0].getAnimation() != 4) {
                    sprites[0].setAnimation((byte) 4);
                } else {
                    // Walks forward until the body boxes touch. On contact, a fighter facing left backs
                    // off through 2, while any other restarts the walk through setAction(1).
                    if (fighter.facingLeft) {
                        if (!overlaps(sprites[0], 0, opponentSprites[0], 0)) {
                            shiftScroll(sprites, opponentSprites, fighter.getDirection());
                        } else {
                            fighter.setAction(2);
                        }
                    } else {
                        if (!overlaps(sprites[0], 0, opponentSprites[0], 0)) {
                            shiftScroll(sprites, opponentSprites, fighter.getDirection());
                        } else {
                            fighter.setAction(1);
                        }
                    }
                }
                if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                    fighter.action = 0;
                }
                break;
            case 2:
                if (sprites[0].getAnimation() != 4) {
                    sprites[0].setAnimation((byte) 4);
                } else {
                    // Called twice, so the back-off per frame is twice the step of a forward walk
                    // in case 1.
                    shiftScroll(sprites, opponentSprites, -fighter.getDirection());
                    shiftScroll(sprites, opponentSprites, -fighter.getDirection());
                }
                if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                    fighter.action = 0;
                }
                break;
            case 3:
                if (sprites[0].getAnimation() != 13) {
                    sprites[0].setAnimation((byte) 13);
                }
                // Leaving the block needs all three of these: playerEffectActive false, playerSprites[1]
                // inactive and playerFighter.chainStep 0. playerFighter starts out null, so it must
                // be assigned before any fighter reaches action 3.
                if (!playerEffectActive) {
                    if (!playerSprites[1].visible) {
                        if (playerFighter.chainStep == 0) {
                            fighter.action = 0;
                        }
                    }
                }
                break;
            case 4:
                fallToGround(sprites, fighter);
                break;
            case 5:
                fallToGround(sprites, fighter);
                // jumpDrift is saved so case 7 keeps the same drift. It is applied twice here, so the
                // horizontal shift per frame is twice jumpDrift.
                fighter.jumpDrift = fighter.getDirection() << 1;
                shiftScroll(sprites, opponentSprites, fighter.jumpDrift);
                shiftScroll(sprites, opponentSprites, fighter.jumpDrift);
                break;
            case 6:
                fallToGround(sprites, fighter);
                fighter.jumpDrift = -fighter.getDirection() << 1;
                shiftScroll(sprites, opponentSprites, fighter.jumpDrift);
                shiftScroll(sprites, opponentSprites, fighter.jumpDrift);
                break;
            // Only Y on or above groundLevel - 60 is moved. A Y strictly between groundLevel - 60
            // and groundLevel matches no branch and stays where it is.
            case 7:
                if (sprites[0].getY() >= this.groundLevel) {
                    sprites[0].setY(this.groundLevel);
                } else {
                    if (sprites[0].getY() <= this.groundLevel - 60 - 15 - 5) {
                        // While falling, the fighter drifts by jumpDrift on each step. jumpDrift is
                        // cleared on the last step, so a later fall does not inherit it.
                        shiftScroll(sprites, opponentSprites, fighter.jumpDrift);
                        sprites[0].move(0, 5);
                    } else {
                        if (sprites[0].getY() <= this.groundLevel - 60 - 15) {
                            if (sprites[0].getAnimation() != 2) {
                                sprites[0].setAnimation((byte) 2);
                            }
                            shiftScroll(sprites, opponentSprites, fighter.jumpDrift);
                            sprites[0].move(0, 15);
                        } else {
                            if (sprites[0].getY() <= this.groundLevel - 60) {
                                shiftScroll(sprites, opponentSprites, fighter.jumpDrift);
                                fighter.jumpDrift = 0;
                                sprites[0].move(0, 60);
                                fighter.action = 26;
                            }
                        }
                    }
                }
                break;
            case 8:
                if (sprites[0].getAnimation() != 15) {
                    sprites[0].setAnimation((byte) 15);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 7;
                    }
                }
                break;
            case 9:
                if (sprites[0].getAnimation() != 22) {
                    sprites[0].setAnimation((byte) 22);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 7;
                    }
                    // A combo marker: enemyMove and lastScrollX are written only on the first frame
                    // of step 2, so lastScrollX keeps the scrollX of that frame.
                    if (sprites[0].getBoxCount() == 2) {
                        if (enemyMove != 3) {
                            lastScrollX = scrollX;
                            enemyMove = 3;
                        }
                    }
                }
                break;
            case 10:
                if (sprites[0].getAnimation() != 3) {
                    sprites[0].setAnimation((byte) 3);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 7;
                    }
                    if (sprites[0].getBoxCount() == 2) {
                        if (enemyMove != 4) {
                            lastScrollX = scrollX;
                            enemyMove = 4;
                        }
                    }
                }
                break;
            case 11:
                if (sprites[0].getAnimation() != 14) {
                    sprites[0].setAnimation((byte) 14);
                    // chainStep is set only on the frame the animation starts. It is cleared on a
                    // miss, on a blocked hit and when the attacker is sent back to 0.
                    fighter.chainStep = 1;
                } else {
                    // This check runs on every frame for which getBoxCount() returns 2, so each such
                    // frame can deal damage again.
                    if (sprites[0].getBoxCount() == 2) {
                        // Box 1 of the attacker (the strike) is tested against box 0 of the
                        // defender (the body).
                        if (overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                            // The outcome depends on what the defender is doing. Action 2 is turned
                            // into block 3, action 3 stays blocking, the listed grounded and
                            // attacking actions get hit reaction 22, the actions in 4 to 10 and 28
                            // are launched into 23, and the hover actions 33 to 38 only take
                            // damage.
                            switch (opponent.action) {
                                case 2:
                                    // When keyState equals 262144, a blocked hit does not end the
                                    // attacker's chain.
                                    if (keyState != 262144) {
                                        fighter.setAction(0);
                                        fighter.chainStep = 0;
                                    }
                                    opponent.setAction(3);
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 3:
                                    if (keyState != 262144) {
                                        fighter.setAction(0);
                                        fighter.chainStep = 0;
                                    }
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 0:
                                case 16:
                                case 17:
                                case 18:
                                case 30:
                                case 13:
                                case 1:
                                case 11:
                                case 12:
                                case 14:
                                case 22:
                                    opponent.setAction(22);
                                    opponent.takeDamage(1);
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28:
                                    // A launched defender drifts during 23 by enemyDrift, not by
                                    // this value. The attacker's chain ends here.
                                    playerDrift = 4 * fighter.getDirection();
                                    opponent.setAction(23);
                                    opponent.takeDamage(1);
                                    fighter.setAction(0);
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 34:
                                case 33:
                                case 35:
                                case 38:
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    opponent.takeDamage(1);
                                    enemyEffectActive = true;
                                    break;
                            }
                        } else {
                            fighter.action = 0;
                            fighter.chainStep = 0;
                        }
                    }
                    // Chain order on the last frame: 11 goes to 12, 12 goes to 13, and 13 goes
                    // back to 0.
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.setAction(12);
                    }
                }
                break;
            case 12:
                if (sprites[0].getAnimation() != 24) {
                    sprites[0].setAnimation((byte) 24);
                    fighter.chainStep = 1;
                } else {
                    if (sprites[0].getBoxCount() == 2) {
                        if (overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                            switch (opponent.action) {
                                case 2:
                                    if (keyState != 262144) {
                                        fighter.setAction(0);
                                        fighter.chainStep = 0;
                                    }
                                    opponent.setAction(3);
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 3:
                                    if (keyState != 262144) {
                                        fighter.setAction(0);
                                        fighter.chainStep = 0;
                                    }
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 0:
                                case 16:
                                case 17:
                                case 18:
                                case 30:
                                case 13:
                                case 1:
                                case 11:
                                case 12:
                                case 14:
                                case 22:
                                    opponent.setAction(22);
                                    opponent.takeDamage(1);
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28:
                                    playerDrift = 4 * fighter.getDirection();
                                    opponent.setAction(23);
                                    opponent.takeDamage(1);
                                    fighter.setAction(0);
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 34:
                                case 33:
                                case 35:
                                case 38:
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    opponent.takeDamage(1);
                                    enemyEffectActive = true;
                                    break;
                            }
                        } else {
                            fighter.action = 0;
                            fighter.chainStep = 0;
                        }
                    }
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.setAction(13);
                    }
                }
                break;
            case 13:
                if (sprites[0].getAnimation() != 25) {
                    sprites[0].setAnimation((byte) 25);
                    fighter.chainStep = 1;
                } else {
                    if (sprites[0].getBoxCount() == 2) {
                        if (overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                            switch (opponent.action) {
                                case 2:
                                    if (keyState != 262144) {
                                        fighter.setAction(0);
                                        fighter.chainStep = 0;
                                    }
                                    opponent.setAction(3);
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 3:
                                    if (keyState != 262144) {
                                        fighter.setAction(0);
                                        fighter.chainStep = 0;
                                    }
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 0:
                                case 16:
                                case 17:
                                case 18:
                                case 30:
                                case 13:
                                case 1:
                                case 11:
                                case 12:
                                case 14:
                                case 22:
                                    opponent.setAction(22);
                                    opponent.takeDamage(1);
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28:
                                    playerDrift = 4 * fighter.getDirection();
                                    opponent.setAction(23);
                                    opponent.takeDamage(1);
                                    fighter.setAction(0);
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 34:
                                case 33:
                                case 35:
                                case 38:
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    opponent.takeDamage(1);
                                    enemyEffectActive = true;
                                    break;
                            }
                        } else {
                            fighter.action = 0;
                            fighter.chainStep = 0;
                        }
                    }
                    // The second strike window of case 13. Here a block does not stop the
                    // attacker, grounded targets of any listed action are launched, and hovering
                    // targets take 10 damage instead of 1.
                    if (sprites[0].getBoxCount() == 3) {
                        if (overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                            switch (opponent.action) {
                                case 2:
                                    opponent.setAction(3);
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 3:
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    break;
                                case 0:
                                case 16:
                                case 17:
                                case 18:
                                case 30:
                                case 13:
                                case 1:
                                case 11:
                                case 12:
                                case 14:
                                case 22:
                                    fighter.chainStep = 0;
                                    playerDrift = 4 * fighter.getDirection();
                                    // The action is assigned directly here, not through setAction as
                                    // in the step-2 window.
                                    opponent.action = 23;
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    opponent.takeDamage(1);
                                    enemyEffectActive = true;
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28:
                                    fighter.chainStep = 0;
                                    playerDrift = 4 * fighter.getDirection();
                                    opponent.action = 23;
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    opponent.takeDamage(1);
                                    enemyEffectActive = true;
                                    break;
                                case 34:
                                case 33:
                                case 35:
                                case 38:
                                    placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                                    enemyEffectActive = true;
                                    opponent.takeDamage(10);
                                    break;
                            }
                        }
                    }
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                }
                break;
            case 14:
                if (sprites[0].getAnimation() != 20) {
                    // The move starts only if hud.useRightGas() returns true. Otherwise the
                    // fighter drops back to 0 without animating.
                    if (hud.useRightGas()) {
                        sprites[0].setAnimation((byte) 20);
                        flashCount = 6;
                        lastScrollX = scrollX;
                    } else {
                        fighter.action = 0;
                    }
                } else {
                    // Lunge frames 4 to 7 move 30 per frame, with the sign taken from facingLeft
                    // rather than from getDirection(). The hit test starts only once getBoxCount()
                    // exceeds 1.
                    if (sprites[0].getFrame() >= 4 && sprites[0].getFrame() < 8) {
                        if (sprites[0].getBoxCount() > 1) {
                            if (overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                                switch (opponent.action) {
                                    case 2:
                                        // A blocked lunge skips ahead to frame 6, cutting the
                                        // remaining lunge frames short.
                                        if (sprites[0].getFrame() < 6) {
                                            sprites[0].setFrame((byte) 6);
                                        }
                                        opponent.setAction(3);
                                        break;
                                    case 3:
                                        if (sprites[0].getFrame() < 6) {
                                            sprites[0].setFrame((byte) 6);
                                        }
                                        break;
                                    case 0:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 30:
                                    case 13:
                                    case 1:
                                    case 11:
                                    case 12:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 28:
                                        // A connecting lunge chains straight into follow-up 15.
                                        fighter.action = 15;
                                        placeEnemyEffect(opponentSprites[0], opponent.facingLeft);
                                        opponent.takeDamage(1);
                                        enemyEffectActive = true;
                                        break;
                                    // Both fighters are launched into 23. enemyDrift is one field
                                    // set from the opponent's direction, and both launches drift
                                    // by it.
                                    case 14:
                                        enemyDrift = 4 * opponent.getDirection();
                                        playerDrift = 4 * fighter.getDirection();
                                        opponent.setAction(23);
                                        fighter.setAction(23);
                                        break;
                                    case 33:
                                    case 34:
                                    case 35:
                                    case 38:
                                        // Against a hovering target, playerEffectActive is set. That keeps any
                                        // fighter in block action 3 from returning to 0 (see case
                                        // 3).
                                        placePlayerEffect(sprites[0], opponent.facingLeft);
                                        opponent.takeDamage(1);
                                        playerEffectActive = true;
                                        break;
                                }
                            } else {
                                if (fighter.facingLeft) {
                                    shiftScroll(sprites, opponentSprites, -30);
                                } else {
                                    shiftScroll(sprites, opponentSprites, 30);
                                }
                            }
                        } else {
                            if (fighter.facingLeft) {
                                shiftScroll(sprites, opponentSprites, -30);
                            } else {
                                shiftScroll(sprites, opponentSprites, 30);
                            }
                        }
                    } else if (sprites[0].getFrame() >= 8) {
                        if (sprites[0].getFrame() < sprites[0].getFrameCount() - 1) {
                            if (fighter.facingLeft) {
                                shiftScroll(sprites, opponentSprites, 4);
                            } else {
                                shiftScroll(sprites, opponentSprites, -4);
                            }
                        }
                    }
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                }
                break;
            case 15:
                if (sprites[0].getAnimation() != 21) {
                    sprites[0].setAnimation((byte) 21);
                    flashCount = 3;
                } else {
                    if (sprites[0].getBoxCount() == 2) {
                        if (overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                            placeEnemyEffect(opponentSprites[0], fighter.facingLeft);
                            opponent.takeDamage(1);
                            enemyEffectActive = true;
                            opponent.action = 22;
                        } else {
                            fighter.setAction(0);
                        }
                    }
                    // The second hit of the follow-up does 10 damage and launches the opponent.
                    if (sprites[0].getBoxCount() == 3) {
                        if (overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                            placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                            opponent.takeDamage(10);
                            enemyEffectActive = true;
                            playerDrift = 4 * fighter.getDirection();
                            opponent.action = 23;
                            fighter.chainStep = 0;
                        }
                    }
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                        fighter.chainStep = 0;
                    }
                }
                break;
            case 16:
                if (sprites[0].getAnimation() != 6) {
                    sprites[0].setAnimation((byte) 6);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                    if (sprites[0].getBoxCount() == 2) {
                        if (enemyMove != 1) {
                            lastScrollX = scrollX;
                            enemyMove = 1;
                        }
                    }
                }
                break;
            case 17:
                if (sprites[0].getAnimation() != 6) {
                    sprites[0].setAnimation((byte) 6);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                    if (sprites[0].getBoxCount() == 2) {
                        if (enemyMove != 2) {
                            lastScrollX = scrollX;
                            enemyMove = 2;
                        }
                    }
                }
                break;
            case 18:
                if (sprites[0].getAnimation() != 6) {
                    sprites[0].setAnimation((byte) 6);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                    if (sprites[0].getBoxCount() == 2) {
                        if (enemyMove != 5) {
                            enemyMove = 5;
                            lastScrollX = scrollX;
                        }
                    }
                }
                break;
            case 19:
                if (sprites[0].getAnimation() != 7) {
                    if (hud.useRightGas()) {
                        sprites[0].setAnimation((byte) 7);
                        flashCount = 6;
                        lastScrollX = scrollX;
                    } else {
                        fighter.action = 0;
                    }
                } else {
                    // The finisher's marker is set on the last frame rather than at step 2,
                    // together with a fresh flash and lastScrollX.
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        enemyMove = 9;
                        flashCount = 6;
                        lastScrollX = scrollX;
                        fighter.action = 0;
                    }
                }
                break;
            case 20:
                if (sprites[0].getAnimation() != 0) {
                    sprites[0].setAnimation((byte) 0);
                }
                // Dashes 4 times the direction per frame. An exact ground height ends in 0, any
                // other height ends in the fall case 7.
                shiftScroll(sprites, opponentSprites, fighter.getDirection() << 2);
                if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                    if (sprites[0].getY() == this.groundLevel) {
                        fighter.action = 0;
                    } else {
                        fighter.action = 7;
                    }
                }
                break;
            case 21:
                if (sprites[0].getAnimation() != 1) {
                    sprites[0].setAnimation((byte) 1);
                }
                // Backs off 4 per frame until the bodies touch, then turns into the forward dash
                // 20.
                if (overlaps(opponentSprites[0], 0, sprites[0], 0)) {
                    fighter.setAction(20);
                } else {
                    shiftScroll(sprites, opponentSprites, -fighter.getDirection() << 2);
                }
                if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                    if (sprites[0].getY() < this.groundLevel) {
                        fighter.action = 7;
                    } else {
                        fighter.action = 0;
                    }
                }
                break;
            case 22:
                if (sprites[0].getAnimation() != 8) {
                    sprites[0].setAnimation((byte) 8);
                }
                if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                    // Only health strictly below 0 goes to 25. Health of exactly 0 returns to
                    // idle.
                    if (fighter.getHealth() < 0) {
                        fighter.setAction(25);
                    } else {
                        fighter.action = 0;
                    }
                }
                break;
            case 23:
                // Knock-up climb over three frames: up 60, then 15, then 5, reaching groundLevel -
                // 80. On the next frame Y is above groundLevel - 75, so this case hands over to 27
                // for the apex. Cases 7, 25 and 29 come down through the same heights in reverse
                // (5, 15, 60), so these offsets have to stay matched with theirs.
                if (sprites[0].getY() >= this.groundLevel) {
                    if (sprites[0].getAnimation() != 10) {
                        sprites[0].setAnimation((byte) 10);
                    }
                    sprites[0].move(0, -60);
                    shiftScroll(sprites, opponentSprites, enemyDrift);
                } else {
                    if (sprites[0].getY() >= this.groundLevel - 60) {
                        sprites[0].move(0, -15);
                        shiftScroll(sprites, opponentSprites, enemyDrift);
                    } else {
                        if (sprites[0].getY() >= this.groundLevel - 60 - 15) {
                            sprites[0].move(0, -5);
                            if (overlaps(opponentSprites[0], 0, sprites[0], 0)) {
                                fighter.setAction(25);
                            } else {
                                shiftScroll(sprites, opponentSprites, enemyDrift);
                            }
                        } else {
                            fighter.action = 27;
                        }
                    }
                }
                break;
            case 24:
                if (sprites[0].getAnimation() != 16) {
                    sprites[0].setAnimation((byte) 16);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                }
                // Pushes overlapping bodies apart until their centres are half of both widths
                // apart. For example, with widths 40 and 30 and compareByX of -20, the shift is
                // -20 - 15 + 20 = -15. Which fighter moves depends on the limit checks, and if
                // neither check holds, nothing moves this frame.
                if (overlaps(sprites[0], 0, opponentSprites[0], 0)) {
                    if (compareByX(sprites, opponentSprites) < 0) {
                        if (isBeyondLeftLimit(sprites[0])) {
                            shiftScroll(sprites, opponentSprites, -sprites[0].getBoxWidth(0) / 2 - opponentSprites[0].getBoxWidth(0) / 2 - compareByX(sprites, opponentSprites));
                        } else if (isBeyondRightLimit(opponentSprites[0])) {
                            pushFightersSimple(opponentSprites, sprites, -(-sprites[0].getBoxWidth(0) / 2 - opponentSprites[0].getBoxWidth(0) / 2 - compareByX(sprites, opponentSprites)));
                        }
                    } else {
                        if (isBeyondRightLimit(sprites[0])) {
                            shiftScroll(sprites, opponentSprites, sprites[0].getBoxWidth(0) / 2 + opponentSprites[0].getBoxWidth(0) / 2 - compareByX(sprites, opponentSprites));
                        } else if (isBeyondLeftLimit(opponentSprites[0])) {
                            pushFightersSimple(opponentSprites, sprites, -(sprites[0].getBoxWidth(0) / 2 + opponentSprites[0].getBoxWidth(0) / 2 - compareByX(sprites, opponentSprites)));
                        }
                    }
                }
                break;
            case 25:
                if (sprites[0].getY() >= this.groundLevel) {
                    sprites[0].setY(groundLevel);
                    if (sprites[0].getAnimation() != 9) {
                        sprites[0].setAnimation((byte) 9);
                    } else {
                        if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                            // enemyDrift is cleared before getting up, so later drift from 7 or 25
                            // starts from 0.
                            enemyDrift = 0;
                            fighter.action = 24;
                        }
                    }
                } else {
                    if (sprites[0].getY() <= this.groundLevel - 60 - 15 - 5) {
                        // Touching the opponent while coming down reverses the drift, so the
                        // fighter bounces away instead of passing through.
                        if (overlaps(opponentSprites[0], 0, sprites[0], 0)) {
                            enemyDrift = -enemyDrift;
                        } else {
                            shiftScroll(sprites, opponentSprites, enemyDrift);
                        }
                        sprites[0].move(0, 5);
                    } else {
                        if (sprites[0].getY() <= this.groundLevel - 60 - 15) {
                            if (sprites[0].getAnimation() != 12) {
                                sprites[0].setAnimation((byte) 12);
                            }
                            if (overlaps(opponentSprites[0], 0, sprites[0], 0)) {
                                enemyDrift = -enemyDrift;
                            } else {
                                shiftScroll(sprites, opponentSprites, enemyDrift);
                            }
                            sprites[0].move(0, 15);
                        } else {
                            // The last 60-pixel step does not test for contact, unlike the two
                            // above it.
                            if (sprites[0].getY() <= this.groundLevel - 60) {
                                shiftScroll(sprites, opponentSprites, enemyDrift);
                                fighter.jumpDrift = 0;
                                sprites[0].move(0, 60);
                            }
                        }
                    }
                }
                break;
            case 26:
                if (sprites[0].getAnimation() != 17) {
                    sprites[0].setAnimation((byte) 17);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                }
                // Same separation as case 24, with the same example numbers.
                if (overlaps(sprites[0], 0, opponentSprites[0], 0)) {
                    if (compareByX(sprites, opponentSprites) < 0) {
                        if (isBeyondLeftLimit(sprites[0])) {
                            shiftScroll(sprites, opponentSprites, -sprites[0].getBoxWidth(0) / 2 - opponentSprites[0].getBoxWidth(0) / 2 - compareByX(sprites, opponentSprites));
                        } else if (isBeyondRightLimit(opponentSprites[0])) {
                            pushFightersSimple(opponentSprites, sprites, -(-sprites[0].getBoxWidth(0) / 2 - opponentSprites[0].getBoxWidth(0) / 2 - compareByX(sprites, opponentSprites)));
                        }
                    } else {
                        if (isBeyondRightLimit(sprites[0])) {
                            shiftScroll(sprites, opponentSprites, sprites[0].getBoxWidth(0) / 2 + opponentSprites[0].getBoxWidth(0) / 2 - compareByX(sprites, opponentSprites));
                        } else if (isBeyondLeftLimit(opponentSprites[0])) {
                            pushFightersSimple(opponentSprites, sprites, -(sprites[0].getBoxWidth(0) / 2 + opponentSprites[0].getBoxWidth(0) / 2 - compareByX(sprites, opponentSprites)));
                        }
                    }
                }
                break;
            case 27:
                if (sprites[0].getAnimation() != 11) {
                    sprites[0].setAnimation((byte) 11);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 25;
                        // One last drift step is applied as the apex animation ends and the fall
                        // begins.
                        shiftScroll(sprites, opponentSprites, enemyDrift);
                    }
                }
                break;
            case 28:
                if (sprites[0].getAnimation() != 18) {
                    sprites[0].setAnimation((byte) 18);
                }
                if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                    fighter.action = 7;
                }
                break;
            case 29:
                if (sprites[0].getY() >= this.groundLevel) {
                    sprites[0].setY(this.groundLevel);
                    if (sprites[0].getAnimation() != 9) {
                        sprites[0].setAnimation((byte) 9);
                    } else {
                        if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                            fighter.action = 24;
                        }
                    }
                } else {
                    if (sprites[0].getY() <= this.groundLevel - 60 - 15 - 5) {
                        if (overlaps(opponentSprites[0], 0, sprites[0], 0)) {
                            enemyDrift = -enemyDrift;
                        } else {
                            shiftScroll(sprites, opponentSprites, enemyDrift);
                        }
                        sprites[0].move(0, 5);
                    } else {
                        if (sprites[0].getY() <= this.groundLevel - 60 - 15) {
                            if (sprites[0].getAnimation() != 12) {
                                sprites[0].setAnimation((byte) 12);
                            }
                            if (overlaps(opponentSprites[0], 0, sprites[0], 0)) {
                                // Contact restarts this case through setAction instead of reversing
                                // enemyDrift as case 25 does. Landing here also leaves enemyDrift
                                // unchanged.
                                fighter.setAction(29);
                            } else {
                                shiftScroll(sprites, opponentSprites, enemyDrift);
                            }
                            sprites[0].move(0, 15);
                        } else {
                            if (sprites[0].getY() <= this.groundLevel - 60) {
                                if (overlaps(opponentSprites[0], 0, sprites[0], 0)) {
                                    fighter.setAction(29);
                                } else {
                                    shiftScroll(sprites, opponentSprites, enemyDrift);
                                }
                                fighter.jumpDrift = 0;
                                sprites[0].move(0, 60);
                            }
                        }
                    }
                }
                break;
            case 30:
                if (sprites[0].getAnimation() != 19) {
                    sprites[0].setAnimation((byte) 19);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }

                }
                break;
            case 31:
                if (sprites[0].getY() == this.groundLevel - 60 - 15 - 5 - 15) {
                    if (sprites[0].getAnimation() != 5) {
                        sprites[0].setAnimation((byte) 5);
                    }
                    if (sprites[0].getX() >= playerSprites[0].getX()) {
                        fighter.facingLeft = true;
                    } else {
                        fighter.facingLeft = false;
                    }
                }
                // Hover rise: 10 per frame while below groundLevel - 80. From the ground, eight
                // steps reach groundLevel - 80. The next frame fails this test and snaps to
                // groundLevel - 95, which is the exact height that this case and case 33 compare
                // with ==.
                if (sprites[0].getY() > this.groundLevel - 60 - 15 - 5) {
                    sprites[0].move(0, -10);
                    if (sprites[0].getAnimation() != 18) {
                        sprites[0].setAnimation((byte) 18);
                    }
                } else if (sprites[0].getY() > this.groundLevel - 60 - 15 - 5 - 15) {
                    // The snap is what makes the == tests at groundLevel - 95 hold. Any other
                    // resting height sends case 33 straight back here.
                    sprites[0].setY(this.groundLevel - 60 - 15 - 5 - 15);
                    if (sprites[0].getAnimation() != 5) {
                        sprites[0].setAnimation((byte) 5);
                    }
                    // Hover is entered through setAction, after the height has been snapped.
                    fighter.setAction(33);
                }
                break;
            case 32:
                // Falls 10 per frame and is clamped on arrival. From groundLevel - 95, ten steps
                // give groundLevel + 5 for one frame, and the else branch then sets it back to
                // groundLevel before handing over to 25.
                if (sprites[0].getY() < this.groundLevel) {
                    sprites[0].move(0, 10);
                    if (sprites[0].getAnimation() != 12) {
                        sprites[0].setAnimation((byte) 12);
                    }
                } else {
                    sprites[0].setY(this.groundLevel);
                    // Landing from the hover fall uses the same get-up sequence as a knock-up (25,
                    // then 24).
                    fighter.setAction(25);
                }
                break;
            case 33:
                if (fighter.getHealth() > 0) {
                    // Hover holds only at exactly groundLevel - 95. Any other height climbs back
                    // through 31, and a fighter with no health left falls through 32.
                    if (sprites[0].getY() == this.groundLevel - 60 - 15 - 5 - 15) {
                        if (sprites[0].getAnimation() != 5) {
                            sprites[0].setAnimation((byte) 5);
                        }
                        if (sprites[0].getX() >= playerSprites[0].getX()) {
                            fighter.facingLeft = true;
                        } else {
                            fighter.facingLeft = false;
                        }
                    } else {
                        fighter.setAction(31);
                    }
                } else {
                    fighter.setAction(32);
                }
                break;
            case 34:
                if (sprites[0].getAnimation() != 0) {
                    sprites[0].setAnimation((byte) 0);
                } else {
                    // Hover drift: 34 moves -10 and 35 moves +10 per frame, with fixed signs.
                    // Touching the opponent swaps one for the other, and the last frame returns to
                    // hover 33.
                    if (overlaps(opponentSprites[0], 0, sprites[0], 0)) {
                        fighter.setAction(35);
                    } else {
                        if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                            fighter.setAction(33);
                        } else {
                            // The fighter only moves while not touching the opponent and before
                            // the last frame.
                            shiftScroll(sprites, opponentSprites, -10);
                        }
                    }
                }
                break;
            case 35:
                if (sprites[0].getAnimation() != 0) {
                    sprites[0].setAnimation((byte) 0);
                } else {
                    if (overlaps(opponentSprites[0], 0, sprites[0], 0)) {
                        fighter.setAction(34);
                    } else {
                        if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                            fighter.setAction(33);
                        } else {
                            shiftScroll(sprites, opponentSprites, 10);
                        }
                    }
                }
                break;
            case 36:
                if (sprites[0].getAnimation() != 6) {
                    sprites[0].setAnimation((byte) 6);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 0;
                    }
                    if (sprites[0].getBoxCount() == 2) {
                        if (enemyMove != 6) {
                            lastScrollX = scrollX;
                            enemyMove = 6;
                        }
                    }
                }
                break;
            case 37:
                if (sprites[0].getAnimation() != 3) {
                    sprites[0].setAnimation((byte) 3);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 7;
                    }
                    if (sprites[0].getBoxCount() == 2) {
                        if (enemyMove != 7) {
                            lastScrollX = scrollX;
                            enemyMove = 7;
                        }
                    }
                }
                break;
            case 38:
                if (sprites[0].getAnimation() != 6) {
                    // A new 38 starts only when enemyMove is 0. Otherwise the fighter returns to
                    // hover and the pick is lost.
                    if (this.enemyMove == 0) {
                        sprites[0].setAnimation((byte) 6);
                    } else {
                        fighter.setAction(33);
                    }
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.action = 33;
                    }
                    if (sprites[0].getBoxCount() == 2) {
                        if (enemyMove != 8) {
                            lastScrollX = scrollX;
                            enemyMove = 8;
                        }
                    }
                }
                break;
            case 39:
                if (sprites[0].getAnimation() != 23) {
                    sprites[0].setAnimation((byte) 23);
                } else {
                    if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                        fighter.setAction(0);
                    }
                }
                break;
        }

        // Stance follows facingLeft on every call, including for fighters with no health left. Stance
        // 2 is facingLeft and 0 is not.
        if (fighter.facingLeft) {
            if (sprites[0].getTransform() != 2) {
                sprites[0].setTransform((byte) 2);
            }
        } else {
            if (sprites[0].getTransform() != 0) {
                sprites[0].setTransform((byte) 0);
            }
        }
    }

    private void updateExitScreen() {
        // keyState is compared with ==, so a code only matches when it is the sole value held.
        if (keyState == 262144 || keyState == 2048) {
            midlet.quit();
        } else if (keyState == 4096) {
            state = 2;
        }
    }

    private void updateStageSelect() {
        if (keyState == 4096) {
            state = 2;
        }
    }

    private void loadStartMenuImages() {
        // Each image is loaded at most once, and repeated calls reuse it.
        if (pauseMenuBackImage == null) {
            pauseMenuBackImage = loadImage("/startMenuBack.png");
        }
        if (pauseMenuItemsImage == null) {
            pauseMenuItemsImage = loadImage("/startMenu.png");
        }
    }

    final public void paint(final Graphics g) {
        g.setFont(font);
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        switch (state) {
        // States 0 and 1 each advance one step per paint and draw only the white clear. State 1
        // collects garbage before entering state 2.
        case 0:
            stepCounter = 0;
            state = 1;
            return;
        case 1:
            // update() loads the menu images in state 1; a paint that comes first (the screen is
            // also painted when it is shown) waits for them.
            if (menuItemsImage == null || menuBackImage == null) {
                return;
            }
            stepCounter = 0;
            state = 2;
            System.gc();
            return;
        case 2:
            if (menuBackImage != null) {
                g.drawImage(menuBackImage, 0, 0, 0);
            }

            // Keeps menuIndex within 0..lastMenuIndex. A negative value jumps to the last frame,
            // and 9 wraps to 9 % 8 = 1. With lastMenuIndex at 7 this gives exactly the eight strip
            // frames.
            if (menuIndex < 0) {
                this.menuIndex = this.lastMenuIndex;
            } else {
                this.menuIndex %= this.lastMenuIndex + 1;
            }
            if (menuIndex < 0) {
                this.menuIndex = this.lastMenuIndex;
            } else {
                this.menuIndex %= this.lastMenuIndex + 1;
            }
            g.drawImage(menuBackImage, 0, 0, 0);

            g.drawImage(menuBarImage, width >> 1, (height >> 1) + 77,
                    Graphics.HCENTER | Graphics.TOP);
            // 动画
            g.setClip(69, (height >> 1) + 70, menuItemsImage.getWidth() + 4,
                    menuItemsImage.getHeight() / 8);
            // menuItemsImage is a vertical strip of eight equal frames. The clip is one frame tall,
            // and the image is shifted up by menuIndex frames. For example, a 160 px strip with
            // menuIndex 3 moves up 60 px and shows rows 60 to 79. Multiplying before dividing
            // keeps the rounding to a single step.
            g.drawImage(menuItemsImage, (width >> 1), (height >> 1) + 70
                    - menuItemsImage.getHeight() * menuIndex / 8,
                    Graphics.HCENTER | Graphics.TOP);
            g.setClip(0, 0, width, height);
            break;
        case 3:
            if (menuBackImage != null) {
                g.drawImage(menuBackImage, 0, 0, 0);
            }

            if (characterIndex < 0) {
                characterIndex = 1;
            } else {
                characterIndex %= 2;
            }
            if (portraitsImage != null) {
                // portraitsImage is drawn twice, each time clipped to half its width. The left half is
                // moved 20 px left and the right half 20 px right, which splits it into two
                // buttons with a 40 px gap between them.
                g
                        .setClip((width >> 1) - (portraitsImage.getWidth() >> 1)
                                - 20, (height >> 1)
                                - (portraitsImage.getHeight() >> 1), portraitsImage
                                .getWidth() >> 1, portraitsImage.getHeight());
                g.drawImage(portraitsImage, (width >> 1)
                        - (portraitsImage.getWidth() >> 1) - 20, (height >> 1)
                        - (portraitsImage.getHeight() >> 1), 0);
                g
                        .setClip((width >> 1) + 20, (height >> 1)
                                - (portraitsImage.getHeight() >> 1), portraitsImage
                                .getWidth() >> 1, portraitsImage.getHeight());
                g.drawImage(portraitsImage, (width >> 1)
                        - (portraitsImage.getWidth() >> 1) + 20, (height >> 1)
                        - (portraitsImage.getHeight() >> 1), 0);
            }

            // The highlight reuses portraitsImage's clip and position so that it covers the chosen
            // half. This needs portraitsImage to be loaded.
            if (characterIndex == 0) {
                g
                        .setClip((width >> 1) - (portraitsImage.getWidth() >> 1)
                                - 20, (height >> 1)
                                - (portraitsImage.getHeight() >> 1), portraitsImage
                                .getWidth() >> 1, portraitsImage.getHeight());
                g.drawImage(portraitHighlightImage, (width >> 1)
                        - (portraitsImage.getWidth() >> 1) - 20, (height >> 1)
                        - (portraitsImage.getHeight() >> 1), 0);
            } else {
                g
                        .setClip((width >> 1) + 20, (height >> 1)
                                - (portraitsImage.getHeight() >> 1), portraitsImage
                                .getWidth() >> 1, portraitsImage.getHeight());
                g.drawImage(portraitHighlightImage, (width >> 1)
                        - (portraitsImage.getWidth() >> 1) + 20, (height >> 1)
                        - (portraitsImage.getHeight() >> 1), 0);
            }

            if (portraitHighlightImage != null) {
                g.drawImage(portraitHighlightImage, 5, 299 - portraitsImage.getHeight()
                        + stepCounter, 0);
            }
            g.setClip(0, 0, width, height);
            break;
        case 4:
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);

            g.setColor(0xffffff);
            g.drawRect(8, height / 2, width - 16, 10);
            g.setColor(0xff00);
            // Integer division happens before the multiply. At width 240 each step is 220 / 40 = 5
            // px, so stepCounter 0 fills 10 px and stepCounter 38 fills 200 px.
            g.fillRect(11, height / 2 + 2, (width - 20) / 40
                    * (stepCounter + 2), 7);

            overlaySprite.draw(g);
            break;
        case 5:
        case 6:
        case 15:
        case 16:
            drawGameScene(g);
            break;
        case 7:
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
            g.setClip(0, 0, width, height);
            g.setColor(0xffffff);
            BaseCanvas2.drawWrappedText(g,
                    "超萌美少女格斗 \n开发商： \n示例工作室 \n客服电话：\n000-00000000 \n公司邮箱： \nsupport@mail.example \n",
                    width - 10, 5, 5, 20);
            g.drawString("返回", width - g.getFont().stringWidth("返回") - 2,
                    height - g.getFont().getHeight() - 2, Graphics.TOP | Graphics.LEFT);
            break;
        case 8:
            drawHelpScreen(g);
            break;
        case 10:
            g.setColor(0);
            g.drawString("退出", 5, 5, Graphics.TOP | Graphics.LEFT);
            break;
        case 11:
            g.setColor(0);
            g.drawString("选关", 5, 5, Graphics.TOP | Graphics.LEFT);
            break;
        case 20:
            drawGameScene(g);
            g.setColor(0x000000);
            g.fillRect(0, height / 5, width, height * 3 / 5);
            g.setColor(0xffffff);
            // Moving back two glyph widths centres the four-character title. The hint below moves
            // back three widths, which centres six characters.
            g.drawString("游戏暂停", (width >> 1) - (font.charWidth('游') << 1),
                    (height >> 1) - font.getHeight() - 5, Graphics.TOP
                            | Graphics.LEFT);
            g.drawString("按右软键返回", (width >> 1) - font.charWidth('游') * 3,
                    (height >> 1) + 5, Graphics.TOP | Graphics.LEFT);
            break;
        case 18:
            break;
        case 12:
            drawGameScene(g);
            if (pauseMenuIndex < 0) {
                pauseMenuIndex = 2;
            } else {
                pauseMenuIndex %= 3;
            }
            g.setClip(0, 0, width, height);
            if (pauseMenuBackImage != null) {
                g.drawImage(pauseMenuBackImage, (width >> 1) - (pauseMenuBackImage.getWidth()>>1),
                        (height >> 1) - (pauseMenuBackImage.getHeight()>>1), 0);
            }
            if (pauseMenuItemsImage != null) {
                // pauseMenuItemsImage holds three stacked rows, and pauseMenuIndex picks one of them. The rows
                // start (h/3 + 1) px apart. At height 90, row 2 starts 62 px down and is 28 px
                // tall. The position is taken from pauseMenuBackImage, so pauseMenuBackImage must be loaded whenever
                // pauseMenuItemsImage is.
                g.setClip((width >> 1) - (pauseMenuBackImage.getWidth()>>1),
                        (height >> 1) - (pauseMenuBackImage.getHeight()>>1)
                                 + (pauseMenuItemsImage.getHeight()/3+1) * pauseMenuIndex,
                        pauseMenuItemsImage.getWidth(), pauseMenuItemsImage.getHeight()
                                / 3 - pauseMenuIndex);
                g.drawImage(pauseMenuItemsImage, (width >> 1) - (pauseMenuBackImage.getWidth()>>1),
                        (height >> 1) - (pauseMenuBackImage.getHeight()>>1),
                        0);
            }
            break;
        case 14:
            if (background != null) {
                g.drawImage(background, 0, 0, 0);
            }
            // Resets the counters and collects garbage, then hands over to state 2 on the next
            // paint.
            stepCounter = 0;
            flashCount = 0;
            System.gc();
            state = 2;
            break;
        case 17:
            if (background != null) {
                g.drawImage(background, 0, 0, 0);
            }
            if (g.getColor() != 0) {
                g.setColor(0);
            }
            g.fillRect(0, 0, width, height / 6);
            // The bottom bar starts at three quarters of the height and is allowed to run past the
            // edge. The ending text is placed inside it.
            g.fillRect(0, 3 * height / 4, width, height / 3);
            if (g.getColor() != 0xffffff) {
                g.setColor(0xffffff);
            }
            BaseCanvas2.drawWrappedText(g, endingMessages[0], width - 40, 20, 3
                    * height / 4 + 5, 25);
            break;
        case 22:
            g.setColor(0x0);
            g.fillRect(0, 0, width, height);
            g.setColor(0xffffff);
            g.drawString("游戏暂停", width/2 , height/2 - 10, Graphics.HCENTER | Graphics.TOP);
            g.drawString("按任意键恢复", width/2 , height/2 + 10, Graphics.HCENTER | Graphics.TOP);
            break;
        case 19:
            g.setColor(0x0);
            g.fillRect(0, 0, width, height);
            g.setColor(0xffffff);
            g.drawRect(1, 1, width-3, height-3);

            // 选项
            g.setColor(0xFF0000);
            g.drawString("是",10, height-20, Graphics.TOP | Graphics.LEFT);
            g.drawString("否",width-10 - font.charWidth('是'), height-20, Graphics.TOP | Graphics.LEFT);

            // 文字标题
            g.setColor(0xFF);
            g.drawString("是否开启音乐",width/2 - 3* font.charWidth('是'), height/2, Graphics.TOP | Graphics.LEFT);
            break;
        case 21:
            drawHelpScreen(g);
            break;
        case 23:
            g.setColor(0);
            g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            g.setColor(0xffffff);
            g.setFont(ScreenConfig.font);
            g.drawString("你确定返回主菜单", ScreenConfig.screenWidth >> 1,
                    (ScreenConfig.screenHeight >> 1) - ScreenConfig.fontHeight,
                    Graphics.HCENTER | Graphics.TOP);
            g.drawString("确定", 0, ScreenConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("返回", ScreenConfig.screenWidth, ScreenConfig.screenHeight,
                    Graphics.BOTTOM | Graphics.RIGHT);
            break;
        }
    }

    private void drawGameScene(final Graphics g) {
        // 背景
        if (background != null) {
            g.drawImage(background, scrollX - 20, 0, 0);
        }
        // 动画效果
        if (flashCount > 0) {
            // The count mod 3 cycles black, white and red fills, one per frame. Starting from 6,
            // the order is black, white, red, black, white, red.
            if (flashCount % 3 == 0) {
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                --flashCount;
            } else if (flashCount % 3 == 2) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, width, height);
                --flashCount;
            } else if (flashCount % 3 == 1) {
                g.setColor(0xff0000);
                g.fillRect(0, 0, width, height);
                --flashCount;
            }
            // This runs once the count has dropped to 1, one frame before the last flash.
            if (flashCount == 1) {
                System.gc();
            }
        }

        // Unlike enemySprites, playerSprites[0] and [1] are not null-checked, and neither is
        // playerFighter. They must be set before any game scene is painted.
        if (playerSprites[1].visible) {
            playerSprites[1].draw(g);
        }
        if (enemySprites[1] != null && enemySprites[1].visible) {
            enemySprites[1].draw(g);
        }

        // In this action the enemy's layer-0 sprite is painted first, so the player appears on top.
        // Otherwise the order is reversed.
        if (playerFighter.action == 15) {
            if (enemySprites[0] != null && enemySprites[0].visible) {
                // The ground marker depends on height above groundLevel. Within 60 px it uses
                // shadowNearImage, in the next 15 px shadowMidImage, and above that shadowFarImage. All
                // three are centred using shadowNearImage's size.
                if (enemySprites[0].getY() > groundLevel - 60) {
                    g.drawImage(shadowNearImage, enemySprites[0].getX()
                            - (shadowNearImage.getWidth() / 2), groundLevel
                            - (shadowNearImage.getHeight() / 2), 0);
                } else if (enemySprites[0].getY() > groundLevel - 60 - 15) {
                    g.drawImage(shadowMidImage, enemySprites[0].getX()
                            - (shadowNearImage.getWidth() / 2), groundLevel
                            - (shadowNearImage.getHeight() / 2), 0);
                } else {
                    g.drawImage(shadowFarImage, enemySprites[0].getX()
                            - (shadowNearImage.getWidth() / 2), groundLevel
                            - (shadowNearImage.getHeight() / 2), 0);

                }		

                enemySprites[0].draw(g);
            }
            if (playerSprites[0].visible) {
                if (playerSprites[0].getY() > groundLevel - 60) {
                    g.drawImage(shadowNearImage, playerSprites[0].getX()
                            - (shadowNearImage.getWidth() / 2), groundLevel
                            - (shadowNearImage.getHeight() / 2), 0);
                } else if (playerSprites[0].getY() > groundLevel - 60 - 15) {
                    g.drawImage(shadowMidImage, playerSprites[0].getX()
                            - (shadowNearImage.getWidth() / 2), groundLevel
                            - (shadowNearImage.getHeight() / 2), 0);
                } else {
                    g.drawImage(shadowFarImage, playerSprites[0].getX()
                            - (shadowNearImage.getWidth() / 2), groundLevel
                            - (shadowNearImage.getHeight() / 2), 0);

                }		
                playerSprites[0].draw(g);
            }
        } else {
            if (playerSprites[0].visible) {
                if (playerSprites[0].getY() > groundLevel - 60) {
                    g.drawImage(shadowNearImage, playerSprites[0].getX()
                            - (shadowNearImage.getWidth() / 2), groundLevel
                            - (shadowNearImage.getHeight() / 2), 0);
                } else if (playerSprites[0].getY() > groundLevel - 60 - 15) {
                    g.drawImage(shadowMidImage, playerSprites[0].getX()
                            - (shadowNearImage.getWidth() / 2), groundLevel
                            - (shadowNearImage.getHeight() / 2), 0);
                } else {
                    g.drawImage(shadowFarImage, playerSprites[0].getX()
                            - (shadowNearImage.getWidth() / 2), groundLevel
                            - (shadowNearImage.getHeight() / 2), 0);

                }		
                playerSprites[0].draw(g);
            }
            if (enemySprites[0] != null && enemySprites[0].visible) {
                if (enemySprites[0].getY() > groundLevel - 60) {
                    g.drawImage(shadowNearImage, enemySprites[0].getX()
                            - (shadowNearImage.getWidth() / 2), groundLevel
                            - (shadowNearImage.getHeight() / 2), 0);
                } else if (enemySprites[0].getY() > groundLevel - 60 - 15) {
                    g.drawImage(shadowMidImage, enemySprites[0].getX()
                            - (shadowNearImage.getWidth() / 2), groundLevel
                            - (shadowNearImage.getHeight() / 2), 0);
                } else {
                    g.drawImage(shadowFarImage, enemySprites[0].getX()
                            - (shadowNearImage.getWidth() / 2), groundLevel
                            - (shadowNearImage.getHeight() / 2), 0);

                }		
                enemySprites[0].draw(g);
            }
        }

        switch (mode) {
        case 0:
        case 3:
        case 5:
        case 7:
            if (playerSprites[2] != null && playerSprites[2].visible) {
                playerSprites[2].draw(g);
            }
            if (enemySprites[2] != null && enemySprites[2].visible) {
                enemySprites[2].draw(g);
            }
            break;
        default:
            // Outside modes 0, 3, 5 and 7, the layer-2 sprites are switched off. They stay off
            // after the mode changes back until something reactivates them.
            if (playerSprites[2] != null) {
                playerSprites[2].visible = false;
            }
            if (enemySprites[2] != null) {
                enemySprites[2].visible = false;
            }
        }
        switch (mode) {
        case 1:
            if (g.getColor() != 0xFFFFFF) {
                g.setColor(0xFFFFFF);
            }
            break;
        case 2:
            if (g.getColor() != 0xFFFFFF) {
                g.setColor(0xFFFFFF);
            }
            break;
        case 4:
            if (g.getColor() != 0xFFFFFF) {
                g.setColor(0xFFFFFF);
            }
            break;
        case 6:
            if (g.getColor() != 0xFFFFFF) {
                g.setColor(0xFFFFFF);
            }
            break;
        case 8:
            if (g.getColor() != 0xFFFFFF) {
                g.setColor(0xFFFFFF);
            }
            if (gameMode == 1) {
                g.setColor(0);
                g.fillRect(0, this.height/3, width, this.height/3);
                g.setColor(0xFFFFFF);

                // 显示结果
                g.drawString("按确定键继续", 20, this.height/2 - 10, Graphics.TOP | Graphics.LEFT);
                // stageProgress counts from zero, so 1 is added for display.
                g.drawString("击倒人数"+ (stageProgress+1), 20, this.height/2 + 10, Graphics.TOP | Graphics.LEFT);

            }
            break;
        case 9:
            g.setColor(0);
            g.fillRect(0, this.height/3, width, this.height/3);
            g.setColor(0xFFFFFF);
            g.drawString("按右软键返回主菜单", 20, this.height/2 - 10, Graphics.TOP | Graphics.LEFT);
            g.drawString("按确定重新开始",20, this.height/2 + 10, Graphics.TOP | Graphics.LEFT);
            break;
        case 10:
             if (g.getColor() != 0xFFFFFF) {
                g.setColor(0xFFFFFF);
            }
            break;
        case 11:
             if (g.getColor() != 0xFFFFFF) {
                g.setColor(0xFFFFFF);
            }
            break;
        }

        // The effect sprite and the HUD are painted last, so they sit above everything else.
        if (overlaySprite != null && overlaySprite.visible) {
            overlaySprite.draw(g);
        }
        if (hud != null) {
            hud.paint(g);
        }
    }

    /**
     * Clears the screen to black and draws helpText in white, scrolled up by helpScroll. The bottom
     * 20 pixels are clipped away so the text never overlaps the label drawn in the bottom-right
     * corner.
     */
    private void drawHelpScreen(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(0xffffff);
        graphics.setClip(0, 0, this.width, this.height - 20);
        BaseCanvas2.drawWrappedText(graphics, this.helpText, this.width - 10, 5, 5 - this.helpScroll, 20);
        graphics.setClip(0, 0, this.width, this.height);
        graphics.drawString("返回", this.width - graphics.getFont().stringWidth("返回") - 2, this.height - graphics.getFont().getHeight() - 2, 0);
    }

    /**
     * Returns null when the image cannot be read, so callers must handle null. The path is printed
     * with true or false either way.
     */
    private static Image loadImage(String path)
    {
        Image image = null;
        try
        {
            image = Image.createImage(path);
            System.out.println(path + " true");
        }
        catch (IOException e)
        {
            System.out.println(path + " false");
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Steps sprites[0] upward (negative y is up) in shrinking increments until it is more than 75
     * above groundLevel, then sets the fighter's action to 28. Example with groundLevel 280 and y 300:
     * 240, 225, 210, 205, 200, then action 28 on the next call.
     */
    private void fallToGround(AnimatedSprite[] sprites, RandomSpawner fighter)
    {
        if (sprites[0].getY() >= this.groundLevel)
        {
            // The animation is set only on the first step, so an animation that is already playing is not
            // restarted each tick.
            if (sprites[0].getAnimation() != 2)
                sprites[0].setAnimation((byte)2);
            sprites[0].move(0, -60);
        }
        else if (sprites[0].getY() >= this.groundLevel - 60)
        {
            sprites[0].move(0, -15);
        }
        else if (sprites[0].getY() >= this.groundLevel - 60 - 15)
        {
            sprites[0].move(0, -5);
        }
        else
        {
            fighter.action = 28;
        }
    }

    /**
     * True while x is strictly right of the left bound, meaning the sprite may still step left.
     */
    private boolean isBeyondLeftLimit(AnimatedSprite sprite)
    {
        if (sprite.getX() > this.width / 2 - this.contentWidth / 2)
            return true;
        return false;
    }

    /**
     * True while x is strictly left of the right bound, meaning the sprite may still step right.
     */
    private boolean isBeyondRightLimit(AnimatedSprite sprite)
    {
        if (sprite.getX() < this.width / 2 + this.contentWidth / 2)
            return true;
        return false;
    }

    /**
     * Moves sprites[0] by dx, or scrolls the scene when it is held at a bound. In mode 0 it moves
     * the sprite only: left down to the left bound, right up to the screen centre. In other modes an
     * overlapping, active opponent on the far side is pushed along only if it can still move that
     * way. Otherwise nothing moves.
     */
    private void pushFighters(AnimatedSprite[] sprites, AnimatedSprite[] others, int dx)
    {
        if (this.mode == 0)
        {
            if (dx < 0)
            {
                if (isBeyondLeftLimit(sprites[0]))
                    sprites[0].move(dx, 0);
            }
            else if ((dx > 0) && (sprites[0].getX() < this.width / 2))
            {
                sprites[0].move(dx, 0);
                return;
            }
        }
        else if (dx < 0)
        {
            if (sprites[0].getX() > this.width / 2 - this.contentWidth / 2)
            {
                if (!others[0].visible)
                {
                    sprites[0].move(dx, 0);
                    return;
                }
                if (!overlaps(sprites[0], 0, others[0], 0))
                {
                    sprites[0].move(dx, 0);
                    return;
                }
                if (sprites[0].getX() <= others[0].getX())
                {
                    sprites[0].move(dx, 0);
                    return;
                }
                if (isBeyondLeftLimit(others[0]))
                {
                    others[0].move(dx, 0);
                    sprites[0].move(dx, 0);
                }
            }
            else if (others[0].visible)
            {
                if (!overlaps(sprites[0], 0, others[0], 0))
                {
                    if ((others[0].getX() < this.width / 2 + this.contentWidth / 2) && (this.scrollX < -20))
                    {
                        // dx is negative, so scrollX rises. Scrolling stops once scrollX reaches -20. Example:
                        // -22 with dx -4 gives -18, and the next call leaves it there.
                        this.scrollX -= dx;
                        shiftScroll(others, sprites, -dx);
                    }
                }
                else if (sprites[0].getX() <= others[0].getX())
                {
                    if (this.scrollX < -20)
                    {
                        this.scrollX -= dx;
                        shiftScroll(others, sprites, -dx);
                    }
                }
                else if (this.scrollX < -20)
                    this.scrollX -= dx;
            }
            else if (this.scrollX < -20)
            {
                this.scrollX -= dx;
                shiftScroll(others, sprites, -dx);
            }
        }
        else if (dx > 0)
        {
            if (sprites[0].getX() < this.width / 2 + this.contentWidth / 2)
            {
                if (!others[0].visible)
                {
                    sprites[0].move(dx, 0);
                    return;
                }
                if (!overlaps(sprites[0], 0, others[0], 0))
                {
                    sprites[0].move(dx, 0);
                    return;
                }
                if (sprites[0].getX() > others[0].getX())
                {
                    sprites[0].move(dx, 0);
                    return;
                }
                if (isBeyondRightLimit(others[0]))
                {
                    others[0].move(dx, 0);
                    sprites[0].move(dx, 0);
                }
            }
            else if (others[0].visible)
            {
                if (!overlaps(sprites[0], 0, others[0], 0))
                {
                    if ((others[0].getX() > this.width / 2 - this.contentWidth / 2) && (this.scrollX > this.width - this.stageWidth))
                    {
                        // Right scrolling always uses a fixed step of 4 whatever dx is, and stops once scrollX
                        // is no longer above width - stageWidth.
                        this.scrollX -= 4;
                        shiftScroll(others, sprites, -4);
                    }
                }
                else if (sprites[0].getX() > others[0].getX())
                {
                    if (this.scrollX > this.width - this.stageWidth)
                    {
                        this.scrollX -= 4;
                        shiftScroll(others, sprites, -4);
                    }
                }
                else if (isBeyondRightLimit(others[0]))
                {
                    others[0].move(dx, 0);
                    sprites[0].move(dx, 0);
                }
            }
            else if (this.scrollX > this.width - this.stageWidth)
            {
                this.scrollX -= 4;
                shiftScroll(others, sprites, -4);
            }
        }
    }

    /**
     * Same movement rules as pushFighters, except the opponent is never pushed. The sprite either
     * moves alone, scrolls, or stays put.
     */
    private void pushFightersSimple(AnimatedSprite[] sprites, AnimatedSprite[] others, int dx)
    {
        if (this.mode == 0)
        {
            if (dx < 0)
            {
                if (sprites[0].getX() > this.width / 2 - this.contentWidth / 2)
                {
                    sprites[0].move(dx, 0);
                    return;
                }
            }
            else if ((dx > 0) && (sprites[0].getX() < this.width / 2))
            {
                sprites[0].move(dx, 0);
                return;
            }
        }
        else if (dx < 0)
        {
            if (sprites[0].getX() > this.width / 2 - this.contentWidth / 2)
            {
                if (!others[0].visible)
                {
                    sprites[0].move(dx, 0);
                    return;
                }
                if (!overlaps(sprites[0], 0, others[0], 0))
                {
                    sprites[0].move(dx, 0);
                    return;
                }
                if (sprites[0].getX() <= others[0].getX())
                {
                    sprites[0].move(dx, 0);
                    return;
                }
            }
            else if (others[0].visible)
            {
                if (!overlaps(sprites[0], 0, others[0], 0))
                {
                    if ((others[0].getX() < this.width / 2 + this.contentWidth / 2) && (this.scrollX < -20))
                    {
                        this.scrollX -= dx;
                        shiftScroll(others, sprites, -dx);
                    }
                }
                else if ((sprites[0].getX() <= others[0].getX()) && (this.scrollX < -20))
                {
                    this.scrollX -= dx;
                    shiftScroll(others, sprites, -dx);
                }
            }
            else if (this.scrollX < -20)
            {
                this.scrollX -= dx;
                shiftScroll(others, sprites, -dx);
            }
        }
        else if (dx > 0)
        {
            if (sprites[0].getX() < this.width / 2 + this.contentWidth / 2)
            {
                if (!others[0].visible)
                {
                    sprites[0].move(dx, 0);
                    return;
                }
                if (!overlaps(sprites[0], 0, others[0], 0))
                {
                    sprites[0].move(dx, 0);
                    return;
                }
                if (sprites[0].getX() > others[0].getX())
                {
                    sprites[0].move(dx, 0);
                    return;
                }
            }
            else if (others[0].visible)
            {
                if (!overlaps(sprites[0], 0, others[0], 0))
                {
                    if ((others[0].getX() > this.width / 2 - this.contentWidth / 2) && (this.scrollX > this.width - this.stageWidth))
                    {
                        this.scrollX -= 4;
                        shiftScroll(others, sprites, -4);
                    }
                }
                else if ((sprites[0].getX() > others[0].getX()) && (this.scrollX > this.width - this.stageWidth))
                {
                    this.scrollX -= 4;
                    shiftScroll(others, sprites, -4);
                }
            }
            else if (this.scrollX > this.width - this.stageWidth)
            {
                this.scrollX -= 4;
                shiftScroll(others, sprites, -4);
            }
        }
    }

    /**
     * Places the hit effect playerSprites[2] next to the given sprite, restarts its animation and sets
     * comboTimer to 10. lastScrollX records the scroll at the hit.
     */
    private void placePlayerEffect(AnimatedSprite sprite, boolean mirrored)
    {
        this.lastScrollX = this.scrollX;
        this.playerSprites[2].setAnimation((byte)0);
        this.comboTimer = 10;
        if (mirrored)
        {
            this.playerSprites[2].setTransform((byte)2);
            // Mirrored x reflects the box centre about the sprite x. Example: x 100, box x 110, width 20
            // gives 80. The unmirrored x below, for the same numbers, is the box centre, 120.
            this.playerSprites[2].setPosition(2 * sprite.getX() - sprite.getBoxX(0) - sprite.getBoxWidth(0) / 2, sprite.getBoxY(0) + sprite.getBoxHeight(0) / 2);
        }
        else
        {
            this.playerSprites[2].setTransform((byte)0);
            this.playerSprites[2].setPosition(sprite.getBoxX(0) + sprite.getBoxWidth(0) / 2, sprite.getBoxY(0) + sprite.getBoxHeight(0) / 2);
        }
    }

    /**
     * On the first call it only activates the effect. On later calls playerEffectActive is cleared once the last
     * frame is showing. The effect moves on every call either way.
     */
    private void updatePlayerEffect()
    {
        if (!this.playerSprites[2].visible)
            this.playerSprites[2].visible = true;
        else if (this.playerSprites[2].getFrame() == this.playerSprites[2].getFrameCount() - 1)
            this.playerEffectActive = false;
        this.playerSprites[2].move(takeScrollDelta(), 0);
    }

    /**
     * The first call spawns the projectile shooter[1] at the shooter's position, facing left when
     * the shooter faces left. Later calls test, in order, a projectile clash, the guard box 1 of an
     * action-30 target, then a body hit. More than one test can fire in the same tick, and the last
     * placePlayerEffect decides where the effect appears.
     */
    private void updateAttackHigh(AnimatedSprite[] shooter, RandomSpawner shooterInfo, AnimatedSprite[] target, RandomSpawner targetInfo)
    {
        if (!shooter[1].visible)
        {
            shooter[1].setPosition(shooter[0].getX(), shooter[0].getY());
            shooter[1].setAnimation((byte)0);
            shooter[1].visible = true;
            if (shooterInfo.facingLeft)
            {
                shooter[1].setTransform((byte)2);
                this.playerShotDx = -20;
            }
            else
            {
                shooter[1].setTransform((byte)0);
                this.playerShotDx = 20;
            }
        }
        else
        {
            if ((target[1].visible) && (overlaps(shooter[1], 0, target[1], 0)))
            {
                this.playerMove = 0;
                placePlayerEffect(shooter[1], shooterInfo.facingLeft);
                this.playerEffectActive = true;
            }
            if ((targetInfo.action == 30) && (target[0].getBoxCount() == 2) && (overlaps(shooter[1], 0, target[0], 1)))
            {
                this.playerMove = 0;
                placePlayerEffect(target[0], shooterInfo.facingLeft);
                this.playerEffectActive = true;
                this.lastScrollX = this.scrollX;
                this.enemyMove = 1;
            }
            if (overlaps(shooter[1], 0, target[0], 0))
            {
                // Targets at action 2 become 3. Action 3 stays at 3. Both take only 1 damage, where other
                // hit states take 10.
                switch (targetInfo.action)
                {
                case 0:
                case 1:
                    // On a successful roll the target gets an evasion action and takes no damage.
                    if (targetInfo.rollChance())
                    {
                        targetInfo.action = targetInfo.pickEvasion();
                        this.playerMove = 0;
                        placePlayerEffect(target[0], shooterInfo.facingLeft);
                        this.playerEffectActive = true;
                        break;
                    }
                    targetInfo.action = 22;
                    targetInfo.takeDamage(10);
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.playerEffectActive = true;
                    break;
                case 2:
                    targetInfo.action = 3;
                    this.playerMove = 0;
                    targetInfo.takeDamage(1);
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.playerEffectActive = true;
                    break;
                case 3:
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.lastScrollX = this.scrollX;
                    this.playerEffectActive = true;
                    targetInfo.takeDamage(1);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 20:
                case 21:
                case 28:
                case 37:
                    // On a successful roll the action changes and nothing else happens. The projectile is not
                    // consumed.
                    if (targetInfo.rollChance())
                    {
                        targetInfo.action = targetInfo.pickDash();
                        break;
                    }
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(10);
                    this.playerEffectActive = true;
                    // enemyDrift is twice the shooter's direction.
                    this.enemyDrift = (2 * shooterInfo.getDirection());
                    break;
                case 8:
                case 9:
                case 10:
                    targetInfo.action = 23;
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(10);
                    this.playerEffectActive = true;
                    this.enemyDrift = (2 * shooterInfo.getDirection());
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 16:
                case 17:
                case 18:
                case 36:
                    targetInfo.action = 22;
                    targetInfo.takeDamage(10);
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.playerEffectActive = true;
                    break;
                case 30:
                    targetInfo.action = 22;
                    targetInfo.takeDamage(10);
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.playerEffectActive = true;
                    break;
                case 33:
                case 34:
                case 35:
                case 38:
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.playerMove = 0;
                    targetInfo.takeDamage(10);
                    this.playerEffectActive = true;
                    break;
                default:
                    break;
                }

                // The projectile advances every tick, hit or not.
                shooter[1].move(takeScrollDelta() + this.playerShotDx, 0);
            }
            else
            {
                shooter[1].move(takeScrollDelta() + this.playerShotDx, 0);
            }
        }
        // Only the x range is checked, so leaving the screen clears playerMove but does not reset the
        // effect.
        if ((shooter[1].getX() > this.width) || (shooter[1].getX() < 0))
        {
            this.playerMove = 0;
            return;
        }
    }

    /**
     * Same flow as updateAttackHigh. The projectile moves 14 pixels up per tick and is slower
     * horizontally, and a hit on guard box 1 also counts for the states listed below.
     */
    private void updateAttackLow(AnimatedSprite[] shooter, RandomSpawner shooterInfo, AnimatedSprite[] target, RandomSpawner targetInfo)
    {
        if (!shooter[1].visible)
        {
            shooter[1].setPosition(shooter[0].getX(), shooter[0].getY());
            shooter[1].setAnimation((byte)1);
            shooter[1].visible = true;
            if (shooterInfo.facingLeft)
            {
                shooter[1].setTransform((byte)2);
                this.playerShotDx = -14;
            }
            else
            {
                shooter[1].setTransform((byte)0);
                this.playerShotDx = 14;
            }
        }
        else
        {
            if ((target[1].visible) && (overlaps(shooter[1], 0, target[1], 0)))
            {
                this.playerMove = 0;
                placePlayerEffect(shooter[1], shooterInfo.facingLeft);
                this.playerEffectActive = true;
            }
            if ((targetInfo.action == 30) && (target[0].getBoxCount() == 2) && (overlaps(shooter[1], 0, target[0], 1)))
            {
                this.playerMove = 0;
                placePlayerEffect(target[0], shooterInfo.facingLeft);
                this.playerEffectActive = true;
                this.lastScrollX = this.scrollX;
                this.enemyMove = 1;
            }
            if (overlaps(shooter[1], 0, target[0], 0))
            {
                switch (targetInfo.action)
                {
                case 0:
                case 1:
                    if (targetInfo.rollChance())
                    {
                        // pickEvasion is only compared here. The action that is actually assigned comes from a
                        // separate pickDash call.
                        if (targetInfo.pickEvasion() == 3)
                        {
                            targetInfo.action = 3;
                            this.playerMove = 0;
                            targetInfo.takeDamage(10);
                            placePlayerEffect(target[0], shooterInfo.facingLeft);
                            this.lastScrollX = this.scrollX;
                            this.playerEffectActive = true;
                            break;
                        }
                        targetInfo.action = targetInfo.pickDash();
                        break;
                    }
                    // without a roll, states 0 and 1 are handled like 11, 12, 13 and 16
                case 11:
                case 12:
                case 13:
                case 16:
                    if ((target[0].getBoxCount() == 2) && (overlaps(shooter[1], 0, target[0], 1)))
                    {
                        this.playerMove = 0;
                        placePlayerEffect(target[0], shooterInfo.facingLeft);
                        targetInfo.takeDamage(10);
                        this.playerEffectActive = true;
                        this.lastScrollX = this.scrollX;
                        this.enemyMove = 1;
                    }
                    else
                    {
                        targetInfo.action = 22;
                        targetInfo.takeDamage(10);
                        this.playerMove = 0;
                        placePlayerEffect(target[0], shooterInfo.facingLeft);
                        this.lastScrollX = this.scrollX;
                        this.playerEffectActive = true;
                    }
                    break;
                case 2:
                    targetInfo.action = 3;
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.lastScrollX = this.scrollX;
                    targetInfo.takeDamage(1);
                    this.playerEffectActive = true;
                    break;
                case 3:
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.lastScrollX = this.scrollX;
                    targetInfo.takeDamage(1);
                    this.playerEffectActive = true;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 28:
                case 37:
                    if (targetInfo.rollChance())
                    {
                        targetInfo.action = targetInfo.pickDash();
                        break;
                    }
                    targetInfo.action = 23;
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.lastScrollX = this.scrollX;
                    targetInfo.takeDamage(10);
                    this.playerEffectActive = true;
                    this.enemyDrift = (2 * shooterInfo.getDirection());
                    break;
                case 8:
                case 9:
                case 10:
                    targetInfo.action = 23;
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.lastScrollX = this.scrollX;
                    targetInfo.takeDamage(10);
                    this.playerEffectActive = true;
                    this.enemyDrift = (2 * shooterInfo.getDirection());
                    break;
                case 14:
                case 17:
                case 18:
                case 20:
                case 21:
                case 36:
                    targetInfo.action = 22;
                    targetInfo.takeDamage(10);
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.lastScrollX = this.scrollX;
                    this.playerEffectActive = true;
                    break;
                case 30:
                    // A two-box action-30 target is left to the guard check above, so only a one-box target
                    // is hit on the body here.
                    if (target[0].getBoxCount() == 1)
                    {
                        targetInfo.action = 22;
                        targetInfo.takeDamage(10);
                        this.playerMove = 0;
                        placePlayerEffect(target[0], shooterInfo.facingLeft);
                        this.playerEffectActive = true;
                    }
                    break;
                case 33:
                case 34:
                case 35:
                case 38:
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.lastScrollX = this.scrollX;
                    targetInfo.takeDamage(10);
                    this.playerMove = 0;
                    this.playerEffectActive = true;
                    break;
                default:
                    break;
                }

                shooter[1].move(takeScrollDelta() + this.playerShotDx, -14);
            }
            else
            {
                shooter[1].move(takeScrollDelta() + this.playerShotDx, -14);
            }
        }
        // Unlike the other attacks, leaving the area here also spawns the effect and sets playerEffectActive. The y
        // bound is groundLevel + 20.
        if ((shooter[1].getX() > this.width) || (shooter[1].getX() < 0) || (shooter[1].getY() > this.groundLevel + 20))
        {
            this.playerMove = 0;
            placePlayerEffect(shooter[1], shooterInfo.facingLeft);
            this.playerEffectActive = true;
            return;
        }
    }

    /**
     * Same flow as updateAttackHigh, except that a rolled pickEvasion of 3 becomes action 3 without
     * damage, and states 4 to 7, 20, 21, 28 and 37 go to action 23 when the roll fails.
     */
    private void updateAttackMid(AnimatedSprite[] shooter, RandomSpawner shooterInfo, AnimatedSprite[] target, RandomSpawner targetInfo)
    {
        if (!shooter[1].visible)
        {
            shooter[1].setPosition(shooter[0].getX(), shooter[0].getY());
            shooter[1].setAnimation((byte)0);
            shooter[1].visible = true;
            if (shooterInfo.facingLeft)
            {
                shooter[1].setTransform((byte)2);
                this.playerShotDx = -20;
            }
            else
            {
                shooter[1].setTransform((byte)0);
                this.playerShotDx = 20;
            }
        }
        else
        {
            if ((target[1].visible) && (overlaps(shooter[1], 0, target[1], 0)))
            {
                this.playerMove = 0;
                placePlayerEffect(shooter[1], shooterInfo.facingLeft);
                this.playerEffectActive = true;
            }
            if ((targetInfo.action == 30) && (target[0].getBoxCount() == 2) && (overlaps(shooter[1], 0, target[0], 1)))
            {
                this.playerMove = 0;
                placePlayerEffect(target[0], shooterInfo.facingLeft);
                this.playerEffectActive = true;
                this.lastScrollX = this.scrollX;
                this.enemyMove = 1;
            }
            if (overlaps(shooter[1], 0, target[0], 0))
            {
                switch (targetInfo.action)
                {
                case 0:
                case 1:
                    if (targetInfo.rollChance())
                    {
                        if (targetInfo.pickEvasion() == 3)
                        {
                            targetInfo.action = 3;
                            this.playerMove = 0;
                            placePlayerEffect(target[0], shooterInfo.facingLeft);
                            this.playerEffectActive = true;
                            break;
                        }
                        targetInfo.action = targetInfo.pickDash();
                        break;
                    }
                    targetInfo.action = 22;
                    targetInfo.takeDamage(10);
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.playerEffectActive = true;
                    break;
                case 2:
                    targetInfo.action = 3;
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(1);
                    this.playerEffectActive = true;
                    break;
                case 3:
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(1);
                    this.playerEffectActive = true;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 20:
                case 21:
                case 28:
                case 37:
                    if (targetInfo.rollChance())
                    {
                        targetInfo.action = targetInfo.pickDash();
                        break;
                    }
                    targetInfo.action = 23;
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(10);
                    this.playerEffectActive = true;
                    this.enemyDrift = (2 * shooterInfo.getDirection());
                    break;
                case 8:
                case 9:
                case 10:
                    targetInfo.action = 23;
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(10);
                    this.playerEffectActive = true;
                    this.enemyDrift = (2 * shooterInfo.getDirection());
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 16:
                case 17:
                case 18:
                case 36:
                    targetInfo.action = 22;
                    targetInfo.takeDamage(10);
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.playerEffectActive = true;
                    break;
                case 30:
                    targetInfo.action = 22;
                    targetInfo.takeDamage(10);
                    this.playerMove = 0;
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    this.playerEffectActive = true;
                    break;
                case 33:
                case 34:
                case 35:
                case 38:
                    placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(10);
                    this.playerMove = 0;
                    this.playerEffectActive = true;
                    break;
                default:
                    break;
                }

                shooter[1].move(takeScrollDelta() + this.playerShotDx, 0);
            }
            else
            {
                shooter[1].move(takeScrollDelta() + this.playerShotDx, 0);
            }
        }
        if ((shooter[1].getX() > this.width) || (shooter[1].getX() < 0))
        {
            this.playerMove = 0;
            return;
        }
    }

    /**
     * Left fighter's projectile attack. The first call spawns playerSprites[1]. Each later call
     * checks contacts and moves it. The attack ends by setting playerMove to 0 and playerEffectActive to true.
     */
    private void updateLeftAttack(final AnimatedSprite[] shooter, RandomSpawner shooterInfo, final AnimatedSprite[] target, RandomSpawner targetInfo) {
        // The projectile starts at the fighter's position. playerShotDx takes the sign of the facing
        // so it can be added to the frame delta in move.
        if (!shooter[1].visible) {
            shooter[1].setPosition(shooter[0].getX(), shooter[0].getY());
            shooter[1].setAnimation((byte)2);
            shooter[1].visible = true;
            if (shooterInfo.facingLeft) {
                shooter[1].setTransform((byte)2);
                this.playerShotDx = -14;
            }
            else {
                shooter[1].setTransform((byte)0);
                this.playerShotDx = 14;
            }
        }
        else {
            // These three checks are independent, so one tick can run more than one of them.
            if (target[1].visible && this.overlaps(shooter[1], 0, target[1], 0)) {
                this.playerMove = 0;
                this.placePlayerEffect(shooter[1], shooterInfo.facingLeft);
                this.playerEffectActive = true;
            }
            // When the target is in action 30 and has a second hitbox, a touch on that hitbox ends
            // the attack. It records scrollX in lastScrollX and sets enemyMove to 1.
            if (targetInfo.action == 30 && target[0].getBoxCount() == 2 && this.overlaps(shooter[1], 0, target[0], 1)) {
                this.playerMove = 0;
                this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                this.playerEffectActive = true;
                this.lastScrollX = this.scrollX;
                this.enemyMove = 1;
            }
            // A guarded hit only changes the target's action. playerMove and playerEffectActive stay as they
            // are, so the projectile keeps flying and can touch again. Actions 22 and 23, which
            // the damaging cases set, have no case, so a struck target is not damaged twice.
            if (this.overlaps(shooter[1], 0, target[0], 0)) {
                switch (targetInfo.action) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 36: {
                        targetInfo.action = 22;
                        targetInfo.takeDamage(10);
                        this.playerMove = 0;
                        this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                        this.playerEffectActive = true;
                        break;
                    }
                    case 30: {
                        targetInfo.action = 22;
                        targetInfo.takeDamage(10);
                        this.playerMove = 0;
                        this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                        this.playerEffectActive = true;
                        break;
                    }
                    case 0:
                    case 1: {
                        if (targetInfo.rollChance()) {
                            // Guard state 3 ends the attack with the target set to action 3 and no
                            // damage dealt.
                            if (targetInfo.pickEvasion() == 3) {
                                targetInfo.action = 3;
                                this.playerMove = 0;
                                this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                                this.playerEffectActive = true;
                                break;
                            }
                            targetInfo.action = targetInfo.pickDash();
                            break;
                        }
                        targetInfo.action = 22;
                        targetInfo.takeDamage(10);
                        this.playerMove = 0;
                        this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                        this.playerEffectActive = true;
                        break;
                    }
                    case 2: {
                        targetInfo.action = 3;
                        targetInfo.takeDamage(1);
                        this.playerMove = 0;
                        this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                        this.playerEffectActive = true;
                        break;
                    }
                    case 3: {
                        this.playerMove = 0;
                        this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                        targetInfo.takeDamage(1);
                        this.playerEffectActive = true;
                        break;
                    }
                    case 38:
                    case 35:
                    case 34:
                    case 33: {
                        this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                        this.playerMove = 0;
                        this.playerEffectActive = true;
                        break;
                    }
                    case 4:
                    case 7:
                    case 20:
                    case 21:
                    case 28:
                    case 37: {
                        if (targetInfo.rollChance()) {
                            targetInfo.action = targetInfo.pickDash();
                            break;
                        }
                        targetInfo.action = 23;
                        this.playerMove = 0;
                        this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                        targetInfo.takeDamage(10);
                        this.playerEffectActive = true;
                        // enemyDrift scales with the attacker's direction. A direction of 4 gives 8 here, 24
                        // for fall and recover hits (6 x direction), and 16 for the slide's heavy hit
                        // (4 x direction).
                        this.enemyDrift = 2 * shooterInfo.getDirection();
                        break;
                    }
                    case 8:
                    case 9:
                    case 10: {
                        targetInfo.action = 23;
                        this.playerMove = 0;
                        this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                        targetInfo.takeDamage(10);
                        this.playerEffectActive = true;
                        this.enemyDrift = 2 * shooterInfo.getDirection();
                        break;
                    }
                    case 6: {
                        if (targetInfo.rollChance()) {
                            targetInfo.action = targetInfo.pickDash();
                            break;
                        }
                        targetInfo.action = 23;
                        this.playerMove = 0;
                        this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                        targetInfo.takeDamage(10);
                        this.playerEffectActive = true;
                        this.enemyDrift = 2 * shooterInfo.getDirection();
                        break;
                    }
                    case 5: {
                        if(targetInfo.rollChance()) {
                            targetInfo.action = targetInfo.pickDash();
                        }
                        else {
                            targetInfo.action = 23;
                            this.playerMove = 0;
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.takeDamage(10);
                            this.playerEffectActive = true;
                            this.enemyDrift = 2 * shooterInfo.getDirection();
                        }
                        break;
                    }
                }
                // y grows by 14 each tick, which is what lets the groundLevel + 20 check below end
                // the projectile.
                shooter[1].move(this.takeScrollDelta() + this.playerShotDx, 14);
            }
            else {
                shooter[1].move(this.takeScrollDelta() + this.playerShotDx, 14);
            }
        }
        // This also runs on the spawn tick. Leaving the screen sideways or dropping past
        // groundLevel + 20 ends the attack the same way a hit does.
        if (shooter[1].getX() > this.width || shooter[1].getX() < 0 || shooter[1].getY() > this.groundLevel + 20) {
            this.playerMove = 0;
            this.placePlayerEffect(shooter[1], shooterInfo.facingLeft);
            this.playerEffectActive = true;
        }
    }

    /**
     * Left fighter's fall attack. Its sprite spawns at the fighter and keeps its y. Direct hits
     * deal 8 damage. It ends only on the last animation frame, not on the first hit.
     */
    private void updateLeftFall(final AnimatedSprite[] shooter, RandomSpawner shooterInfo, final AnimatedSprite[] target, RandomSpawner targetInfo) {
        if (!shooter[1].visible) {
            shooter[1].setPosition(shooter[0].getX(), shooter[0].getY());
            shooter[1].setAnimation((byte)3);
            shooter[1].visible = true;
            if (shooterInfo.facingLeft) {
                shooter[1].setTransform((byte)2);
            }
            else {
                shooter[1].setTransform((byte)0);
            }
        }
        else if (this.overlaps(shooter[1], 0, target[0], 0)) {
            // Every damaging case sets action 23, which has no case here, so a target knocked down
            // by this fall is not hit again on later ticks. Actions not listed pass through
            // untouched, and the sprite still moves.
            switch (targetInfo.action) {
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 16:
                case 17:
                case 18:
                case 37: {
                    targetInfo.action = 23;
                    this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(8);
                    this.playerEffectActive = true;
                    this.enemyDrift = 6 * shooterInfo.getDirection();
                    break;
                }
                case 6: {
                    targetInfo.action = 23;
                    this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(8);
                    this.playerEffectActive = true;
                    this.enemyDrift = 6 * shooterInfo.getDirection();
                    break;
                }
                case 7:
                case 28: {
                    if (targetInfo.rollChance()) {
                        targetInfo.action = targetInfo.pickDash();
                        break;
                    }
                    targetInfo.action = 23;
                    this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(8);
                    this.playerEffectActive = true;
                    this.enemyDrift = 6 * shooterInfo.getDirection();
                    break;
                }
                case 20:
                case 21: {
                    targetInfo.action = 23;
                    this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(8);
                    this.playerEffectActive = true;
                    this.enemyDrift = 6 * shooterInfo.getDirection();
                    break;
                }
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5: {
                    if (targetInfo.rollChance()) {
                        targetInfo.action = targetInfo.pickDash();
                        break;
                    }
                    targetInfo.action = 23;
                    this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(8);
                    this.playerEffectActive = true;
                    this.enemyDrift = 6 * shooterInfo.getDirection();
                    break;
                }
                case 36:
                case 30: {
                    if (targetInfo.rollChance()) {
                        targetInfo.action = targetInfo.pickDash();
                        break;
                    }
                    targetInfo.action = 23;
                    this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(8);
                    this.playerEffectActive = true;
                    this.enemyDrift = 6 * shooterInfo.getDirection();
                    break;
                }
                // For these actions the damage is deferred. deferredHit is raised now, and 20
                // damage is dealt when the animation reaches its last frame.
                case 38:
                case 35:
                case 34:
                case 33: {
                    this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.deferredHit = true;
                    this.playerEffectActive = true;
                    break;
                }
            }
            shooter[1].move(this.takeScrollDelta(), 0);
        }
        else {
            shooter[1].move(this.takeScrollDelta(), 0);
        }
        // This also runs on the spawn tick. On the last frame the attack ends whether or not it
        // hit. deferredHit is cleared either way, so a deferred hit from this attack is not carried
        // into the next one.
        if (shooter[1].getFrame() == shooter[1].getFrameCount() - 1) {
            if (targetInfo.deferredHit) {
                this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                targetInfo.takeDamage(20);
                this.playerEffectActive = true;
            }
            targetInfo.deferredHit = false;
            this.playerMove = 0;
        }
    }

    /**
     * Left fighter's recover attack. Its sprite spawns at x 0 rather than at the fighter's x.
     * Every damaging case deals 20.
     */
    private void updateLeftRecover(final AnimatedSprite[] shooter, RandomSpawner shooterInfo, final AnimatedSprite[] target, RandomSpawner targetInfo) {
        if (!shooter[1].visible) {
            shooter[1].setPosition(0, shooter[0].getY());
            shooter[1].setAnimation((byte)7);
            shooter[1].visible = true;
        }
        else {
            // Movement sits inside the hitbox loop, so the sprite advances once per hitbox every
            // tick. With three hitboxes it moves three frame deltas per tick. Every damaging case
            // sets action 23, which has no case here, so later hitboxes on the same tick deal no
            // more damage.
            for (int i = 0; i < shooter[1].getBoxCount(); ++i) {
                if (this.overlaps(shooter[1], i, target[0], 0)) {
                    switch (targetInfo.action) {
                        case 0:
                        case 1:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 16:
                        case 17:
                        case 18:
                        case 36: {
                            targetInfo.action = 23;
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.takeDamage(20);
                            this.playerEffectActive = true;
                            this.enemyDrift = 6 * shooterInfo.getDirection();
                            break;
                        }
                        case 28:
                        case 7: {
                            targetInfo.action = 23;
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.takeDamage(20);
                            this.playerEffectActive = true;
                            this.enemyDrift = 6 * shooterInfo.getDirection();
                            break;
                        }
                        case 21:
                        case 20: {
                            targetInfo.action = 23;
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.takeDamage(20);
                            this.playerEffectActive = true;
                            this.enemyDrift = 6 * shooterInfo.getDirection();
                            break;
                        }
                        case 6: {
                            targetInfo.action = 23;
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.takeDamage(20);
                            this.playerEffectActive = true;
                            this.enemyDrift = 6 * shooterInfo.getDirection();
                            break;
                        }
                        case 5: {
                            targetInfo.action = 23;
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.takeDamage(20);
                            this.playerEffectActive = true;
                            this.enemyDrift = 6 * shooterInfo.getDirection();
                            break;
                        }
                        case 4: {
                            targetInfo.action = 23;
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.takeDamage(20);
                            this.playerEffectActive = true;
                            this.enemyDrift = 6 * shooterInfo.getDirection();
                            break;
                        }
                        case 10:
                        case 9:
                        case 8: {
                            targetInfo.action = 23;
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.takeDamage(20);
                            this.playerEffectActive = true;
                            this.enemyDrift = 6 * shooterInfo.getDirection();
                            break;
                        }
                        case 3: {
                            targetInfo.action = 23;
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.takeDamage(20);
                            this.playerEffectActive = true;
                            this.enemyDrift = 6 * shooterInfo.getDirection();
                            break;
                        }
                        case 2: {
                            targetInfo.action = 23;
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.takeDamage(20);
                            this.playerEffectActive = true;
                            this.enemyDrift = 6 * shooterInfo.getDirection();
                            break;
                        }
                        case 30: {
                            targetInfo.action = 23;
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.takeDamage(20);
                            this.playerEffectActive = true;
                            this.enemyDrift = 6 * shooterInfo.getDirection();
                            break;
                        }
                        case 37: {
                            targetInfo.action = 23;
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.takeDamage(20);
                            this.playerEffectActive = true;
                            this.enemyDrift = 6 * shooterInfo.getDirection();
                            break;
                        }
                        case 38:
                        case 35:
                        case 34:
                        case 33: {
                            this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                            targetInfo.deferredHit = true;
                            this.playerEffectActive = true;
                            break;
                        }
                    }
                    shooter[1].move(this.takeScrollDelta(), 0);
                }
                else {
                    shooter[1].move(this.takeScrollDelta(), 0);
                }
            }
            // This is the same last-frame rule, but it sits inside the else branch, so it never
            // runs on the spawn tick.
            if (shooter[1].getFrame() == shooter[1].getFrameCount() - 1) {
                if (targetInfo.deferredHit) {
                    this.placePlayerEffect(target[0], shooterInfo.facingLeft);
                    targetInfo.takeDamage(20);
                    this.playerEffectActive = true;
                }
                targetInfo.deferredHit = false;
                this.playerMove = 0;
            }
        }
    }

    /**
     * On the first call the method only switches to animation 21 and sets flashCount to 3. Hit
     * checks start on the next tick.
     */
    private void updateLeftSlide(final AnimatedSprite[] sprites, final RandomSpawner fighter, final AnimatedSprite[] opponentSprites, final RandomSpawner opponent) {
        if (sprites[0].getAnimation() != 21) {
            sprites[0].setAnimation((byte)21);
            this.flashCount = 3;
        }
        else {
            // On a two-hitbox frame, a miss with hitbox 1 ends the slide at once. A touch deals 1
            // damage and raises comboCount on every tick it overlaps.
            if (sprites[0].getBoxCount() == 2) {
                if (this.overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                    this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                    opponent.takeDamage(1);
                    this.playerEffectActive = true;
                    opponent.action = 22;
                    ++this.comboCount;
                }
                else {
                    fighter.action = 0;
                }
            }
            // A three-hitbox frame gives the heavy hit: 10 damage, enemyDrift of 4 x direction, action
            // 23, and chainStep reset to 0.
            if (sprites[0].getBoxCount() == 3 && this.overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                opponent.takeDamage(10);
                this.playerEffectActive = true;
                this.enemyDrift = 4 * fighter.getDirection();
                opponent.action = 23;
                fighter.chainStep = 0;
                ++this.comboCount;
            }
            if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                fighter.action = 0;
                fighter.chainStep = 0;
            }
        }
    }

    /**
     * Unlike the slide, hit checks run on the same tick the animation is set. Only two-hitbox
     * frames do anything.
     */
    private void updateLeftClimb(final AnimatedSprite[] sprites, final RandomSpawner fighter, final AnimatedSprite[] opponentSprites, final RandomSpawner opponent) {
        if (sprites[0].getAnimation() != 14) {
            sprites[0].setAnimation((byte)14);
            fighter.chainStep = 1;
        }
        if (sprites[0].getBoxCount() == 2) {
            if (this.overlaps(sprites[0], 1, opponentSprites[0], 0)) {
                // This is an exact equality check on keyState. Any other value ends the climb
                // after this touch, and the damage below is still dealt.
                if (this.keyState != 262144) {
                    fighter.action = 0;
                    fighter.chainStep = 0;
                }
                // This deals 1 damage on every tick the hitboxes overlap.
                opponent.takeDamage(1);
                this.placePlayerEffect(opponentSprites[0], fighter.facingLeft);
                this.playerEffectActive = true;
            }
            else {
                fighter.action = 0;
                fighter.chainStep = 0;
            }
            if (sprites[0].getFrame() == sprites[0].getFrameCount() - 1) {
                fighter.chainStep = 0;
            }
        }
    }

    /**
     * Each call steps y by a shrinking amount until it is above groundLevel - 75, then sets action
     * 28. With groundLevel 280 and y 280, the steps are 280 to 220, then 205, then 200, and the
     * next call sets action 28.
     */
    private void descendSprite(final AnimatedSprite[] sprites, final RandomSpawner fighter) {
        if (sprites[0].getY() >= this.groundLevel) {
            if (sprites[0].getAnimation() != 2) {
                sprites[0].setAnimation((byte)2);
            }
            sprites[0].move(0, -60);
        }
        else if (sprites[0].getY() >= this.groundLevel - 60) {
            sprites[0].move(0, -15);
        }
        else if (sprites[0].getY() >= this.groundLevel - 60 - 15) {
            sprites[0].move(0, -5);
        }
        else {
            fighter.action = 28;
        }
    }

    // Moves the first sprite by dx, or scrolls the scene and the second sprite once the first leaves the central area.
    private void shiftScroll(final AnimatedSprite[] sprites1, final AnimatedSprite[] sprites2, final int dx) {
        // With width 240, contentWidth is 180, so the central band runs from x 30 to x 210. A dx
        // of 0 does nothing.
        if (dx < 0) {
            if (sprites1[0].getX() > this.width / 2 - this.contentWidth / 2) {
                if (!sprites2[0].visible) {
                    sprites1[0].move(dx, 0);
                }
                else if (!this.overlaps(sprites2[0], 0, sprites1[0], 0)) {
                    sprites1[0].move(dx, 0);
                }
                else if (sprites1[0].getX() <= sprites2[0].getX()) {
                    sprites1[0].move(dx, 0);
                }
            }
            else if (sprites2[0].visible) {
                if (!this.overlaps(sprites2[0], 0, sprites1[0], 0)) {
                    // Scrolling is allowed only while scrollX < -20. Because the check comes
                    // before the step, one step can overshoot: -22 with dx -5 becomes -17.
                    if (sprites2[0].getX() < this.width / 2 + this.contentWidth / 2 && this.scrollX < -20) {
                        // scrollX rises by |dx| and sprites2 moves the opposite way, so sprites2
                        // keeps its place in the scene while sprites1 stays put.
                        this.scrollX -= dx;
                        sprites2[0].move(-dx, 0);
                    }
                }
                else if (sprites1[0].getX() <= sprites2[0].getX() && this.scrollX < -20) {
                    this.scrollX -= dx;
                    sprites2[0].move(-dx, 0);
                }
            }
            else if (this.scrollX < -20) {
                this.scrollX -= dx;
                sprites2[0].move(-dx, 0);
            }
        }
        else if (dx > 0) {
            if (sprites1[0].getX() < this.width / 2 + this.contentWidth / 2) {
                if (!sprites2[0].visible) {
                    sprites1[0].move(dx, 0);
                }
                else if (!this.overlaps(sprites2[0], 0, sprites1[0], 0)) {
                    sprites1[0].move(dx, 0);
                }
                else if (sprites1[0].getX() > sprites2[0].getX()) {
                    sprites1[0].move(dx, 0);
                }
            }
            else if (sprites2[0].visible) {
                if (!this.overlaps(sprites2[0], 0, sprites1[0], 0)) {
                    // The right-hand scroll uses a fixed step of 4 whatever dx is. It is allowed
                    // only while scrollX stays above width - stageWidth.
                    if (sprites2[0].getX() > this.width / 2 - this.contentWidth / 2 && this.scrollX > this.width - this.stageWidth) {
                        this.scrollX -= 4;
                        sprites2[0].move(-4, 0);
                    }
                }
                else if (sprites1[0].getX() > sprites2[0].getX() && this.scrollX > this.width - this.stageWidth) {
                    this.scrollX -= 4;
                    sprites2[0].move(-4, 0);
                }
            }
            else if (this.scrollX > this.width - this.stageWidth) {
                this.scrollX -= 4;
                sprites2[0].move(-4, 0);
            }
        }
    }

    /**
     * Right fighter's projectile attack. It spawns with animation 0 and an offset of ±20, and its
     * y never changes. Hits set enemyMove to 0 and enemyEffectActive to true rather than touching
     * playerMove and playerEffectActive.
     */
    private void updateRightAttack(final AnimatedSprite[] defenderSprites, final RandomSpawner defender, final AnimatedSprite[] attackerSprites, final RandomSpawner attacker) {
        if (!attackerSprites[1].visible) {
            attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
            attackerSprites[1].setAnimation((byte)0);
            attackerSprites[1].visible = true;
            if (attacker.facingLeft) {
                attackerSprites[1].setTransform((byte)2);
                this.enemyShotDx = -20;
            }
            else {
                attackerSprites[1].setTransform((byte)0);
                this.enemyShotDx = 20;
            }
        }
        else {
            if (this.playerSprites[1].visible && this.overlaps(attackerSprites[1], 0, this.playerSprites[1], 0)) {
                this.enemyMove = 0;
                this.placeEnemyEffect(attackerSprites[1], attacker.facingLeft);
                this.enemyEffectActive = true;
            }
            // This mirrors the left side's action-30 check, but here playerMove becomes 1, whereas
            // the left side sets enemyMove to 1.
            if (defender.action == 30 && defenderSprites[0].getBoxCount() == 2 && this.overlaps(attackerSprites[1], 0, defenderSprites[0], 1)) {
                this.enemyMove = 0;
                this.placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                this.enemyEffectActive = true;
                this.playerMove = 1;
            }
            if (this.overlaps(attackerSprites[1], 0, this.playerSprites[0], 0)) {
                switch (defender.action) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18: {
                        this.playerFighter.action = 22;
                        this.enemyMove = 0;
                        this.placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(10);
                        this.enemyEffectActive = true;
                        break;
                    }
                    case 8:
                    case 9:
                    case 10:
                    case 28:
                    case 7:
                    case 21:
                    case 20:
                    case 6:
                    case 5:
                    case 4: {
                        this.playerFighter.action = 23;
                        this.enemyMove = 0;
                        this.placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(10);
                        this.enemyEffectActive = true;
                        this.playerDrift = 2 * attacker.getDirection();
                        break;
                    }
                    case 3: {
                        this.enemyMove = 0;
                        this.placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(1);
                        this.enemyEffectActive = true;
                        break;
                    }
                    case 2: {
                        this.playerFighter.action = 3;
                        this.enemyMove = 0;
                        this.placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(1);
                        this.enemyEffectActive = true;
                        break;
                    }
                    case 0:
                    case 1: {
                        this.playerFighter.action = 22;
                        this.enemyMove = 0;
                        this.placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(10);
                        this.enemyEffectActive = true;
                        break;
                    }
                    case 30: {
                        if (defenderSprites[0].getBoxCount() == 2 && this.overlaps(attackerSprites[1], 0, defenderSprites[0], 1)) {
                            this.enemyMove = 0;
                            this.placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                            this.enemyEffectActive = true;
                            this.playerMove = 1;
                        }
                        this.playerFighter.action = 22;
                        this.enemyMove = 0;
                        this.placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(10);
                        this.enemyEffectActive = true;
                        break;
                    }
                    case 38:
                    case 35:
                    case 34:
                    case 33: {
                        this.placePlayerEffect(attackerSprites[0], defender.facingLeft);
                        defender.takeDamage(10);
                        this.playerEffectActive = true;
                        break;
                    }
                }
                attackerSprites[1].move(this.takeScrollDelta() + this.enemyShotDx, 0);
            }
            else {
                attackerSprites[1].move(this.takeScrollDelta() + this.enemyShotDx, 0);
            }
        }
        // Since y is fixed here, only the horizontal bounds are checked. Leaving them only clears
        // enemyMove.
        if (attackerSprites[1].getX() > this.width || attackerSprites[1].getX() < 0) {
            this.enemyMove = 0;
        }
    }

    /**
     * Right fighter's fall attack. It spawns at the fighter with an offset of ±14, and y changes
     * by -14 each tick.
     */
    private void updateRightFall(final AnimatedSprite[] defenderSprites, final RandomSpawner defender, final AnimatedSprite[] attackerSprites, final RandomSpawner attacker) {
        if (!attackerSprites[1].visible) {
            attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
            attackerSprites[1].setAnimation((byte)1);
            attackerSprites[1].visible = true;
            if (attacker.facingLeft) {
                attackerSprites[1].setTransform((byte)2);
                this.enemyShotDx = -14;
            }
            else {
                attackerSprites[1].setTransform((byte)0);
                this.enemyShotDx = 14;
            }
        }
        else {
            if (defenderSprites[1].visible && this.overlaps(attackerSprites[1], 0, defenderSprites[1], 0)) {
                this.enemyMove = 0;
                this.placeEnemyEffect(attackerSprites[1], attacker.facingLeft);
                this.enemyEffectActive = true;
            }
            if (defender.action == 30 && defenderSprites[0].getBoxCount() == 2 && this.overlaps(attackerSprites[1], 0, defenderSprites[0], 1)) {
                this.enemyMove = 0;
                this.placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                this.enemyEffectActive = true;
                this.playerMove = 1;
            }
            // Action 22 and action 23 have no case, so a target already struck by this sprite
            // takes no further damage from it.
            if (this.overlaps(attackerSprites[1], 0, defenderSprites[0], 0)) {
                switch (defender.action) {
                    case 36:
                    case 21:
                    case 20:
                    case 18:
                    case 17:
                    case 16:
                    case 14:
                    case 13:
                    case 12:
                    case 11:
                    case 1:
                    case 0: {
                        defender.action = 22;
                        this.enemyMove = 0;
                        this.placeEnemyEffect(defenderSprites[0], attacker.facingLeft);
                        defender.takeDamage(10);
                        this.enemyEffectActive = true;
                        break;
                    }
                    case 30: {
                        defender.action = 22;
                        this.enemyMove = 0;
                        this.placeEnemyEffect(defenderSprites[0], attacker.facingLeft);
                        defender.takeDamage(10);
                        this.enemyEffectActive = true;
                        break;
                    }
                    case 37:
                    case 28:
                    case 7:
                    case 6:
                    case 5:
                    case 4: {
                        defender.action = 23;
                        this.enemyMove = 0;
                        this.placeEnemyEffect(defenderSprites[0], attacker.facingLeft);
                        defender.takeDamage(10);
                        this.enemyEffectActive = true;
                        this.playerDrift = 2 * attacker.getDirection();
                        break;
                    }
                    case 10:
                    case 9:
                    case 8: {
                        defender.action = 23;
                        this.enemyMove = 0;
                        this.placeEnemyEffect(defenderSprites[0], attacker.facingLeft);
                        defender.takeDamage(10);
                        this.enemyEffectActive = true;
                        this.playerDrift = 2 * attacker.getDirection();
                        break;
                    }
                    case 3: {
                        this.enemyMove = 0;
                        this.placeEnemyEffect(defenderSprites[0], attacker.facingLeft);
                        defender.takeDamage(1);
                        this.enemyEffectActive = true;
                        break;
                    }
                    case 38:
                    case 35:
                    case 34:
                    case 33: {
                        this.placeEnemyEffect(defenderSprites[0], attacker.facingLeft);
                        defender.takeDamage(10);
                        this.enemyMove = 0;
                        this.enemyEffectActive = true;
                        break;
                    }
                    case 2: {
                        defender.action = 3;
                        this.enemyMove = 0;
                        this.placeEnemyEffect(defenderSprites[0], attacker.facingLeft);
                        defender.takeDamage(1);
                        this.enemyEffectActive = true;
                        break;
                    }
                }
                attackerSprites[1].move(this.takeScrollDelta() + this.enemyShotDx, -14);
            }
            else {
                attackerSprites[1].move(this.takeScrollDelta() + this.enemyShotDx, -14);
            }
        }
        // Leaving the screen sideways or passing groundLevel + 20 places an effect at the sprite
        // and sets enemyEffectActive, the same as a hit.
        if (attackerSprites[1].getX() > this.width || attackerSprites[1].getX() < 0 || attackerSprites[1].getY() > this.groundLevel + 20) {
            this.enemyMove = 0;
            this.placeEnemyEffect(attackerSprites[1], attacker.facingLeft);
            this.enemyEffectActive = true;
        }
    }

    /**
     * Drives the straight shot held in attackerSprites[1]. The first call only spawns it at
     * attackerSprites[0] and sets its direction; later calls test hits and move it. enemyMove is
     * set to 0 on any hit and when the shot leaves the screen horizontally.
     */
    private final void updateShot(AnimatedSprite[] defenderSprites, RandomSpawner defender, AnimatedSprite[] attackerSprites, RandomSpawner attacker) {
        if (!attackerSprites[1].visible) {
            attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
            attackerSprites[1].setAnimation((byte)0);
            attackerSprites[1].visible = true;
            if (attacker.facingLeft) {
                attackerSprites[1].setTransform((byte)2);
                // This is the horizontal step per update, added to the frame delta. It is negative
                // when facing left, which goes with the mirrored transform 2.
                this.enemyShotDx = -20;
            } else {
                attackerSprites[1].setTransform((byte)0);
                this.enemyShotDx = 20;
            }
        } else {
            // Touching playerSprites[1] only places an effect at the shot; it applies no damage and
            // changes no state.
            if (this.playerSprites[1].visible && overlaps(attackerSprites[1], 0, this.playerSprites[1], 0)) {
                this.enemyMove = 0;
                placeEnemyEffect(attackerSprites[1], attacker.facingLeft);
                this.enemyEffectActive = true;
            }

            // A hit on box 1 of the defender counts only while defender.action is 30 and the sprite has
            // exactly two boxes. It sets playerMove to 1 and applies no damage.
            if (defender.action == 30 && defenderSprites[0].getBoxCount() == 2 && overlaps(attackerSprites[1], 0, defenderSprites[0], 1)) {
                this.enemyMove = 0;
                placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                this.enemyEffectActive = true;
                this.playerMove = 1;
            }

            if (overlaps(attackerSprites[1], 0, this.playerSprites[0], 0)) {
                // The switch reads playerFighter.action, but damage goes to defender. States 0, 1,
                // 11-14, 16-18 and 30 become 22 with 10 damage. State 2 becomes 3 with 1 damage, and 3
                // stays 3 with 1. States 4-10, 20, 21 and 28 become 23 with 10 damage and playerDrift
                // 2 × direction, so a direction of 4 gives 8. States 33-35 and 38 only call placePlayerEffect
                // and set playerEffectActive. Any other state leaves the shot moving with no effect.
                switch(this.playerFighter.action) {
                case 0:
                case 1:
                case 11:
                case 12:
                case 13:
                case 14:
                case 16:
                case 17:
                case 18:
                    this.playerFighter.action = 22;
                    this.enemyMove = 0;
                    placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                    defender.takeDamage(10);
                    this.enemyEffectActive = true;
                    break;
                case 2:
                    this.playerFighter.action = 3;
                    this.enemyMove = 0;
                    placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                    defender.takeDamage(1);
                    this.enemyEffectActive = true;
                    break;
                case 3:
                    this.enemyMove = 0;
                    placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                    defender.takeDamage(1);
                    this.enemyEffectActive = true;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 20:
                case 21:
                case 28:
                    this.playerFighter.action = 23;
                    this.enemyMove = 0;
                    placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                    defender.takeDamage(10);
                    this.enemyEffectActive = true;
                    this.playerDrift = 2 * attacker.getDirection();
                    break;
                case 30:
                    this.playerFighter.action = 22;
                    this.enemyMove = 0;
                    placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                    defender.takeDamage(10);
                    this.enemyEffectActive = true;
                    break;
                case 33:
                case 34:
                case 35:
                case 38:
                    placePlayerEffect(attackerSprites[0], defender.facingLeft);
                    this.playerEffectActive = true;
                    break;
                default:
                    break;
                }

                attackerSprites[1].move(takeScrollDelta() + this.enemyShotDx, 0);
            } else {
                attackerSprites[1].move(takeScrollDelta() + this.enemyShotDx, 0);
            }
        }

        // Only x is checked here, so a shot never ends by height in this method.
        if (attackerSprites[1].getX() > this.width || attackerSprites[1].getX() < 0) {
            this.enemyMove = 0;
        }

    }

    /**
     * Same as updateShot, except the shot also moves down 14 per update and also ends below
     * groundLevel + 20.
     */
    private final void updateFallingShot(AnimatedSprite[] defenderSprites, RandomSpawner defender, AnimatedSprite[] attackerSprites, RandomSpawner attacker) {
        if (!attackerSprites[1].visible) {
            attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
            attackerSprites[1].setAnimation((byte)2);
            attackerSprites[1].visible = true;
            if (attacker.facingLeft) {
                attackerSprites[1].setTransform((byte)2);
                // Moves 14 sideways plus the frame delta, and 14 down, on each update.
                this.enemyShotDx = -14;
            } else {
                attackerSprites[1].setTransform((byte)0);
                this.enemyShotDx = 14;
            }
        } else {
            if (this.playerSprites[1].visible && overlaps(attackerSprites[1], 0, this.playerSprites[1], 0)) {
                this.enemyMove = 0;
                placeEnemyEffect(attackerSprites[1], attacker.facingLeft);
                this.enemyEffectActive = true;
            }

            if (defender.action == 30 && defenderSprites[0].getBoxCount() == 2 && overlaps(attackerSprites[1], 0, defenderSprites[0], 1)) {
                this.enemyMove = 0;
                placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                this.enemyEffectActive = true;
                this.playerMove = 1;
            }

            if (overlaps(attackerSprites[1], 0, this.playerSprites[0], 0)) {
                switch(this.playerFighter.action) {
                case 0:
                case 1:
                case 11:
                case 12:
                case 13:
                case 14:
                case 16:
                case 17:
                case 18:
                    this.playerFighter.action = 22;
                    this.enemyMove = 0;
                    placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                    defender.takeDamage(10);
                    this.enemyEffectActive = true;
                    break;
                case 2:
                    this.playerFighter.action = 3;
                    this.enemyMove = 0;
                    placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                    defender.takeDamage(1);
                    this.enemyEffectActive = true;
                    break;
                case 3:
                    this.enemyMove = 0;
                    placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                    defender.takeDamage(1);
                    this.enemyEffectActive = true;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 20:
                case 21:
                case 28:
                    this.playerFighter.action = 23;
                    this.enemyMove = 0;
                    placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                    defender.takeDamage(10);
                    this.enemyEffectActive = true;
                    this.playerDrift = 2 * attacker.getDirection();
                    break;
                case 30:
                    this.playerFighter.action = 22;
                    this.enemyMove = 0;
                    placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                    defender.takeDamage(10);
                    this.enemyEffectActive = true;
                    break;
                case 33:
                case 34:
                case 35:
                case 38:
                    // Unlike updateShot, states 33-35 and 38 also take 10 damage here.
                    placePlayerEffect(attackerSprites[0], defender.facingLeft);
                    defender.takeDamage(10);
                    this.playerEffectActive = true;
                    break;
                default:
                    break;
                }

                attackerSprites[1].move(takeScrollDelta() + this.enemyShotDx, 14);
            } else {
                attackerSprites[1].move(takeScrollDelta() + this.enemyShotDx, 14);
            }
        }

        // The shot ends when it leaves the screen or drops below the ground
        if (attackerSprites[1].getX() > this.width || attackerSprites[1].getX() < 0 || attackerSprites[1].getY() > groundLevel + 20) {
            this.enemyMove = 0;
            // Ending always places an effect at the shot and sets enemyEffectActive, whether or not
            // anything was hit.
            placeEnemyEffect(attackerSprites[1], attacker.facingLeft);
            this.enemyEffectActive = true;
        }
    }

    /**
     * The blast moves only by the frame delta and ends on its last animation frame, not at the
     * screen edge. Every listed state, including 2 and 3, becomes 23 with 8 damage and playerDrift
     * 6 × direction. States 33-35 and 38 place the hit effect and also take 8.
     */
    private final void updateBlast(RandomSpawner defender, AnimatedSprite[] attackerSprites, RandomSpawner attacker) {
        if (!attackerSprites[1].visible) {
            attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
            attackerSprites[1].setAnimation((byte)3);
            attackerSprites[1].visible = true;
            if (attacker.facingLeft) {
                attackerSprites[1].setTransform((byte)2);
            } else {
                attackerSprites[1].setTransform((byte)0);
            }
        } else if (overlaps(attackerSprites[1], 0, this.playerSprites[0], 0)) {
            switch(this.playerFighter.action) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 28:
            case 30:
                this.playerFighter.action = 23;
                placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                defender.takeDamage(8);
                this.enemyEffectActive = true;
                this.playerDrift = 6 * attacker.getDirection();
                break;
            case 33:
            case 34:
            case 35:
            case 38:
                placePlayerEffect(attackerSprites[0], defender.facingLeft);
                defender.takeDamage(8);
                this.playerEffectActive = true;
                break;
            default:
                break;
            }

            attackerSprites[1].move(takeScrollDelta(), 0);
        } else {
            attackerSprites[1].move(takeScrollDelta(), 0);
        }

        if (attackerSprites[1].getFrame() == attackerSprites[1].getFrameCount() - 1) {
            this.enemyMove = 0;
        }

    }

    /**
     * Spawns on the first call, then tests each of its boxes against box 0 of the defender. It ends
     * on the last animation frame, and heavy hits set playerDrift to 6 × direction.
     */
    private final void updateSweepAttack(AnimatedSprite[] defenderSprites, RandomSpawner defender, AnimatedSprite[] attackerSprites, RandomSpawner attacker) {
        if (attackerSprites[1].visible) {
            // Each overlapping box of the attack runs the hit switch again, so three boxes over the
            // defender apply three hits in one update. advance runs once per box, and only the first
            // of those calls gets a non-zero frame delta.
            for(int box = 0; box < attackerSprites[1].getBoxCount(); ++box) {
                if (overlaps(attackerSprites[1], box, defenderSprites[0], 0)) {
                    switch(this.playerFighter.action) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 20:
                    case 21:
                    case 28:
                    case 30:
                        this.playerFighter.action = 23;
                        placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(10);
                        this.enemyEffectActive = true;
                        this.playerDrift = 6 * attacker.getDirection();
                        break;
                    // State 2 falls into case 3. It places two effects and applies 1 twice, 2 in total,
                    // and ends in state 3.
                    case 2:
                        defender.action = 3;
                        placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(1);
                        this.enemyEffectActive = true;
                        // falls through to case 3
                    case 3:
                        placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(1);
                        this.enemyEffectActive = true;
                        break;
                    default:
                        break;
                    }

                    attackerSprites[1].move(takeScrollDelta(), 0);
                } else {
                    attackerSprites[1].move(takeScrollDelta(), 0);
                }
            }
        } else {
            attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
            attackerSprites[1].setAnimation((byte)4);
            attackerSprites[1].visible = true;
            if (attacker.facingLeft) {
                attackerSprites[1].setTransform((byte)2);
            } else {
                attackerSprites[1].setTransform((byte)0);
            }
        }

        if (attackerSprites[1].getFrame() == attackerSprites[1].getFrameCount() - 1) {
            this.enemyMove = 0;
        }

    }

    /**
     * Same as updateSweepAttack, except it uses animation 5.
     */
    private final void updateWaveAttack(AnimatedSprite[] defenderSprites, RandomSpawner defender, AnimatedSprite[] attackerSprites, RandomSpawner attacker) {
        if (attackerSprites[1].visible) {
            for(int box = 0; box < attackerSprites[1].getBoxCount(); ++box) {
                if (overlaps(attackerSprites[1], box, defenderSprites[0], 0)) {
                    switch(this.playerFighter.action) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 20:
                    case 21:
                    case 28:
                    case 30:
                        this.playerFighter.action = 23;
                        placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(10);
                        this.enemyEffectActive = true;
                        this.playerDrift = 6 * attacker.getDirection();
                        break;
                    // State 2 falls into case 3. It places two effects and applies 1 twice, 2 in total,
                    // and ends in state 3.
                    case 2:
                        defender.action = 3;
                        placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(1);
                        this.enemyEffectActive = true;
                        // falls through to case 3
                    case 3:
                        placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(1);
                        this.enemyEffectActive = true;
                        break;
                    default:
                        break;
                    }

                    attackerSprites[1].move(takeScrollDelta(), 0);
                } else {
                    attackerSprites[1].move(takeScrollDelta(), 0);
                }
            }
        } else {
            attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
            attackerSprites[1].setAnimation((byte)5);
            attackerSprites[1].visible = true;
            if (attacker.facingLeft) {
                attackerSprites[1].setTransform((byte)2);
            } else {
                attackerSprites[1].setTransform((byte)0);
            }
        }

        if (attackerSprites[1].getFrame() == attackerSprites[1].getFrameCount() - 1) {
            this.enemyMove = 0;
        }

    }

    /**
     * Like updateSweepAttack, but the switch reads defender.action instead of playerFighter.action,
     * and it uses animation 6.
     */
    private final void updateCounterAttack(AnimatedSprite[] defenderSprites, RandomSpawner defender, AnimatedSprite[] attackerSprites, RandomSpawner attacker) {
        if (attackerSprites[1].visible) {
            for(int box = 0; box < attackerSprites[1].getBoxCount(); ++box) {
                if (overlaps(attackerSprites[1], box, defenderSprites[0], 0)) {
                    switch(defender.action) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 20:
                    case 21:
                    case 28:
                    case 30:
                        defender.action = 23;
                        placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(10);
                        this.enemyEffectActive = true;
                        this.playerDrift = 6 * attacker.getDirection();
                        break;
                    // State 2 falls into case 3. It places two effects and applies 1 twice, 2 in total,
                    // and ends in state 3.
                    case 2:
                        defender.action = 3;
                        placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(1);
                        this.enemyEffectActive = true;
                        // falls through to case 3
                    case 3:
                        placeEnemyEffect(this.playerSprites[0], attacker.facingLeft);
                        defender.takeDamage(1);
                        this.enemyEffectActive = true;
                        break;
                    default:
                        break;
                    }

                    attackerSprites[1].move(takeScrollDelta(), 0);
                } else {
                    attackerSprites[1].move(takeScrollDelta(), 0);
                }
            }
        } else {
            attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
            attackerSprites[1].setAnimation((byte)6);
            attackerSprites[1].visible = true;
            if (attacker.facingLeft) {
                attackerSprites[1].setTransform((byte)2);
            } else {
                attackerSprites[1].setTransform((byte)0);
            }
        }

        if (attackerSprites[1].getFrame() == attackerSprites[1].getFrameCount() - 1) {
            this.enemyMove = 0;
        }

    }

    /**
     * Spawns at x 0 at the attacker's height and sets no transform, so the sprite keeps whichever
     * one it had. Effects go at defenderSprites[0], and the heavy hit is 20.
     */
    private final void updateScreenAttack(AnimatedSprite[] defenderSprites, RandomSpawner defender, AnimatedSprite[] attackerSprites, RandomSpawner attacker) {
        if (attackerSprites[1].visible) {
            for(int box = 0; box < attackerSprites[1].getBoxCount(); ++box) {
                if (overlaps(attackerSprites[1], box, defenderSprites[0], 0)) {
                    switch(defender.action) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 20:
                    case 21:
                    case 28:
                    case 30:
                        defender.action = 23;
                        placeEnemyEffect(defenderSprites[0], attacker.facingLeft);
                        defender.takeDamage(20);
                        this.enemyEffectActive = true;
                        this.playerDrift = 6 * attacker.getDirection();
                        break;
                    // Unlike the other box attacks, state 2 does not fall through here, so it takes 1
                    // damage, not 2.
                    case 2:
                        defender.action = 3;
                        placeEnemyEffect(defenderSprites[0], attacker.facingLeft);
                        defender.takeDamage(1);
                        this.enemyEffectActive = true;
                        break;
                    case 3:
                        placeEnemyEffect(defenderSprites[0], attacker.facingLeft);
                        defender.takeDamage(1);
                        this.enemyEffectActive = true;
                        break;
                    default:
                        break;
                    }

                    attackerSprites[1].move(takeScrollDelta(), 0);
                } else {
                    attackerSprites[1].move(takeScrollDelta(), 0);
                }
            }
        } else {
            attackerSprites[1].setPosition(0, attackerSprites[0].getY());
            attackerSprites[1].setAnimation((byte)7);
            attackerSprites[1].visible = true;
        }

        if (attackerSprites[1].getFrame() == attackerSprites[1].getFrameCount() - 1) {
            this.enemyMove = 0;
        }

    }

    private final void placeEnemyEffect(AnimatedSprite sprite, boolean mirrored) {
        // Does nothing when mode is 0 or slot 2 of enemySprites is null.
        if (this.mode != 0 && this.enemySprites[2] != null) {
            this.enemySprites[2].setAnimation((byte)0);
            if (mirrored) {
                this.enemySprites[2].setTransform((byte)2);
                // Puts the effect at the horizontal centre of the mirrored box 0 (reflected as in
                // overlaps) and at that box's vertical centre.
                this.enemySprites[2].setPosition(2 * sprite.getX() - sprite.getBoxX(0) - sprite.getBoxWidth(0) / 2, sprite.getBoxY(0) + sprite.getBoxHeight(0) / 2);
            } else {
                this.enemySprites[2].setTransform((byte)0);
                // Puts the effect at the centre of box 0, as the mirrored branch does for the
                // reflected box.
                this.enemySprites[2].setPosition(sprite.getBoxX(0) + sprite.getBoxWidth(0) / 2, sprite.getBoxY(0) + sprite.getBoxHeight(0) / 2);
            }

        }
    }

    private final void updateEnemyEffect() {
        if (this.mode != 0) {
            // The first call only switches the effect on. Once the effect shows its last frame,
            // enemyEffectActive is cleared. Nothing here runs while mode is 0.
            if (!this.enemySprites[2].visible) {
                this.enemySprites[2].visible = true;
            } else if (this.enemySprites[2].getFrame() == this.enemySprites[2].getFrameCount() - 1) {
                this.enemyEffectActive = false;
            }

            this.enemySprites[2].move(takeScrollDelta(), 0);
        }
    }

    /**
     * Returns how far scrollX moved since the previous call and consumes that movement. Only the
     * first call after a change sees a non-zero value: with lastScrollX 100 and scrollX 120 it returns
     * 20, and a second call in the same update returns 0. Every advance below that calls this
     * therefore moves by the delta only once per scroll change.
     */
    private final int takeScrollDelta() {
        int delta = this.scrollX - this.lastScrollX;
        this.lastScrollX = this.scrollX;
        return delta;
    }

    // Boxes of a mirrored sprite (transform 2) are reflected around the sprite's x
    private static boolean overlaps(AnimatedSprite first, int firstBox, AnimatedSprite second, int secondBox) {
        // A mirrored box spans from 2*x - boxX - boxWidth to 2*x - boxX. For example, x 50, boxX 60
        // and width 10 give 30..40 instead of 60..70. Only x is reflected; y is compared as is.
        // Edges that just touch count as overlapping, because only a strict < rejects.
        if (first.getTransform() == 2) {
            if (second.getTransform() == 2) {
                if (2 * first.getX() - first.getBoxX(firstBox) - first.getBoxWidth(firstBox) + first.getBoxWidth(firstBox) < 2 * second.getX() - second.getBoxX(secondBox) - second.getBoxWidth(secondBox)) {
                    return false;
                } else if (2 * second.getX() - second.getBoxX(secondBox) - second.getBoxWidth(secondBox) + second.getBoxWidth(secondBox) < 2 * first.getX() - first.getBoxX(firstBox) - first.getBoxWidth(firstBox)) {
                    return false;
                } else if (first.getBoxY(firstBox) + first.getBoxHeight(firstBox) < second.getBoxY(secondBox)) {
                    return false;
                } else if (second.getBoxY(secondBox) + second.getBoxHeight(secondBox) < first.getBoxY(firstBox)) {
                    return false;
                } else {
                    return true;
                }
            } else if (2 * first.getX() - first.getBoxX(firstBox) - first.getBoxWidth(firstBox) + first.getBoxWidth(firstBox) < second.getBoxX(secondBox)) {
                return false;
            } else if (second.getBoxX(secondBox) + second.getBoxWidth(secondBox) < 2 * first.getX() - first.getBoxX(firstBox) - first.getBoxWidth(firstBox)) {
                return false;
            } else if (first.getBoxY(firstBox) + first.getBoxHeight(firstBox) < second.getBoxY(secondBox)) {
                return false;
            } else if (second.getBoxY(secondBox) + second.getBoxHeight(secondBox) < first.getBoxY(firstBox)) {
                return false;
            } else {
                return true;
            }
        } else if (second.getTransform() == 2) {
            if (first.getBoxX(firstBox) + first.getBoxWidth(firstBox) < 2 * second.getX() - second.getBoxX(secondBox) - second.getBoxWidth(secondBox)) {
                return false;
            } else if (2 * second.getX() - second.getBoxX(secondBox) - second.getBoxWidth(secondBox) + second.getBoxWidth(secondBox) < first.getBoxX(firstBox)) {
                return false;
            } else if (first.getBoxY(firstBox) + first.getBoxHeight(firstBox) < second.getBoxY(secondBox)) {
                return false;
            } else if (second.getBoxY(secondBox) + second.getBoxHeight(secondBox) < first.getBoxY(firstBox)) {
                return false;
            } else {
                return true;
            }
        } else if (first.getBoxX(firstBox) + first.getBoxWidth(firstBox) < second.getBoxX(secondBox)) {
            return false;
        } else if (second.getBoxX(secondBox) + second.getBoxWidth(secondBox) < first.getBoxX(firstBox)) {
            return false;
        } else if (first.getBoxY(firstBox) + first.getBoxHeight(firstBox) < second.getBoxY(secondBox)) {
            return false;
        } else if (second.getBoxY(secondBox) + second.getBoxHeight(secondBox) < first.getBoxY(firstBox)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The result is negative when the lead sprite of first is left of that of second, and 0 at
     * equal x.
     */
    private static int compareByX(AnimatedSprite[] first, AnimatedSprite[] second) {
        return first[0].getX() - second[0].getX();
    }

    // Maps a key code to its input bit
    private static int toButtonMask(int keyCode) {
        // Unknown codes map to 0, so they set no bit. Some codes share one bit; for example, -1 and
        // 50 both give 1, so either key produces the same input.
        switch(keyCode) {
        case -7:
            return 4096;
        case -6:
            return 2048;
        case -5:
        case 53:
            return 262144;
        case -4:
        case 54:
            return 8;
        case -3:
        case 52:
            return 4;
        case -2:
        case 56:
            return 2;
        case -1:
        case 50:
            return 1;
        case 35:
            return 1024;
        case 42:
            return 512;
        case 48:
            return 16;
        case 49:
            return 32;
        case 51:
            return 64;
        case 55:
            return 128;
        case 57:
            return 256;
        default:
            return 0;
        }
    }

    public final void keyPressed(int keyCode) {
        // Every switch below compares against single mask values from toButtonMask. That mapping
        // therefore decides which physical key triggers each branch.
        int keyMask = toButtonMask(keyCode);
        // The mask is added to keyState before dispatch, so held keys are tracked even when
        // the current state ignores them. keyReleased clears the bit again.
        keyState |= keyMask;
        switch (state) {
        case 2:// 主菜单
            switch (keyMask) {
                case 1:
                case 4:
                    menuIndex--;
                    break;
                case 2:
                case 8:
                    menuIndex++;
                    break;
                case 2048:
                case 262144:
                    // Choices 0 and 1 both start at gameMode 0, but choice 1 first restores
                    // stageProgress from the record store. Choices 2 and 3 select game modes 1 and
                    // 2. The value returned by loadScore is not used, only its effect on
                    // stageProgress.
                    switch (menuIndex) {
                        case 0:// 开始游戏
                            state = 3;
                            characterIndex = 0;
                            gameMode = 0;
                            break;
                        case 1:// 继续游戏
                            state = 3;
                            characterIndex = 0;
                            gameMode = 0;
                            loadScore();
                            break;
                        case 2:
                            state = 3;
                            characterIndex = 0;
                            gameMode = 1;
                            break;
                        case 3:
                            state = 3;
                            characterIndex = 0;
                            gameMode = 2;
                            break;
                        case 4:
                            midlet.menu.openMore();
                            break;
                        case 5:
                            state = 7;
                            break;
                        case 6:
                            state = 8;
                            break;
                        case 7:
                            midlet.menu.exit();
                            break;
                    }
                    // Runs after every confirm, including choices that only open another screen.
                    System.gc();
                    break;
            }
            break;
        case 3:// 选择角色
            switch (keyMask) {
                case 1:
                case 4:
                    characterIndex--;
                    break;
                case 2:
                case 8:
                    characterIndex++;
                    break;
                case 2048:
                case 262144:
                    // Entering state 4 from character select restarts the story counter.
                    stepCounter = 0;
                    state = 4;
                    break;
                case 4096:// 返回
                    System.gc();
                    state = 2;
                    break;
            }
            break;
        case 6:// 战斗
            switch (mode) {
                case 0:
                    // Keys are read only while the enemy has health left. Once its health reaches
                    // 0, every press in this mode is ignored. Unlike modes 3, 5 and 7, mode 0
                    // offers no pause and no back key.
                    if (enemyFighter.getHealth() > 0) {
                        // The response to a key depends on the player's current action. From 0 and
                        // from 3 the full move set is read. From 1 and 2 only the two directions
                        // are read, and any other key returns to 0. From 4 to 7 and 28, direction
                        // taps push both fighters. From 11, only mask 512 is accepted.
                        switch (playerFighter.action) {
                        case 0:
                            switch (keyMask) {
                            case 1:
                                playerFighter.action = 4;
                                break;
                            case 2:
                                playerFighter.action = 18;
                                break;
                            case 4:
                                // 与上次松开的键相同时视为双击
                                if (playerFighter.facingLeft) {
                                    // A press counts as a double tap when it equals
                                    // lastKeyState, the mask that keyReleased stored on the
                                    // last release during combat. Only the mask is compared, so
                                    // any earlier release of the same key qualifies, however long
                                    // ago it was. Actions are chosen relative to facing. With
                                    // facingLeft set, mask 4 gives action 1, or 20 on a double
                                    // tap. Otherwise mask 4 gives action 2, or 21 on a double tap.
                                    // Mask 8 is the mirror of this.
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            case 16:
                                playerFighter.action = 19;
                                break;
                            case 32:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 5;
                                } else {
                                    playerFighter.action = 6;
                                }
                                break;
                            case 64:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 6;
                                } else {
                                    playerFighter.action = 5;
                                }
                                break;
                            case 128:
                                playerFighter.action = 16;
                                break;
                            case 256:
                                playerFighter.action = 17;
                                break;
                            case 512:
                                playerFighter.action = 14;
                                break;
                            case 1024:
                                playerFighter.action = 30;
                                break;
                            case 262144:
                                // In mode 0 the 262144 key always gives action 11, whatever the
                                // chainStep value. Modes 3, 5 and 7 choose 11, 12 or 13 by chainStep.
                                playerFighter.action = 11;
                                break;
                            }
                            break;
                        case 1:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            default:
                                // While action is 1, any key other than the two directions drops
                                // the player back to action 0.
                                playerFighter.action = 0;
                                break;
                            }
                            break;
                        case 2:
                            switch (keyMask) {
                            case 4:
                                // During action 2, a single tap on the key that started action 2
                                // leaves it running. The opposite direction switches to action 1,
                                // and a double tap on either key still gives 20 or 21.
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            default:
                                playerFighter.action = 0;
                                break;
                            }
                            break;
                        case 3:
                            switch (keyMask) {
                            case 1:
                                playerFighter.action = 4;
                                break;
                            case 2:
                                playerFighter.action = 18;
                                break;
                            case 4:
                                // During action 3, a single tap on the key that would give action
                                // 2 from idle leaves action 3 unchanged. Only the other direction
                                // and double taps change it.
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            case 16:
                                playerFighter.action = 19;
                                break;
                            case 32:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 5;
                                } else {
                                    playerFighter.action = 6;
                                }
                                break;
                            case 64:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 6;
                                } else {
                                    playerFighter.action = 5;
                                }
                                break;
                            case 128:
                                playerFighter.action = 16;
                                break;
                            case 256:
                                playerFighter.action = 17;
                                break;
                            case 512:
                                playerFighter.action = 14;
                                break;
                            case 1024:
                                playerFighter.action = 30;
                                break;
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 28:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        // During actions 4 to 7 and 28, a single direction tap
                                        // moves both fighters instead of changing the action. The
                                        // sign of the direction follows facing. It is positive for the
                                        // key that would start action 1 from idle and negative for
                                        // the other key.
                                        pushFighters(playerSprites, enemySprites, playerFighter.getDirection());// 角色移动，推动
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, -playerFighter.getDirection());// 角色移动，推动
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, -playerFighter.getDirection());// 角色移动，推动
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, playerFighter.getDirection());// 角色移动，推动
                                    }
                                }
                                break;
                            case 128:
                                // In this group, masks 128, 512 and 1024 all give action 9, 256
                                // gives 10 and 262144 gives 8.
                                playerFighter.action = 9;
                                break;
                            case 256:
                                playerFighter.action = 10;
                                break;
                            case 512:
                                playerFighter.action = 9;
                                break;
                            case 1024:
                                playerFighter.action = 9;
                                break;
                            case 262144:
                                playerFighter.action = 8;
                                break;
                            }
                            break;
                        case 11:
                            if (keyMask == 512) {
                                // From action 11 only mask 512 has an effect, and it goes through
                                // setAction rather than a direct assignment.
                                playerFighter.setAction(14);
                            }
                            break;
                        }
                    }
                    break;
                case 1:
                    if (keyMask == 262144) {
                        // In mode 1 only 262144 is accepted, and it leads to state 5.
                        state = 5;
                    }
                    break;
                case 3:
                case 5:
                case 7:
                    // Modes 3, 5 and 7 handle the pause keys before combat input, so these two
                    // keys never reach the action table. 4096 opens state 20 and 2048 opens the
                    // pause menu, state 12. Both record 6 as the state to return to.
                    if (keyMask == 4096) {
                        returnState = 6;
                        state = 20;
                    } else if (keyMask == 2048) {
                        returnState = 6;
                        state = 12;
                    } else if (enemyFighter.getHealth() > 0) {
                        // Same action table as mode 0, with two differences. The 262144 key
                        // depends on chainStep, and actions 12 and 13 also accept mask 512.
                        switch (playerFighter.action) {
                        case 0:
                            switch (keyMask) {
                            case 1:
                                playerFighter.action = 4;
                                break;
                            case 2:
                                playerFighter.action = 18;
                                break;
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            case 16:
                                playerFighter.action = 19;
                                break;
                            case 32:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 5;
                                } else {
                                    playerFighter.action = 6;
                                }
                                break;
                            case 64:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 6;
                                } else {
                                    playerFighter.action = 5;
                                }
                                break;
                            case 128:
                                playerFighter.action = 16;
                                break;
                            case 256:
                                playerFighter.action = 17;
                                break;
                            case 512:
                                playerFighter.action = 14;
                                break;
                            case 1024:
                                playerFighter.action = 30;
                                break;
                            case 262144:
                                // 根据角色发动不同的技能
                                if (playerFighter.chainStep == 0) {
                                    playerFighter.action = 11;
                                } else if (playerFighter.chainStep == 1) {
                                    playerFighter.setAction(12);
                                } else if (playerFighter.chainStep == 2) {
                                    playerFighter.setAction(13);
                                }
                                break;
                            }
                            break;
                        case 1:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            default:
                                playerFighter.action = 0;
                                break;
                            }
                            break;
                        case 2:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            default:
                                playerFighter.action = 0;
                                break;
                            }
                            break;
                        case 3:
                            switch (keyMask) {
                            case 1:
                                playerFighter.action = 4;
                                break;
                            case 2:
                                playerFighter.action = 18;
                                break;
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            case 16:
                                playerFighter.action = 19;
                                break;
                            case 32:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 5;
                                } else {
                                    playerFighter.action = 6;
                                }
                                break;
                            case 64:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 6;
                                } else {
                                    playerFighter.action = 5;
                                }
                                break;
                            case 128:
                                playerFighter.action = 16;
                                break;
                            case 256:
                                playerFighter.action = 17;
                                break;
                            case 512:
                                playerFighter.action = 14;
                                break;
                            case 1024:
                                playerFighter.action = 30;
                                break;
                            case 262144:
                                if (playerFighter.chainStep == 0) {
                                    playerFighter.action = 11;
                                } else if (playerFighter.chainStep == 1) {
                                    playerFighter.setAction(12);
                                } else if (playerFighter.chainStep == 2) {
                                    playerFighter.setAction(13);
                                }
                                break;
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 28:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, playerFighter.getDirection());// 角色移动，推动
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, -playerFighter.getDirection());// 角色移动，推动
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, -playerFighter.getDirection());// 角色移动，推动
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, playerFighter.getDirection());// 角色移动，推动
                                    }
                                }
                                break;
                            case 128:
                                playerFighter.action = 9;
                                break;
                            case 256:
                                playerFighter.action = 10;
                                break;
                            case 512:
                                playerFighter.action = 9;
                                break;
                            case 1024:
                                playerFighter.action = 9;
                                break;
                            case 262144:
                                playerFighter.action = 8;
                                break;
                            }
                            break;
                        case 11:
                        case 12:
                        case 13:
                            // Any of the three special actions can be followed by action 14 on
                            // mask 512.
                            if (keyMask == 512) {
                                playerFighter.setAction(14);
                            }
                            break;
                        }
                    }
                    break;
                case 8:
                    // Any key in mode 8 clears the stored stage, resets mode to 0 and moves to
                    // state 18.
                    stageProgress = 0;
                    mode = 0;
                    state = 18;
                    break;
                case 9:
                    // Confirm goes to state 4 and back goes to state 18. Both reset messageIndex.
                    if (keyMask == 262144) {
                        messageIndex = 0;
                        state = 4;
                    } else if (keyMask == 4096) {
                        messageIndex = 0;
                        state = 18;
                        System.gc();
                    }
                    break;
                case 10:
                    // The confirm key pages through failMessages while messageIndex is below the length
                    // minus 2. From there on, confirm leaves to state 4. For example, with 5 lines
                    // confirm steps messageIndex 0, 1, 2, 3, and the next confirm at 3 starts state
                    // 4. Back leaves to state 18 from any page, but only the final-page branch
                    // resets messageIndex.
                    if (messageIndex < failMessages.length - 2) {
                        if (keyMask == 262144) {
                            messageIndex++;
                        } else if (keyMask == 4096) {
                            state = 18;
                            currentMessage = null;
                            System.gc();
                        }
                    } else {
                        if (keyMask == 262144) {
                            messageIndex = 0;
                            state = 4;
                            currentMessage = null;
                        } else if (keyMask == 4096) {
                            messageIndex = 0;
                            state = 18;
                            currentMessage = null;
                            System.gc();
                        }
                    }
                    break;
            }
            break;
        case 7:
            if (keyMask == 4096) {
                state = 2;
            }
            break;
        case 8:// 帮助文字滚动
            if (keyMask == 2 || keyMask == 8) {
                // Help scrolls in steps of 35 between 0 and 350. Masks 2 and 8 scroll down and
                // masks 1 and 4 scroll up. 350 is exactly ten steps, so starting from 0 the offset
                // always lands on a multiple of 35 within that range. Back resets it to 0 and
                // returns to the main menu.
                if (helpScroll < 350) {
                    helpScroll += 35;
                }
            } else if (keyMask == 4 || keyMask == 1) {
                if (helpScroll > 0) {
                    helpScroll -= 35;
                }
            } else if (keyMask == 4096) {
                helpScroll = 0;
                state = 2;
            }
            break;
        case 12:// 暂停菜单
            switch (keyMask) {
                case 1:
                case 4:
                    // Moving up from the first option wraps round to option 2.
                    if (pauseMenuIndex == 0) {
                        pauseMenuIndex = 2;
                    } else {
                        pauseMenuIndex--;
                    }
                    break;
                case 2:
                case 8:
                    pauseMenuIndex++;
                    break;
                case 2048:
                case 262144:
                    switch (pauseMenuIndex) {
                        // Resume drops both images and returns to the state that opened the menu.
                        // It also resets stepCounter and the selection.
                        case 0:
                            pauseMenuItemsImage = null;
                            pauseMenuBackImage = null;
                            state = returnState;
                            stepCounter = 0;
                            pauseMenuIndex = 0;
                            break;
                        case 1:
                            // Option 1 opens the quit confirmation, state 23. Option 2 opens help,
                            // state 21.
                            state = 23;
                            break;
                        case 2:
                            state = 21;
                            break;
                    }
                    break;
                case 4096:
                    // Back also resumes, but it leaves stepCounter and pauseMenuIndex as they are
                    // and requests garbage collection.
                    pauseMenuItemsImage = null;
                    pauseMenuBackImage = null;
                    state = returnState;
                    System.gc();
                    break;
            }
            break;
        case 14:// 剧情：按键跳到下一段
            // Each press jumps stepCounter to the end of the current cutscene segment. A value
            // that lies between one segment's end and the next segment's start falls through every
            // branch, and the press does nothing. The gaps are 176 to 179, 336 to 359, 488 to 499,
            // 560 to 574, 618 to 649, 695 to 709, 740 to 759 and 790 to 814. For example, at 100 a
            // press sets 176, at 178 nothing happens, and at 200 it sets 336. The branches must
            // stay in ascending order of threshold, because each test relies on the branches above
            // it having ruled out smaller values.
            if (stepCounter < 176) {
                stepCounter = 176;
            } else if (stepCounter >= 180) {
                if (stepCounter < 336) {
                    stepCounter = 336;
                } else if (stepCounter >= 340 && stepCounter >= 360) {
                    if (stepCounter < 410) {
                        stepCounter = 410;
                    } else if (stepCounter < 444) {
                        // Between 410 and 443, a press skips to 444 only once the first player
                        // sprite reports state 21. Until then the press is ignored.
                        if (playerSprites[0].getAnimation() == 21) {
                            stepCounter = 444;
                        }
                    } else if (stepCounter < 488) {
                        stepCounter = 488;
                    } else if (stepCounter >= 500) {
                        if (stepCounter < 560) {
                            stepCounter = 560;
                        } else if (stepCounter >= 575) {
                            if (stepCounter < 618) {
                                stepCounter = 618;
                            } else if (stepCounter >= 650) {
                                if (stepCounter < 695) {
                                    stepCounter = 695;
                                } else if (stepCounter >= 710) {
                                    if (stepCounter < 740) {
                                        stepCounter = 740;
                                    } else if (stepCounter >= 760) {
                                        if (stepCounter < 790) {
                                            stepCounter = 790;
                                        } else if (stepCounter >= 800 && stepCounter >= 815) {
                                            if (stepCounter < 850) {
                                                stepCounter = 850;
                                            } else if (stepCounter < 860) {
                                                stepCounter = 860;
                                            } else if (stepCounter < 980) {
                                                stepCounter = 980;
                                            } else {
                                                flashCount = 0;
                                                stepCounter = 0;
                                                System.gc();
                                                state = 2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break;
        case 15:
            switch (mode) {
                case 2:
                    // In mode 2 any key starts the fight by switching to mode 3 with the page
                    // counter reset.
                    messageIndex = 0;
                    mode = 3;
                    break;
                case 3:
                    if (keyMask == 4096) {
                        // Same handling as state 6, but returnState is 15, so the pause menu and
                        // state 20 come back to this state.
                        returnState = 15;
                        state = 20;
                    } else if (keyMask == 2048) {
                        returnState = 15;
                        state = 12;
                    } else if (enemyFighter.getHealth() > 0) {
                        switch (playerFighter.action) {
                        case 0:
                            switch (keyMask) {
                            case 1:
                                playerFighter.action = 4;
                                break;
                            case 2:
                                playerFighter.action = 18;
                                break;
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            case 16:
                                playerFighter.action = 19;
                                break;
                            case 32:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 5;
                                } else {
                                    playerFighter.action = 6;
                                }
                                break;
                            case 64:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 6;
                                } else {
                                    playerFighter.action = 5;
                                }
                                break;
                            case 128:
                                playerFighter.action = 16;
                                break;
                            case 256:
                                playerFighter.action = 17;
                                break;
                            case 512:
                                playerFighter.action = 14;
                                break;
                            case 1024:
                                playerFighter.action = 30;
                                break;
                            case 262144:
                                if (playerFighter.chainStep == 0) {
                                    playerFighter.action = 11;
                                } else if (playerFighter.chainStep == 1) {
                                    playerFighter.setAction(12);
                                } else if (playerFighter.chainStep == 2) {
                                    playerFighter.setAction(13);
                                }
                                break;
                            }
                            break;
                        case 1:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            default:
                                playerFighter.action = 0;
                                break;
                            }
                            break;
                        case 2:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            default:
                                playerFighter.action = 0;
                                break;
                            }
                            break;
                        case 3:
                            switch (keyMask) {
                            case 1:
                                playerFighter.action = 4;
                                break;
                            case 2:
                                playerFighter.action = 18;
                                break;
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            case 16:
                                playerFighter.action = 19;
                                break;
                            case 32:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 5;
                                } else {
                                    playerFighter.action = 6;
                                }
                                break;
                            case 64:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 6;
                                } else {
                                    playerFighter.action = 5;
                                }
                                break;
                            case 128:
                                playerFighter.action = 16;
                                break;
                            case 256:
                                playerFighter.action = 17;
                                break;
                            case 512:
                                playerFighter.action = 14;
                                break;
                            case 1024:
                                playerFighter.action = 30;
                                break;
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 28:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, playerFighter.getDirection());// 角色移动，推动
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, -playerFighter.getDirection());// 角色移动，推动
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 21;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, -playerFighter.getDirection());// 角色移动，推动
                                    }
                                } else {
                                    if (keyMask == lastKeyState) {
                                        playerFighter.action = 20;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, playerFighter.getDirection());// 角色移动，推动
                                    }
                                }
                                break;
                            case 128:
                                playerFighter.action = 9;
                                break;
                            case 256:
                                playerFighter.action = 10;
                                break;
                            case 512:
                                playerFighter.action = 9;
                                break;
                            case 1024:
                                playerFighter.action = 9;
                                break;
                            case 262144:
                                playerFighter.action = 8;
                                break;
                            }
                            break;
                        case 11:
                        case 12:
                        case 13:
                            if (keyMask == 512) {
                                playerFighter.setAction(14);
                            }
                            break;
                        }
                    }
                    break;
                case 8:// 胜利信息
                    if (keyMask == 262144) {
                        // winMessages holds one entry, so the first confirm already takes the else
                        // branch. The stage counter advances and play continues in state 4.
                        if (messageIndex < winMessages.length - 1) {
                            messageIndex++;
                        } else {
                            messageIndex = 0;
                            // stageProgress is static, so the advanced stage survives new GameScreen
                            // instances. It reaches the record store only through saveScore.
                            stageProgress++;
                            state = 4;
                            currentMessage = null;
                        }
                    }
                    break;
                case 9:
                    // Either confirm key retries from stage 0. reset must run before the health is
                    // read, so that savedHealth shows the restored value.
                    if (keyMask == 262144 || keyMask == 2048) {
                        messageIndex = 0;
                        stageProgress = 0;
                        playerFighter.resetHealth();
                        savedHealth = playerFighter.getHealth();
                        state = 4;
                        System.gc();
                    } else if (keyMask == 4096) {
                        messageIndex = 0;
                        stageProgress = 0;
                        state = 18;
                        currentMessage = null;
                        System.gc();
                    }
                    break;
            }
            break;
        case 16:
            // In state 16 only mode 3 reads keys, and every other mode ignores presses. The pause
            // keys and the action table match those of state 15, with 16 recorded as the return
            // state.
            if (mode == 3) {
                if (keyMask == 4096) {
                    returnState = 16;
                    state = 20;
                } else if (keyMask == 2048) {
                    returnState = 16;
                    state = 12;
                } else if (enemyFighter.getHealth() > 0) {
                    switch (playerFighter.action) {
                    case 0:
                        switch (keyMask) {
                        case 1:
                            playerFighter.action = 4;
                            break;
                        case 2:
                            playerFighter.action = 18;
                            break;
                        case 4:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            } else {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                } else {
                                    playerFighter.action = 2;
                                }
                            }
                            break;
                        case 8:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                } else {
                                    playerFighter.action = 2;
                                }
                            } else {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            }
                            break;
                        case 16:
                            playerFighter.action = 19;
                            break;
                        case 32:
                            if (playerFighter.facingLeft) {
                                playerFighter.action = 5;
                            } else {
                                playerFighter.action = 6;
                            }
                            break;
                        case 64:
                            if (playerFighter.facingLeft) {
                                playerFighter.action = 6;
                            } else {
                                playerFighter.action = 5;
                            }
                            break;
                        case 128:
                            playerFighter.action = 16;
                            break;
                        case 256:
                            playerFighter.action = 17;
                            break;
                        case 512:
                            playerFighter.action = 14;
                            break;
                        case 1024:
                            playerFighter.action = 30;
                            break;
                        case 262144:
                            if (playerFighter.chainStep == 0) {
                                playerFighter.action = 11;
                            } else if (playerFighter.chainStep == 1) {
                                playerFighter.setAction(12);
                            } else if (playerFighter.chainStep == 2) {
                                playerFighter.setAction(13);
                            }
                            break;
                        }
                        break;
                    case 1:
                        switch (keyMask) {
                        case 4:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            } else {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                } else {
                                    playerFighter.action = 2;
                                }
                            }
                            break;
                        case 8:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                } else {
                                    playerFighter.action = 2;
                                }
                            } else {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            }
                            break;
                        default:
                            playerFighter.action = 0;
                            break;
                        }
                        break;
                    case 2:
                        switch (keyMask) {
                        case 4:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            } else if (keyMask == lastKeyState) {
                                playerFighter.action = 21;
                            }
                            break;
                        case 8:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                }
                            } else {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            }
                            break;
                        default:
                            playerFighter.action = 0;
                            break;
                        }
                        break;
                    case 3:
                        switch (keyMask) {
                        case 1:
                            playerFighter.action = 4;
                            break;
                        case 2:
                            playerFighter.action = 18;
                            break;
                        case 4:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            } else if (keyMask == lastKeyState) {
                                playerFighter.action = 21;
                            }
                            break;
                        case 8:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                }
                            } else {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            }
                            break;
                        case 16:
                            playerFighter.action = 19;
                            break;
                        case 32:
                            if (playerFighter.facingLeft) {
                                playerFighter.action = 5;
                            } else {
                                playerFighter.action = 6;
                            }
                            break;
                        case 64:
                            if (playerFighter.facingLeft) {
                                playerFighter.action = 6;
                            } else {
                                playerFighter.action = 5;
                            }
                            break;
                        case 128:
                            playerFighter.action = 16;
                            break;
                        case 256:
                            playerFighter.action = 17;
                            break;
                        case 512:
                            playerFighter.action = 14;
                            break;
                        case 1024:
                            playerFighter.action = 30;
                            break;
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 28:
                        switch (keyMask) {
                        case 4:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 20;
                                } else {
                                    pushFighters(playerSprites, enemySprites, playerFighter.getDirection());// 角色移动，推动
                                }
                            } else {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                } else {
                                    pushFighters(playerSprites, enemySprites, -playerFighter.getDirection());// 角色移动，推动
                                }
                            }
                            break;
                        case 8:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 21;
                                } else {
                                    pushFighters(playerSprites, enemySprites, -playerFighter.getDirection());// 角色移动，推动
                                }
                            } else {
                                if (keyMask == lastKeyState) {
                                    playerFighter.action = 20;
                                } else {
                                    pushFighters(playerSprites, enemySprites, playerFighter.getDirection());// 角色移动，推动
                                }
                            }
                            break;
                        case 128:
                            playerFighter.action = 9;
                            break;
                        case 256:
                            playerFighter.action = 10;
                            break;
                        case 512:
                            playerFighter.action = 9;
                            break;
                        case 1024:
                            playerFighter.action = 9;
                            break;
                        case 262144:
                            playerFighter.action = 8;
                            break;
                        }
                        break;
                    case 11:
                    case 12:
                    case 13:
                        if (keyMask == 512) {
                            playerFighter.setAction(14);
                        }
                        break;
                    }
                }
            }
            break;
        case 20:
            if (keyMask == 4096) {
                // Only back leaves state 20, and it returns to whichever combat state opened it.
                state = returnState;
            }
            break;
        case 21:// 帮助文字滚动
            // Same scrolling as the main-menu help, but back returns to the pause menu, state 12.
            if (keyMask == 2 || keyMask == 8) {
                if (helpScroll < 350) {
                    helpScroll += 35;
                }
            } else if (keyMask == 4 || keyMask == 1) {
                if (helpScroll > 0) {
                    helpScroll -= 35;
                }
            } else if (keyMask == 4096) {
                helpScroll = 0;
                state = 12;
            }
            break;
        case 22:// 游戏退出
            // Any key exits. The state goes back to 0, the start flag is set if needed and the
            // main menu screen is shown.
            state = 0;
            markStarted();
            midlet.menu.show(midlet.menu.mainScreen);
            break;
        case 23:
            switch (keyMask) {
                // Confirm leaves the fight for state 18, dropping both images and resetting
                // stepCounter and the pause selection. Back returns to the pause menu.
                case 2048:
                case 262144:
                    pauseMenuItemsImage = null;
                    pauseMenuBackImage = null;
                    state = 18;
                    stepCounter = 0;
                    pauseMenuIndex = 0;
                    break;
                case 4096:
                    state = 12;
                    break;
            }
            break;
        }
    }

    /** 按键释放事件。 */
    public final void keyReleased(int keyCode) {
        int keyMask = toButtonMask(keyCode);
        // Only the combat states 6, 15 and 16 record the release for double-tap detection and stop
        // walking.
        if (state == 6 || state == 15 || state == 16) {// 战斗中
            lastKeyState = keyMask;
            // 松开方向键时停止移动
            switch (keyMask) {
            // Releasing mask 4 ends action 2 in either facing, but ends action 1 only when
            // facingLeft. Releasing mask 8 ends action 1 in either facing, but ends action 2 only
            // when facingLeft.
            case 4:
                switch (playerFighter.action) {
                case 1:
                    if (playerFighter.facingLeft) {
                        playerFighter.action = 0;
                    }
                    break;
                case 2:
                    playerFighter.action = 0;
                    break;
                }
                break;
            case 8:
                switch (playerFighter.action) {
                case 1:
                    playerFighter.action = 0;
                    break;
                case 2:
                    if (playerFighter.facingLeft) {
                        playerFighter.action = 0;
                    }
                    break;
                }
                break;
            }
        } // if end
        // The bit is cleared in every state, after the combat handling.
        keyState &= ~keyMask;
    }

    /** 清空按键缓存。 */
    public final void clearKeys() {
        // Drops all held-key bits. lastKeyState is left as it is, so a later press can still
        // count as a double tap.
        keyState = 0;
    }


    /**
     * Each time the canvas becomes visible, the start flag is set if it is not already.
     */
    public final void showNotify() {
        markStarted();
    }

    /**
     * Only the first call changes initialized. Later calls have no effect.
     */
    private void markStarted() {
        if (!initialized) {
            initialized = true;
        }
    }

    // 保存数据到RMS
    private static void saveScore() {
        // Stores stageProgress as a single 4-byte int in the record store "saveGame", creating the
        // store on first use. Any exception is printed and swallowed, so callers cannot tell
        // whether the save succeeded.
        try {
            RecordStore rms = RecordStore.openRecordStore("saveGame", true);
            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos1);
            dos.writeInt(stageProgress);
            // 添加(写入)记录
            byte[] storybuf = baos1.toByteArray();
            // In a store that has never held a record, addRecord receives id 1. After that, record
            // 1 is overwritten, so the store keeps a single record.
            if (rms.getNumRecords() == 0) {
                rms.addRecord(storybuf, 0, storybuf.length);
            } else {
                rms.setRecord(1, storybuf, 0, storybuf.length);
            }
            // The stream is closed only after toByteArray has taken a copy of the written bytes.
            dos.close();
            rms.closeRecordStore();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    // 从RMS读出所保存的数据
    private static int loadScore() {
        // Reads record 1 back into stageProgress and returns it. It returns 0 when the store has no
        // records or when reading fails. In both of those cases stageProgress keeps its previous
        // value, so the return value and the field can differ.
        try {
            RecordStore rms = RecordStore.openRecordStore("saveGame", true);
            if (rms.getNumRecords() == 0) {
                return 0;
            }
            byte[] storybuf = rms.getRecord(1);
            // readInt needs the 4 bytes that saveScore writes. A shorter record throws and ends in
            // the catch block.
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(storybuf));
            stageProgress = dis.readInt();
            dis.close();
            rms.closeRecordStore();
            System.gc();
        } catch (Exception ex) {
        	ex.printStackTrace();
            return 0;
        }
        return stageProgress;
    }
}
