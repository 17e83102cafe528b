package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏画布基类(按键状态、帧计时及文字换行绘制)
 * 
 */
public class BaseCanvas2 extends BaseCanvas {
	/** 当前按下的按键位(toButtonMask的值按位或) */
	int keyState;
	/** 最后一次松开的按键位 */
	int lastKeyState;
	/** 帧计数 */
	int currentFrame;
	/** 帧计数周期 */
	int frameInterval;
	/** 动画步骤,每个周期归零 */
	int animationStep;
	
	/**
	 * 绘制自动换行的文字
	 * @param g 画笔
	 * @param text 文字
	 * @param maxWidth 最大行宽
	 * @param x 起始X坐标
	 * @param y 起始Y坐标
	 * @param lineHeight 行高
	 */
	static void drawWrappedText(Graphics g, String text, int maxWidth, int x, int y,
			int lineHeight) {
		Font font = g.getFont();
		int start = 0;
		int lineWidth = 0;
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if(c == '\n') {
				g.drawSubstring(text, start, i - start, x, y, Graphics.TOP|Graphics.LEFT);
				y += lineHeight;
				start = i + 1;
				lineWidth = 0;
			} else {
				int charWidth = font.charWidth(c);
				// The i > start test lets a line hold at least one character even when that
				// character is wider than maxWidth, so the loop always moves on.
				if(lineWidth + charWidth > maxWidth && i > start) {
					g.drawSubstring(text, start, i - start, x, y, Graphics.TOP|Graphics.LEFT);
					y += lineHeight;
					start = i;
					lineWidth = 0;
				}
				lineWidth += charWidth;
			}
		}
		// Text ending in '\n' leaves nothing here to draw.
		if(start < text.length()) {
			g.drawSubstring(text, start, text.length() - start, x, y, Graphics.TOP|Graphics.LEFT);
		}
	}
}
