/*
 * Shows a black pause screen with two centred lines; any key makes the menu canvas current and
 * calls its resume().
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

/**
 * 游戏暂停画布
 * 
 */
public final class PauseCanvas extends Canvas {
	/** Midlet实例 */
	private MainMidlet midlet;
	
	/**
	 * 构造函数
	 * @param midlet Midlet实例
	 */
	public PauseCanvas(MainMidlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
	}
	
	/**
	 * 绘制函数
	 */
	protected final void paint(Graphics g) {
		g.setColor(0x00);
		// Sizes here come from this canvas, not ScreenConfig; the lines sit 10 px above and 20 px
		// below the vertical centre.
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0xffffff);
		g.drawString("游戏暂停", this.getWidth() >> 1, 
				(this.getHeight() >> 1) - 10, 
				Graphics.HCENTER|Graphics.TOP);
		g.drawString("按任意键恢复", this.getWidth() >> 1,
				(this.getHeight() >> 1) + 20, 
				Graphics.HCENTER|Graphics.TOP);
	}
	
	/**
	 * 按键事件
	 */
	public final void keyPressed(int key) {
		midlet.display.setCurrent(midlet.menu);
		midlet.menu.resume();
	}
}
