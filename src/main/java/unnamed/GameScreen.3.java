package unnamed;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas2 implements Runnable {
	private long frameStartTime;
	private long lastFrameTime;
	private int gameState;
	private int difficulty = 0;
	private int maxHealth = 95;
	private int selection = 0;
	private int optionCount = 7;
	private int offsetX = 0;
	private int offsetY = 0;
	private int frameCounter = 0;
	private boolean paused = false;
	private GameCanvas canvas = null;
	private Image fighterImg = null;
	private Image buttonImg = null;
	private Image hitImg = null;
	private Image altHitImg = null;
	private Image boomImg = null;
	private String[] winMessages = { "0：胜利,击倒人数：" };
	private String[] loseMessages = { "0：击倒人数：", "左软键\n确定键", "返回主菜单\n重新开始。" };
	private String[] startMessages = { "0：新的挑战开始了！", "1：来吧！" };
	private String sprite_title = null;
	private int buttonTick = 0;
	private AnimatedSprite overlaySprite = null;
	private AnimatedSprite[] playerSprites = new AnimatedSprite[3];
	private AnimatedSprite[] enemySprites = new AnimatedSprite[3];
	private int comboIndex = 0;
	private int enemyAction;
	private int comboCount = 0;
	private int recoveryTimer = 0;
	private int maxHealth2 = 0;
	private int resetTimer = 0;
	private RandomSpawner player = null;
	private RandomSpawner enemy = null;
	private boolean enemyEffectActive;
	private boolean comboTriggered;
	private static int comboThreshold;
	private int baseThreshold = 12;
	private int mode;

	private void hit() {
		frameCounter++;
		// comboThreshold is static, so this reset affects every GameScreen instance.
		comboThreshold = baseThreshold;
		saveScore();
		// The state changes only on the exact step where the counter reaches 100, not after it.
		if (frameCounter == 100) {
			gameState = 18;
		}
	}

	private AnimatedSprite[] createSprites(int index) {
		AnimatedSprite[] sprites = new AnimatedSprite[3];

		// In hard mode the index wraps around after four sprite sets
		if (difficulty == 1) {
			// In hard mode an index of 5 becomes 1. Index 3, or any index of 3 or more in the
			// other mode, falls through to the default set.
			index %= 4;
		}
		switch (index) {
			case 0:
				this.fighterImg = loadImage("/aaa.png");
				this.hitImg = loadImage("/hit2.png");
				// Each case clears the image fields of the other sets, so only the current set's
				// images stay in fields.
				this.buttonImg = null;
				this.altHitImg = null;
				sprites[0] = createSprite("/aaa.sprite", this.fighterImg, true);
				sprites[0].setAction((byte) 5);
				sprites[1] = createSprite("/hit2.sprite", this.hitImg, false);
				sprites[1].visible = false;
				break;
			case 1:
				this.buttonImg = loadImage("/aa2.png");
				this.altHitImg = loadImage("/hit2.png");
				this.fighterImg = null;
				this.hitImg = null;
				sprites[0] = createSprite("/aa2.sprite", this.buttonImg, true);
				sprites[0].setAction((byte) 5);
				sprites[1] = createSprite("/hit2.sprite", this.altHitImg, false);
				sprites[1].visible = false;
				break;
			case 2:
				this.buttonImg = loadImage("/aa1.png");
				this.altHitImg = loadImage("/hit2.png");
				this.fighterImg = null;
				this.hitImg = null;
				sprites[0] = createSprite("/aa1.sprite", this.buttonImg, true);
				sprites[0].setAction((byte) 5);
				sprites[1] = createSprite("/hit2.sprite", this.altHitImg, false);
				sprites[1].visible = false;
				break;
			default:
				// This set loads its images by resource path and starts on action 0, unlike the
				// cached sets, which start on action 5.
				sprites[0] = createSprite("/aa2.sprite", "/aa2.png", true);
				sprites[0].setAction((byte) 0);
				sprites[1] = createSprite("/hit2.sprite", "/hit2.png", false);
				sprites[1].visible = false;
				break;
		}
		// Every set gets the effect sprite in slot 2, whatever the index.
		sprites[2] = new AnimatedSprite("/boom.sprite", boomImg);
		return sprites;
	}

	/**
	 * This overload loads from a resource path; the next one reuses an already loaded Image.
	 */
	private static AnimatedSprite createSprite(String path, String imageResource, boolean flag) {
		AnimatedSprite sprite = new AnimatedSprite(path, imageResource);
		sprite.visible = flag;
		return sprite;
	}

	private static AnimatedSprite createSprite(String path, Image image, boolean flag) {
		AnimatedSprite sprite = new AnimatedSprite(path, image);
		sprite.visible = flag;
		return sprite;
	}

	private void updateState() {
		if (this.mode == 2) {
			// round start
			if (this.enemySprites[1].visible) {
				this.enemySprites[1].visible = false;
			}
			if (this.playerSprites[1].visible) {
				this.playerSprites[1].visible = false;
			}
			if (this.maxHealth2 != 0) {
				this.maxHealth2 = 0;
			}
			// buttonTick indexes startMessages here, so it must be 0 or 1 in this mode. The won
			// and lost branches use the same index on arrays of length 1 and 3.
			if (this.sprite_title != this.startMessages[this.buttonTick]) {
				this.sprite_title = this.startMessages[this.buttonTick];
			}
			this.canvas.setLeftBarWidth(this.player.getHealth());
			this.canvas.setRightBarWidth(this.enemy.getHealth());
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
			if (this.overlaySprite.getAction() == 2 && this.overlaySprite.visible) {
				this.overlaySprite.nextFrame();
				if (this.overlaySprite.getFrame() == this.overlaySprite.getFrameCount() - 1) {
					this.overlaySprite.visible = false;
				}
			}
			if (this.enemySprites[0] != null && !this.enemySprites[0].visible) {
				this.enemySprites[0].visible = true;
			}
			if (this.playerSprites[2] != null && this.playerSprites[2].getAction() != 0) {
				this.playerSprites[2].setAction((byte) 0);
			}
			if (this.enemySprites[0] != null) {
				applyAttack(this.playerSprites, this.player, this.enemySprites, this.enemy);
			}
			if (this.enemySprites[0] != null) {
				updateMoves(this.playerSprites, this.player, this.enemySprites, this.enemy);
			}
			if (this.enemySprites[0] != null) {
				// A defeated enemy clears comboIndex, so no player move step runs against it this
				// tick.
				if (this.enemy.getHealth() <= 0) {
					this.comboIndex = 0;
				}
				if (this.comboIndex == 1) {
					updateAttackHigh(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else if (this.comboIndex == 2) {
					updateAttackLow(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else if (this.comboIndex == 3) {
					updateAttackMid(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else if (this.comboIndex == 4) {
					updateLeftAttack(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else if (this.comboIndex == 5) {
					updateLeftFall(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else if (this.comboIndex == 9) {
					updateLeftRecover(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else {
					this.playerSprites[1].visible = false;
				}
				// Likewise, a defeated player stops the enemy's move step.
				if (this.player.getHealth() <= 0) {
					this.enemyAction = 0;
				}
				if (this.enemyAction == 1) {
					updateLeftSlide(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else if (this.enemyAction == 2) {
					updateRightAttack(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else if (this.enemyAction == 3) {
					updateRightFall(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else if (this.enemyAction == 4) {
					updateJump(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else if (this.enemyAction == 5) {
					updateStun(this.player, this.enemySprites, this.enemy);
				} else if (this.enemyAction == 6) {
					updateCrouch(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else if (this.enemyAction == 7) {
					updateAttackA(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else if (this.enemyAction == 8) {
					updateAttackB(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else if (this.enemyAction == 9) {
					updateAttackC(this.playerSprites, this.player, this.enemySprites, this.enemy);
				} else {
					this.enemySprites[1].visible = false;
				}
			}
			if (this.enemyEffectActive) {
				updateEffect();
			} else if (this.enemySprites[2] != null) {
				this.enemySprites[2].visible = false;
			}
			if (this.comboTriggered) {
				updateDefender();
			} else {
				this.playerSprites[2].visible = false;
			}
			// Both countdowns act only on the tick they pass through exactly 0. Round start sets
			// maxHealth2 to 0, so the first fighting tick takes it to -1, and comboCount is then
			// not cleared until something sets the counter positive.
			this.maxHealth2--;
			this.resetTimer--;
			if (this.maxHealth2 == 0) {
				this.comboCount = 0;
			}
			if (this.resetTimer == 0) {
				this.recoveryTimer = 0;
			}
			// frameCounter is also advanced by hit(). During fighting it wraps at 10, so the gas
			// bars refresh on every tenth tick, for example ticks 10, 20 and 30.
			this.frameCounter++;
			if (this.frameCounter == 10) {
				this.canvas.updateLeftGas();
				this.canvas.updateRightGas();
				this.frameCounter = 0;
			}
			this.canvas.setLeftBarWidth(this.player.getHealth());
			this.canvas.setRightBarWidth(this.enemy.getHealth());
		} else if (this.mode == 8) {
			// round won
			if (this.comboIndex != 0) {
				this.comboIndex = 0;
			}
			if (this.enemyAction != 0) {
				this.enemyAction = 0;
			}
			if (this.comboTriggered) {
				this.comboTriggered = false;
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
				updateMoves(this.playerSprites, this.player, this.enemySprites, this.enemy);
			}
			if (this.enemySprites[0] != null) {
				applyAttack(this.playerSprites, this.player, this.enemySprites, this.enemy);
			}
			if (this.player.level != 0) {
				RandomSpawner randomSpawner1 = this.player;
				int i = 0;
				randomSpawner1 = randomSpawner1;
				randomSpawner1.level = i;
			}
			if (this.enemy.level != 0) {
				RandomSpawner randomSpawner2 = this.enemy;
				int i = 0;
				randomSpawner2 = randomSpawner2;
				randomSpawner2.level = i;
			}
			// Enemy health is restored only when it is depleted, so a surviving enemy keeps its
			// remaining health.
			if (this.enemy.getHealth() <= 0) {
				this.enemy.resetHealth();
			}
			// The player's current health is kept as maxHealth when a round is won.
			this.maxHealth = this.player.getHealth();
			// winMessages has one entry, so buttonTick must be 0 when a round is won.
			if (this.sprite_title != this.winMessages[this.buttonTick]) {
				this.sprite_title = this.winMessages[this.buttonTick];
			}
			if (this.comboCount != 0) {
				this.comboCount = 0;
			}
		} else if (this.mode == 9) {
			// round lost
			if (this.enemy.stage != 0) {
				this.enemy.stage = 0;
			}
			if (this.enemy.level != 0) {
				RandomSpawner randomSpawner1 = this.enemy;
				int i = 0;
				randomSpawner1 = randomSpawner1;
				randomSpawner1.level = i;
			}
			if (this.enemySprites[0] != null) {
				updateMoves(this.playerSprites, this.player, this.enemySprites, this.enemy);
			}
			if (this.enemySprites[0] != null) {
				applyAttack(this.playerSprites, this.player, this.enemySprites, this.enemy);
			}
			if (this.player.getHealth() <= 0) {
				this.player.resetHealth();
			}
			if (this.comboCount != 0) {
				this.comboCount = 0;
			}
			if (this.sprite_title != this.loseMessages[this.buttonTick]) {
				this.sprite_title = this.loseMessages[this.buttonTick];
			}
		}
		// This runs in every mode. timedState clears only when tickCount equals tickLimit exactly.
		super.tickCount++;
		if (super.tickCount == super.tickLimit) {
			super.timedState = 0;
			super.tickCount = 0;
		}
	}
}
