package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

public final class GameScreen extends BaseCanvas2 implements Runnable {
    private long startTime;
    private long elapsedTime;
    private int state;
    private int frameCount;
    private int difficulty = 0;
    private int displayedHealth = 95;
    private int frameIndex = 0;
    private int frameCount2 = 7;
    private int comboCount2 = 0;
    private int comboIndex = 0;
    private int comboTimer = 0;
    private boolean paused = false;

    private MainMidlet midlet;
    private GameCanvas hud = null;

    private int cursor;
    private Image background = null;
    private Image frameImage2 = null;
    private Image panelImage = null;
    private Image buttonImage = null;
    private Image secondaryAttackImage = null;
    private Image hudImage = null;
    private Image numberImage = null;
    private Image selectorImage = null;
    private Image loseImage = null;
    private Image markerNearImage = null;
    private Image helpImage = null;
    private Image iconImage = null;
    private Image boomImage = null;

    private String[] winMessages = { "0：胜利,击倒人数：" };
    private String[] gameOverMessages = { "0：击倒人数：", "左软键\n确定键", "返回主菜单\n重新开始。" };
    private String[] endingMessages = { "经过漫长的战斗，巫女终于解决了异变，神社回复了以往的和平!" };
    private String[] failMessages = { "0：我竟然失败了，不服，再来！", "左软键\n确定键", "游戏菜单\n继续游戏。" };
    private String[] challengeMessages = { "0：新的挑战开始了！", "1：来吧！" };
    private String currentMessage = null;

    private int labelIndex = 0;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    static {
        font.stringWidth("中");
        font.getHeight();
    }

    private int gaugeValue = 0;
    private String helpText = "故事模式：\n玩家有三管生命。每个敌人每局可分为3个阶段，能力逐渐提高，每局后生命值给予回复。\n\n挑战模式：\n玩家只有一管生命。敌人源源不断地出现，尽可能的坚持到生命值用完，最后统计击倒人数。\n\n练习模式：\n供玩家练习操作，练习连续技之用。\n\n基本操作：\n6键:前进/冲刺，4键:后退/急退，1，2，3键:跳\n5，确定键:确定/攻击\n7键:横向波，9键:斜向波\n8键:击飞\n#键:反弹技，*键:乱舞技\n0键:全屏攻击技\n左软键:确定/弹出菜单\n右软键:暂停/返回\n";
    private AnimatedSprite effectSprite = null;
    private AnimatedSprite[] playerSprites = new AnimatedSprite[3];
    private AnimatedSprite[] enemySprites = new AnimatedSprite[3];
    
    private int activeSlot = 0;
    private int enemyFlashTimer;
    private int enemyHitTimer;
    private int comboStep;
    private int jumpOffset;
    private int jumpOffset2;
    private int comboCount = 0;
    private int enemyActionLock = 0;
    private int cooldown = 0;
    private int enemyActionTimer = 0;

    private RandomSpawner focusedButton = null;
    private RandomSpawner enemyFighter = null;

    
	private boolean actionStarted;
	private boolean busy;
    private RandomSpawner lastButton = null;
    private int enemyCount = 0;
    private int enemyX;
    private int scrollX;
    private int enemyHp;

    /**
     * Field initializers run before the constructor body, so these use width and height as
     * BaseCanvas2 holds them then, not after setFullScreenMode.
     */
    private final int contentWidth = width - 60;
    private final int groundLevel = height - 40;
    private int lastTick;
    private int flashCount;
    private static int difficultyLevel = 0;
    private int baseFrameDelay = 12;
    private int mode;
    private Image backImage = null;
    private Image frameImage = null;
    private Image progressBar;
    private boolean initialized;

    public GameScreen(MainMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        progressBar = loadImage("/sj.png");
        // font is static, so every new GameScreen replaces the font shared by all instances.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    // Frame loop: updates and repaints, aiming at one frame every 50 ms.
    public final void run() {
        // There is no exit condition; an interrupted sleep is printed and the loop goes on.
        while (true) {
            this.startTime = System.currentTimeMillis();

            if (this.initialized) {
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

}
