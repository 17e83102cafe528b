/*
 * Base for full-screen canvases; the screen size is read once in the constructor and kept in width
 * and height for subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 画布基类(设置全屏模式,构造函数获得屏幕宽高)
 * 
 */
public class BaseCanvas extends Canvas {
	/** 屏幕宽度 */
	final int width;
	/** 屏幕高度 */
	final int height;
	
	/**
	 * 构造函数，设置全屏模式
	 */
	public BaseCanvas() {
		// Full-screen mode is set before the size is read, so width and height cover the whole
		// screen.
		this.setFullScreenMode(true);
		width = this.getWidth();
		height = this.getHeight();
	}
	
	/**
	 * 绘制函数（仅供子类重写）
	 */
	protected void paint(Graphics g) {
		
	}
}
