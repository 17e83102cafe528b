package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

/**
 * paint dispatches on state. Some states change state themselves, so the screen moves on as it
 * repaints.
 */
public final class GameScreen extends BaseCanvas2 implements Runnable 
{
	private long startTime;
	private int state;

	private int difficulty = 0;
	private int frameIndex = 0;
	private int frameCount2 = 7;
	private int comboCount2 = 0;
	private int comboIndex = 0;
	private int comboTimer = 0;
	private MainMidlet midlet;
	private GameCanvas hud = null;

	private Image background = null;
	private Image frameImage2 = null;

	private Image panelImage = null;
	private Image selectorImage = null;
	private Image loseImage = null;
	private Image markerNearImage = null;
	private Image helpImage = null;
	private Image iconImage = null;
	private String[] endingMessages = { "经过漫长的战斗，巫女终于解决了异变，神社回复了以往的和平!" };

	private static Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private AnimatedSprite effectSprite = null;
	private AnimatedSprite[] playerSprites = new AnimatedSprite[3];
	private AnimatedSprite[] enemySprites = new AnimatedSprite[3];
	private RandomSpawner focusedButton = null;
	private int scrollX;
	/**
	 * This is evaluated after the BaseCanvas2 constructor, using whatever height holds at that
	 * point.
	 */
	private final int groundLevel = height - 40;
	private int flashCount;
	private static int difficultyLevel;
	private int mode;
	private Image backImage = null;
	private Image frameImage = null;
	private Image progressBar;

	private void handleFireKey() {
		// keys is compared with ==, so a code only matches when it is the sole value held.
		if (keys == 262144 || keys == 2048) {
			midlet.quit();
		} else if (keys == 4096) {
			state = 2;
		}
	}

	private void handleBackKey() {
		if (keys == 4096) {
			state = 2;
		}
	}

	private void loadStartMenuImages() {
		// Each image is loaded at most once, and repeated calls reuse it.
		if (backImage == null) {
			backImage = loadImage("/startMenuBack.png");
		}
		if (frameImage == null) {
			frameImage = loadImage("/startMenu.png");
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
			comboTimer = 0;
			state = 1;
			return;
		case 1:
			comboTimer = 0;
			state = 2;
			System.gc();
			return;
		case 2:
			if (frameImage2 != null) {
				g.drawImage(frameImage2, 0, 0, 0);
			}

			// Keeps frameIndex within 0..frameCount2. A negative value jumps to the last frame,
			// and 9 wraps to 9 % 8 = 1. With frameCount2 at 7 this gives exactly the eight strip
			// frames.
			if (frameIndex < 0) {
				this.frameIndex = this.frameCount2;
			} else {
				this.frameIndex %= this.frameCount2 + 1;
			}
			if (frameIndex < 0) {
				this.frameIndex = this.frameCount2;
			} else {
				this.frameIndex %= this.frameCount2 + 1;
			}
			g.drawImage(frameImage2, 0, 0, 0);

			g.drawImage(progressBar, width >> 1, (height >> 1) + 77,
					Graphics.HCENTER | Graphics.TOP);
			// 动画
			g.setClip(69, (height >> 1) + 70, panelImage.getWidth() + 4,
					panelImage.getHeight() / 8);
			// panelImage is a vertical strip of eight equal frames. The clip is one frame tall,
			// and the image is shifted up by frameIndex frames. For example, a 160 px strip with
			// frameIndex 3 moves up 60 px and shows rows 60 to 79. Multiplying before dividing
			// keeps the rounding to a single step.
			g.drawImage(panelImage, (width >> 1), (height >> 1) + 70
					- panelImage.getHeight() * frameIndex / 8,
					Graphics.HCENTER | Graphics.TOP);
			g.setClip(0, 0, width, height);
			break;
		case 3:
			if (frameImage2 != null) {
				g.drawImage(frameImage2, 0, 0, 0);
			}

			if (comboIndex < 0) {
				comboIndex = 1;
			} else {
				comboIndex %= 2;
			}
			if (loseImage != null) {
				// loseImage is drawn twice, each time clipped to half its width. The left half is
				// moved 20 px left and the right half 20 px right, which splits it into two
				// buttons with a 40 px gap between them.
				g
						.setClip((width >> 1) - (loseImage.getWidth() >> 1)
								- 20, (height >> 1)
								- (loseImage.getHeight() >> 1), loseImage
								.getWidth() >> 1, loseImage.getHeight());
				g.drawImage(loseImage, (width >> 1)
						- (loseImage.getWidth() >> 1) - 20, (height >> 1)
						- (loseImage.getHeight() >> 1), 0);
				g
						.setClip((width >> 1) + 20, (height >> 1)
								- (loseImage.getHeight() >> 1), loseImage
								.getWidth() >> 1, loseImage.getHeight());
				g.drawImage(loseImage, (width >> 1)
						- (loseImage.getWidth() >> 1) + 20, (height >> 1)
						- (loseImage.getHeight() >> 1), 0);
			}

			// The highlight reuses loseImage's clip and position so that it covers the chosen
			// half. This needs loseImage to be loaded.
			if (comboIndex == 0) {
				g
						.setClip((width >> 1) - (loseImage.getWidth() >> 1)
								- 20, (height >> 1)
								- (loseImage.getHeight() >> 1), loseImage
								.getWidth() >> 1, loseImage.getHeight());
				g.drawImage(selectorImage, (width >> 1)
						- (loseImage.getWidth() >> 1) - 20, (height >> 1)
						- (loseImage.getHeight() >> 1), 0);
			} else {
				g
						.setClip((width >> 1) + 20, (height >> 1)
								- (loseImage.getHeight() >> 1), loseImage
								.getWidth() >> 1, loseImage.getHeight());
				g.drawImage(selectorImage, (width >> 1)
						- (loseImage.getWidth() >> 1) + 20, (height >> 1)
						- (loseImage.getHeight() >> 1), 0);
			}

			if (selectorImage != null) {
				g.drawImage(selectorImage, 5, 299 - loseImage.getHeight()
						+ comboTimer, 0);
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
			// px, so comboTimer 0 fills 10 px and comboTimer 38 fills 200 px.
			g.fillRect(11, height / 2 + 2, (width - 20) / 40
					* (comboTimer + 2), 7);

			effectSprite.draw(g);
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
			drawSubScreen(g);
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
			if (comboCount2 < 0) {
				comboCount2 = 2;
			} else {
				comboCount2 %= 3;
			}
			g.setClip(0, 0, width, height);
			if (backImage != null) {
				g.drawImage(backImage, (width >> 1) - (backImage.getWidth()>>1),
						(height >> 1) - (backImage.getHeight()>>1), 0);
			}
			if (frameImage != null) {
				// frameImage holds three stacked rows, and comboCount2 picks one of them. The rows
				// start (h/3 + 1) px apart. At height 90, row 2 starts 62 px down and is 28 px
				// tall. The position is taken from backImage, so backImage must be loaded whenever
				// frameImage is.
				g.setClip((width >> 1) - (backImage.getWidth()>>1),
						(height >> 1) - (backImage.getHeight()>>1)
								 + (frameImage.getHeight()/3+1) * comboCount2,
						frameImage.getWidth(), frameImage.getHeight()
								/ 3 - comboCount2);
				g.drawImage(frameImage, (width >> 1) - (backImage.getWidth()>>1),
						(height >> 1) - (backImage.getHeight()>>1),
						0);
			}
			break;
		case 14:
			if (background != null) {
				g.drawImage(background, 0, 0, 0);
			}
			// Resets the counters and collects garbage, then hands over to state 2 on the next
			// paint.
			comboTimer = 0;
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
			drawSubScreen(g);
			break;
		case 23:
			g.setColor(0);
			g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
			g.setColor(-1);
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
		// focusedButton. They must be set before any game scene is painted.
		if (playerSprites[1].active) {
			playerSprites[1].draw(g);
		}
		if (enemySprites[1] != null && enemySprites[1].active) {
			enemySprites[1].draw(g);
		}

		// In this level the enemy's layer-0 sprite is painted first, so the player appears on top.
		// Otherwise the order is reversed.
		if (focusedButton.level == 15) {
			if (enemySprites[0] != null && enemySprites[0].active) {
				// The ground marker depends on height above groundLevel. Within 60 px it uses
				// markerNearImage, in the next 15 px helpImage, and above that iconImage. All
				// three are centred using markerNearImage's size.
				if (enemySprites[0].getY() > groundLevel - 60) {
					g.drawImage(markerNearImage, enemySprites[0].getX()
							- (markerNearImage.getWidth() / 2), groundLevel
							- (markerNearImage.getHeight() / 2), 0);
				} else if (enemySprites[0].getY() > groundLevel - 60 - 15) {
					g.drawImage(helpImage, enemySprites[0].getX()
							- (markerNearImage.getWidth() / 2), groundLevel
							- (markerNearImage.getHeight() / 2), 0);
				} else {
					g.drawImage(iconImage, enemySprites[0].getX()
							- (markerNearImage.getWidth() / 2), groundLevel
							- (markerNearImage.getHeight() / 2), 0);

				}		

				enemySprites[0].draw(g);
			}
			if (playerSprites[0].active) {
				if (playerSprites[0].getY() > groundLevel - 60) {
					g.drawImage(markerNearImage, playerSprites[0].getX()
							- (markerNearImage.getWidth() / 2), groundLevel
							- (markerNearImage.getHeight() / 2), 0);
				} else if (playerSprites[0].getY() > groundLevel - 60 - 15) {
					g.drawImage(helpImage, playerSprites[0].getX()
							- (markerNearImage.getWidth() / 2), groundLevel
							- (markerNearImage.getHeight() / 2), 0);
				} else {
					g.drawImage(iconImage, playerSprites[0].getX()
							- (markerNearImage.getWidth() / 2), groundLevel
							- (markerNearImage.getHeight() / 2), 0);

				}		
				playerSprites[0].draw(g);
			}
		} else {
			if (playerSprites[0].active) {
				if (playerSprites[0].getY() > groundLevel - 60) {
					g.drawImage(markerNearImage, playerSprites[0].getX()
							- (markerNearImage.getWidth() / 2), groundLevel
							- (markerNearImage.getHeight() / 2), 0);
				} else if (playerSprites[0].getY() > groundLevel - 60 - 15) {
					g.drawImage(helpImage, playerSprites[0].getX()
							- (markerNearImage.getWidth() / 2), groundLevel
							- (markerNearImage.getHeight() / 2), 0);
				} else {
					g.drawImage(iconImage, playerSprites[0].getX()
							- (markerNearImage.getWidth() / 2), groundLevel
							- (markerNearImage.getHeight() / 2), 0);

				}		
				playerSprites[0].draw(g);
			}
			if (enemySprites[0] != null && enemySprites[0].active) {
				if (enemySprites[0].getY() > groundLevel - 60) {
					g.drawImage(markerNearImage, enemySprites[0].getX()
							- (markerNearImage.getWidth() / 2), groundLevel
							- (markerNearImage.getHeight() / 2), 0);
				} else if (enemySprites[0].getY() > groundLevel - 60 - 15) {
					g.drawImage(helpImage, enemySprites[0].getX()
							- (markerNearImage.getWidth() / 2), groundLevel
							- (markerNearImage.getHeight() / 2), 0);
				} else {
					g.drawImage(iconImage, enemySprites[0].getX()
							- (markerNearImage.getWidth() / 2), groundLevel
							- (markerNearImage.getHeight() / 2), 0);

				}		
				enemySprites[0].draw(g);
			}
		}

		switch (mode) {
		case 0:
		case 3:
		case 5:
		case 7:
			if (playerSprites[2] != null && playerSprites[2].active) {
				playerSprites[2].draw(g);
			}
			if (enemySprites[2] != null && enemySprites[2].active) {
				enemySprites[2].draw(g);
			}
			break;
		default:
			// Outside modes 0, 3, 5 and 7, the layer-2 sprites are switched off. They stay off
			// after the mode changes back until something reactivates them.
			if (playerSprites[2] != null) {
				playerSprites[2].active = false;
			}
			if (enemySprites[2] != null) {
				enemySprites[2].active = false;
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
			if (difficulty == 1) {
				g.setColor(0);
				g.fillRect(0, this.height/3, width, this.height/3);
				g.setColor(0xFFFFFF);
				
				// 显示结果
				g.drawString("按确定键继续", 20, this.height/2 - 10, Graphics.TOP | Graphics.LEFT);
				// difficultyLevel counts from zero, so 1 is added for display.
				g.drawString("击倒人数"+ (difficultyLevel+1), 20, this.height/2 + 10, Graphics.TOP | Graphics.LEFT);
				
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
		if (effectSprite != null && effectSprite.active) {
			effectSprite.draw(g);
		}
		if (hud != null) {
			hud.paint(g);
		}
	}
}
