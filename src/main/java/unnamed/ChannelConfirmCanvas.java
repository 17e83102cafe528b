/*
 * Shows a black prompt asking whether to visit the game channel and quit. The bottom-left label,
 * or key -6, opens a URL built from a base string plus an optional resource and then ends the
 * MIDlet. The bottom-right label, or key -7, returns to the menu canvas. A thread started in the
 * constructor keeps repainting it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

/**
 * 频道确认画布
 * 
 */
public final class ChannelConfirmCanvas extends Canvas implements Runnable {
	/** Midlet实例 */
	private MainMidlet midlet;

	/**
	 * 构造函数
	 * @param midlet Midlet实例
	 */
	public ChannelConfirmCanvas(MainMidlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		// Starts run(), which repaints every 40 ms; its loop has no exit.
		new Thread(this).start();
	}
	
	/**
	 * 绘制函数
	 */
	protected final void paint(Graphics g) {
		g.setColor(0x00);
		// Layout uses the ScreenConfig size fields, not this canvas's own getWidth/getHeight.
		g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		g.setColor(0xffffff);
		g.setFont(ScreenConfig.font);
		g.drawString("你确定要访问游戏", ScreenConfig.screenWidth >> 1, 
				(ScreenConfig.screenHeight >> 1) - ScreenConfig.fontHeight,
				Graphics.HCENTER|Graphics.TOP);
		g.drawString("频道并退出游戏吗?", ScreenConfig.screenWidth >> 1, 
				(ScreenConfig.screenHeight >> 1) + ScreenConfig.fontHeight,
				Graphics.HCENTER|Graphics.TOP);
		g.drawString("确定", 0, ScreenConfig.screenHeight, 
				Graphics.LEFT|Graphics.BOTTOM);
		g.drawString("返回", ScreenConfig.screenWidth, ScreenConfig.screenHeight, 
				Graphics.RIGHT|Graphics.BOTTOM);
	}
	
	/**
	 * 指针事件
	 */
	public final void pointerPressed(int x, int y) {
		// Hit box for the two-character label at the bottom-left: 0 < x < 2*cjkCharWidth and y
		// within the last font height. The bounds are strict, so x == 0 misses.
		if(x > 0 && x < ScreenConfig.cjkCharWidth*2 && y < ScreenConfig.screenHeight 
			&& y > ScreenConfig.screenHeight - ScreenConfig.fontHeight) {
			try {
				// If platformRequest throws, notifyDestroyed is skipped and the prompt stays on
				// screen.
				midlet.platformRequest(buildUrl());
				midlet.notifyDestroyed();
			} catch(ConnectionNotFoundException ex) {
				ex.printStackTrace();
			}
		}
		if(x < ScreenConfig.screenWidth && x > ScreenConfig.screenWidth - ScreenConfig.cjkCharWidth*2 
			&& y < ScreenConfig.screenHeight && y > ScreenConfig.screenHeight - ScreenConfig.fontHeight) {
			midlet.display.setCurrent(midlet.menu);
		}
	}
	
	/**
	 * 按键事件
	 */
	public final void keyPressed(int key) {
		// Key -6 repeats the bottom-left label action and -7 the bottom-right one.
		if(key == -6) {
			try {
				this.midlet.platformRequest(buildUrl());
				this.midlet.notifyDestroyed();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		if(key == -7) {
			this.midlet.display.setCurrent(midlet.menu);
		}
	}
	
	/**
	 * 构造URL地址
	 * @return URL地址
	 */
	private String buildUrl() {
		String url = "http://games.portal.example/gamecms/go/jpgd";
		DataInputStream dataIn = null;
		try {
			// If present, the "/u" resource holds one readUTF string that is appended to the base
			// URL. A missing resource, or a read that fails before returning, leaves the base URL
			// unchanged.
			InputStream stream = this.getClass().getResourceAsStream("/u");
			if(stream != null) {
				dataIn = new DataInputStream(stream);
				url += dataIn.readUTF();
			}
		} catch(IOException ex) {
			ex.printStackTrace();
		} finally {
			if(dataIn != null) {
				try {
					dataIn.close();
				} catch(IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return url;
	}

	public final void run() {
		while(true) {
			try {
				Thread.sleep(40);
			} catch(InterruptedException ex) {
				ex.printStackTrace();
			}
			this.repaint();
		}
	}
}
