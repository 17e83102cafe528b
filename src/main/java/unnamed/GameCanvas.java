/*
 * Draws a two-sided status display on a full-screen canvas: a centred portrait, two mirrored
 * health bars, count sprites and, once start() is called, flame sprites with up to three gas icons
 * per side. The constructor cuts every HUD image from the single face.png atlas and then drops the
 * atlas reference. Callers set bar widths and colour states. Each tick they call
 * updateLeftGas/updateRightGas to fill gas charges, and useLeftGas/useRightGas to spend them.
 * paint only reads this state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 游戏画面
 * 
 */
public final class GameCanvas extends BaseCanvas {
	/** 图像资源 */
	private Image faceImage;
	/** 血条顶部图像 */
	private Image topImage;
	/** 血条左侧头部图像 */
	private Image leftCap;
	/** 血条右侧头部图像 */
	private Image rightCap;
	/** 血条主体图像（左） */
	private Image leftBar;
	/** 血条主体图像（右） */
	private Image rightBar;
	/** 剩余气槽图标（左） */
	private Image leftGasIcon;
	/** 剩余气槽图标（右） */
	private Image rightGasIcon;
	/** 标记图像 */
	private Image markImage;
	/** 指示图像 */
	private Image indicatorImage;
	
	/** 左侧血条宽度,范围0~95 */
	private int leftBarWidth = 95;
	/** 右侧血条宽度,范围0~95 */
	private int rightBarWidth = 95;
	
	/** 左侧计时器（未使用） */
	private int leftFlashTimer = 0;
	/** 右侧计时器（未使用） */
	private int rightFlashTimer = 0;
	
	/** 剩余气槽 */
	private int leftGasCount = 0;
	/** 剩余气槽 */
	private int rightGasCount = 0;
	
	/** 左侧喷发器火焰精灵 */
	private AnimatedSprite leftGasSprite;
	/** 右侧喷发器火焰精灵*/
	private AnimatedSprite rightGasSprite;
	/** 计数（左）*/
	private AnimatedSprite leftCountSprite;
	/** 计数（右） */
	private AnimatedSprite rightCountSprite;
	
	/** 开始游戏 */
	private boolean started;
	
	/** 左侧血条的颜色状态 */
	private int leftBarState = 0;
	/** 右侧血条的颜色状态 */
	private int rightBarState = 0;
	
	/**
	 * 构造函数
	 */
	public GameCanvas() {
		// 左侧喷发器火焰
		leftGasSprite = new AnimatedSprite("/gas.sprite", "/gas.png");
		// Both sides load the same sprite files, but each is its own AnimatedSprite, so their
		// frames advance independently.
		rightGasSprite = new AnimatedSprite("/gas.sprite", "/gas.png");
		// The gas sprites are anchored at the two bottom corners; the right one uses animation 2.
		leftGasSprite.setPosition(0, height);
		rightGasSprite.setPosition(width, height);
		rightGasSprite.setAnimation((byte)2);
		// 计数（左）
		leftCountSprite = new AnimatedSprite("/count.sprite", "/count.png");
		rightCountSprite = new AnimatedSprite("/count.sprite", "/count.png");
		// 初始状态
		started = false;
		// Both count sprites start on frame 1 and sit 6 px either side of the centre line at y =
		// 43.
		leftCountSprite.setFrame((byte)1);
		rightCountSprite.setFrame((byte)1);
		leftCountSprite.setPosition(width/2 - 6, 43);
		rightCountSprite.setPosition(width/2 + 6, 43);
		// 图像资源
		faceImage = loadImage("/face.png");
		// 顶部头像及血条区
		topImage = cropImage(faceImage, 98, 0, 38, 25, Sprite.TRANS_NONE); // 头像
		// Each crop takes x, y, width and height from the atlas, then a transform. TRANS_MIRROR
		// flips the region horizontally, so one source region serves both sides. It is applied to
		// the right cap and right bar, but to the left gas icon.
		leftCap = cropImage(faceImage, 0, 3, 2, 19, Sprite.TRANS_NONE); // 左侧头部
		rightCap = cropImage(faceImage, 0, 3, 2, 19, Sprite.TRANS_MIRROR); // 右侧头部
		leftBarState = 0; // 左侧绿血
		rightBarState = 0; // 右侧绿血
		leftBar = cropImage(faceImage, 2, 0, 96, 25, Sprite.TRANS_NONE); // 左侧血条
		rightBar = cropImage(faceImage, 2, 0, 96, 25, Sprite.TRANS_MIRROR); // 右侧血条
		leftGasIcon = cropImage(faceImage, 142, 21, 8, 4, Sprite.TRANS_MIRROR); // 气槽（左）
		rightGasIcon = cropImage(faceImage, 142, 21, 8, 4, Sprite.TRANS_NONE); // 气槽（右）
		markImage = cropImage(faceImage, 137, 22, 4, 3, Sprite.TRANS_NONE); // 标志
		// indicatorImage and markImage refer to the same cropped image.
		indicatorImage = markImage; // 指示
		// 回收原图像
		faceImage = null;
	}
	
	/**
	 * 将指定宽度映射到在血条宽度内
	 * @param mw 指定宽度
	 * @param maxW 最大宽度
	 * @param barW 血条宽度
	 * @return 映射后的宽度
	 */
	private static int scale(int mw, int maxW, int barW) {
		// For inputs in the bar range this returns mw unchanged. For example, 60 << 10 = 61440, *
		// 95 = 5836800, / 95 = 61440, and >> 10 gives 60.
		return (mw << 10) * 95 / 95 >> 10;
	}
	
	/**
	 * 设置左侧血条宽度
	 * @param width 血条宽度
	 */
	final void setLeftBarWidth(int width) {
		leftBarWidth = scale(width, 95, 95);
	}
	
	/**
	 * 设置右侧血条宽度
	 * @param width 血条宽度
	 */
	final void setRightBarWidth(int width) {
		rightBarWidth = scale(width, 95, 95);
	}

	/**
	 * 加载图像
	 * @param name 文件名
	 * @return 返回图像
	 */
	private static Image loadImage(String name) {
		// Returns null if createImage throws IOException; the crops in the constructor would then
		// receive a null source.
		Image image = null;
		try {
			image = Image.createImage(name);
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		return image;
	}
	
	/**
	 * 裁剪图像
	 * @param src 图像导源
	 * @param x 图像源区域起始X坐标
	 * @param y 图像源区域起始Y坐标
	 * @param width 图像裁剪宽度
	 * @param height 图像裁剪高度
	 * @param transform 裁剪前变换
	 * @return 裁剪图像
	 */
	private static Image cropImage(Image src, int x, int y, int width,
			int height, int transform) {
		return Image.createImage(src, x, y, width, height, transform);
	}
	
	/**
	 * 绘制函数
	 */
	protected final void paint(Graphics g) {
		// 顶部头像
		g.drawImage(topImage, width / 2 - topImage.getWidth() / 2, 30,
				Graphics.LEFT | Graphics.TOP);
		// 计数
		leftCountSprite.draw(g);
		rightCountSprite.draw(g);
		
		// 左侧血条端头
		g.drawImage(leftCap, 3, 33, Graphics.LEFT | Graphics.TOP);
		// 右侧血条端头
		g.drawImage(rightCap, width - 3 - rightCap.getWidth(), 33,
				Graphics.LEFT | Graphics.TOP);
		
		// 左侧血条底层
		g.setClip(3 + leftCap.getWidth(), 30, width / 2 - topImage.getWidth() / 2
				- leftCap.getWidth() - 3, leftBar.getHeight());
		// The clip above limits this background to the strip between the left cap (x = 5) and the
		// portrait. At width 240 the portrait's left edge is 120 - 19 = 101, so the clip is 96 px
		// wide and exactly fits the 96 px image drawn at x = 5. On narrower screens the image's
		// left part is cut off instead of covering the cap.
		g.drawImage(leftBar, width / 2 - topImage.getWidth() / 2
				- leftBar.getWidth(), 30, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, width, height);
		
		// 右侧血条底层
		g.drawImage(rightBar, width / 2 + topImage.getWidth() / 2, 30,
				Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, width, height);
		
		// 左侧血条
		if(leftBarState < 3) {
			// The layers stack red, then yellow, then green. Each layer below the current state is
			// filled at the full 95 px, and only the layer matching the state uses leftBarWidth.
			// With state 0 and width 40: red 95, yellow 95, then green 40, so green shows over
			// yellow. State 1 gives yellow over red, state 2 gives red alone, and 3 or more draws
			// no fill.
			if(g.getColor() != 0xff0000) {
				g.setColor(0xff0000);
			}
			if(leftBarState == 2) {
				// The fill is anchored at the portrait's left edge and grows leftward: x = width/2
				// - 19 - leftBarWidth, y = 36, 13 px high.
				g.fillRect(width / 2 - topImage.getWidth() / 2 - leftBarWidth, 36, 
						leftBarWidth, 13);
			} else {
				g.fillRect(width / 2 - topImage.getWidth() / 2 - 95, 36, 
						95, 13);
			}
		}
		if(leftBarState < 2) {
			if(g.getColor() != 0xfff000) {
				g.setColor(0xfff000);
			}
			if(leftBarState == 1) {
				g.fillRect(width / 2 - topImage.getWidth() / 2 - leftBarWidth, 36, 
						leftBarWidth, 13);
			} else {
				g.fillRect(width / 2 - topImage.getWidth() / 2 - 95, 36, 
						95, 13);
			}
		}
		if(leftBarState < 1) {
			if(g.getColor() != 0x00ff00) {
				g.setColor(0x00ff00);
			}
			if(leftBarState == 0) {
				g.fillRect(width / 2 - topImage.getWidth() / 2 - leftBarWidth, 36, 
						leftBarWidth, 13);
			} else {
				g.fillRect(width / 2 - topImage.getWidth() / 2 - 95, 36, 
						95, 13);
			}
		}
		
		// 右侧血条
		if(rightBarState < 3) {
			// The right bar uses the same layering, but its fills start at the portrait's right
			// edge (width/2 + 19) and grow rightward.
			if(g.getColor() != 0xff0000) {
				g.setColor(0xff0000);
			}
			if(rightBarState == 2) {
				g.fillRect(width / 2 + topImage.getWidth() / 2, 36, 
						rightBarWidth, 13);
			} else {
				g.fillRect(width / 2 + topImage.getWidth() / 2, 36, 
						95, 13);
			}
		}
		if(rightBarState < 2) {
			if(g.getColor() != 0xfff000) {
				g.setColor(0xfff000);
			}
			if(rightBarState == 1) {
				g.fillRect(width / 2 + topImage.getWidth() / 2, 36, 
						rightBarWidth, 13);
			} else {
				g.fillRect(width / 2 + topImage.getWidth() / 2, 36, 
						95, 13);
			}
		}
		if(rightBarState < 1) {
			if(g.getColor() != 0x00ff00) {
				g.setColor(0x00ff00);
			}
			if(rightBarState == 0) {
				g.fillRect(width / 2 + topImage.getWidth() / 2, 36, 
						rightBarWidth, 13);
			} else {
				g.fillRect(width / 2 + topImage.getWidth() / 2, 36, 
						95, 13);
			}
		}
		
		// 喷发火焰
		if(started) {
			leftGasSprite.draw(g);
			rightGasSprite.draw(g);
		}

		// 绘制剩余气槽图标（左）
		if(started) {
			if(leftGasCount > 0) {
				// Left icons start at x = 3, each 8 px after the last, 14 px above the bottom;
				// counts above 3 still show three.
				g.drawImage(leftGasIcon, 3, height - 14,
						Graphics.LEFT | Graphics.TOP);
			}
			if(leftGasCount > 1) {
				g.drawImage(leftGasIcon, 3 + 8, height - 14,
						Graphics.LEFT | Graphics.TOP);
			}
			if(leftGasCount > 2) {
				g.drawImage(leftGasIcon, 3 + 8 * 2, height - 14,
						Graphics.LEFT | Graphics.TOP);
			}
		}
		// 绘制剩余气槽图标（右）
		if(started) {
			if(rightGasCount > 0) {
				// Right icons use the same spacing, measured inward from the right edge.
				g.drawImage(rightGasIcon, width - 3 - rightGasIcon.getWidth(), 
						height - 14, Graphics.LEFT | Graphics.TOP);
			}
			if(rightGasCount > 1) {
				g.drawImage(rightGasIcon, width - (3 + 8) - rightGasIcon.getWidth(), 
						height - 14, Graphics.LEFT | Graphics.TOP);
			}
			if(rightGasCount > 2) {
				g.drawImage(rightGasIcon, width - (3 + 8 * 2) - rightGasIcon.getWidth(), 
						height - 14, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	
	/**
	 * 设置左侧血条颜色状态
	 * @param state 颜色状态(正值)
	 */
	final void setLeftBarState(int state) {
		leftBarState = state;
	}
	
	/**
	 * 设置右侧血条颜色状态
	 * @param state 颜色状态(正值)
	 */
	final void setRightBarState(int state) {
		rightBarState = state;
	}
	
	/**
	 * 开始显示喷发火焰及气槽图标
	 * @param init 未使用
	 */
	final void start(boolean init) {
		started = true;
	}
	
	/**
	 * 更新左侧喷发器精灵
	 */
	final void updateLeftGas() {
		// Each call advances the flame one frame while the count is below 3, and reaching the last
		// frame adds one charge. At counts 0 and 1 the sprite rewinds to frame 0 for the next
		// fill. At 2 it stays on its last frame, and once the count is 3 further calls change
		// nothing.
		if(leftGasCount == 0) {
			leftGasSprite.nextFrame();
			if(leftGasSprite.getFrame() == (leftGasSprite.getFrameCount() - 1)) {
				leftGasCount = 1;
				leftGasSprite.setFrame((byte)0);
			}
		} else if(leftGasCount == 1) {
			leftGasSprite.nextFrame();
			if(leftGasSprite.getFrame() == (leftGasSprite.getFrameCount() - 1)) {
				leftGasCount = 2;
				leftGasSprite.setFrame((byte)0);
			}
		} else if(leftGasCount == 2) {
			leftGasSprite.nextFrame();
			if(leftGasSprite.getFrame() == (leftGasSprite.getFrameCount() - 1)) {
				leftGasCount = 3;
			}
		}
	}
	
	/**
	 * 更新右侧喷发器精灵
	 */
	final void updateRightGas() {
		if(rightGasCount == 0) {
			rightGasSprite.nextFrame();
			if(rightGasSprite.getFrame() == (rightGasSprite.getFrameCount() - 1)) {
				rightGasCount = 1;
				rightGasSprite.setFrame((byte)0);
			}
		} else if(rightGasCount == 1) {
			rightGasSprite.nextFrame();
			if(rightGasSprite.getFrame() == (rightGasSprite.getFrameCount() - 1)) {
				rightGasCount = 2;
				rightGasSprite.setFrame((byte)0);
			}
		} else if(rightGasCount == 2) {
			rightGasSprite.nextFrame();
			if(rightGasSprite.getFrame() == (rightGasSprite.getFrameCount() - 1)) {
				rightGasCount = 3;
			}
		}
	}
	
	/**
	 * 使用左侧气槽
	 * @return 是否有气槽使用
	 */
	final boolean useLeftGas() {
		// Spending a charge drops the count below 3, so the next updateLeftGas call resumes
		// advancing the flame.
		if(leftGasCount > 0) {
			--leftGasCount;
			return true;
		}
		return false;
	}
	
	/**
	 * 使用右侧气槽
	 * @return 是否有气槽使用
	 */
	final boolean useRightGas() {
		if(rightGasCount > 0) {
			--rightGasCount;
			return true;
		}
		return false;
	}
}
