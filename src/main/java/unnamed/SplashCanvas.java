/*
 * Paints a black screen with a centred loading message and, each time it is shown, starts a thread
 * that sleeps two seconds and then makes the midlet's menu current.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

/**
 * 闪屏画布(显示片刻后转到菜单画布)
 * 
 */
public final class SplashCanvas extends Canvas implements Runnable {
	/** Midlet实例 */
	private MainMidlet midlet;
	
	/**
	 * 构造函数
	 * @param midlet Midlet实例
	 */
	public SplashCanvas(MainMidlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
	}
	
	/**
	 * 绘制函数
	 */
	protected final void paint(Graphics g) {
		g.setColor(0x00);
		g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		g.setColor(0xffffff);
		g.setFont(ScreenConfig.font);
		g.drawString("游戏载入中...", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1,
				Graphics.HCENTER|Graphics.TOP);
	}
	
	/**
	 * 显示时开始计时
	 */
	protected final void showNotify() {
		// Each showNotify starts one more thread, and each of them switches to the menu.
		new Thread(this).start();
	}
	
	/**
	 * 两秒后转到菜单画布
	 */
	public final void run() {
		try {
			Thread.sleep(2000);
		} catch(InterruptedException ex) {
			// An interrupted sleep still falls through to the switch below.
			ex.printStackTrace();
		}
		midlet.display.setCurrent(midlet.menu);
	}
}
