/*
 * Shared layout values read by the canvases: one small system font, its metrics, and a 240×320
 * screen size.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 屏幕静态配置
 * 
 */
public final class ScreenConfig {
	// 字体
	public static final Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// 字体高度
	public static final int fontHeight = font.getHeight();
	// 单个汉字宽度
	public static final int cjkCharWidth = font.charWidth('好');
	// 屏幕宽高
	public static int screenWidth = 240;
	public static int screenHeight = 320;
}
