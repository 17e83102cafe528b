/*
 * Runs a two-step exit flow. In state 0 it asks whether to quit: the bottom-left label or key -6
 * moves to state 1, and the bottom-right label or key -7 returns to the menu. State 1 shows a
 * promotional screen over back.png, where left opens a URL through the platform and then ends the
 * MIDlet, and right just ends it. A background thread repaints every 40 ms, so a state change
 * shows on the next frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

/**
 * 更多精彩游戏画布
 * 
 */
public final class MoreGamesCanvas extends Canvas implements Runnable {
	/** Midlet实例 */
	private MainMidlet midlet;
	/** 当前状态（0:是否退出 1:更多游戏） */
	private int state = 0;
	/** 背景图片 */
	private Image backImage;

	/**
	 * 构造函数
	 * @param midlet Midlet实例
	 */
	public MoreGamesCanvas(MainMidlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		// The repaint thread starts before back.png is loaded; this does not matter at first,
		// since state 0 never draws backImage.
		new Thread(this).start();
		try {
			this.backImage = Image.createImage("/back.png");
		} catch(IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 绘制函数
	 */
	protected final void paint(Graphics g) {
		g.setColor(0x00);
		g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		
		g.setColor(0xffffff);
		g.setFont(ScreenConfig.font);
		
		// state only moves from 0 to 1; nothing in this class sets it back.
		if(state == 0) {
			g.drawString("是否退出", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1,
					Graphics.HCENTER|Graphics.TOP);
			g.drawString("是", 0, ScreenConfig.screenHeight, 
					Graphics.LEFT|Graphics.BOTTOM);
			g.drawString("否", ScreenConfig.screenWidth, ScreenConfig.screenHeight, 
					Graphics.RIGHT|Graphics.BOTTOM);
		} else {
			g.drawImage(backImage, 0, 0, Graphics.LEFT|Graphics.TOP);
			g.drawString("更多精彩游戏", ScreenConfig.screenWidth >> 1, 
					(ScreenConfig.screenHeight >> 1) - ScreenConfig.fontHeight - 2,
					Graphics.HCENTER|Graphics.TOP);
			g.drawString("尽在游戏频道", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1,
					Graphics.HCENTER|Graphics.TOP);
			g.drawString("wap.portal.example", ScreenConfig.screenWidth >> 1, 
					(ScreenConfig.screenHeight >> 1) + ScreenConfig.fontHeight + 2,
					Graphics.HCENTER|Graphics.TOP);
			g.drawString("确定", 0, ScreenConfig.screenHeight, 
					Graphics.LEFT|Graphics.BOTTOM);
			g.drawString("退出", ScreenConfig.screenWidth, ScreenConfig.screenHeight, 
					Graphics.RIGHT|Graphics.BOTTOM);
		}
	}
	
	/**
	 * 指针事件
	 */
	public final void pointerPressed(int x, int y) {
		if(state == 0) {
			// Same strict bottom-left hit box as the two-character label: 0 < x < 2*cjkCharWidth
			// and y within the last font height.
			if(x > 0 && x < ScreenConfig.cjkCharWidth*2 && y < ScreenConfig.screenHeight 
				&& y > ScreenConfig.screenHeight - ScreenConfig.fontHeight) {
				state = 1;
			}
			if(x < ScreenConfig.screenWidth && x > ScreenConfig.screenWidth - ScreenConfig.cjkCharWidth*2 
				&& y < ScreenConfig.screenHeight && y > ScreenConfig.screenHeight - ScreenConfig.fontHeight) {
				midlet.display.setCurrent(midlet.menu);
			}
		} else {
			if(x > 0 && x < ScreenConfig.cjkCharWidth*2 && y < ScreenConfig.screenHeight 
				&& y > ScreenConfig.screenHeight - ScreenConfig.fontHeight) {
				try {
					// If buildUrl or platformRequest throws, the catch skips notifyDestroyed and
					// the screen stays.
					midlet.platformRequest(buildUrl());
					this.midlet.notifyDestroyed();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			if(x < ScreenConfig.screenWidth && x > ScreenConfig.screenWidth - ScreenConfig.cjkCharWidth*2 
				&& y < ScreenConfig.screenHeight && y > ScreenConfig.screenHeight - ScreenConfig.fontHeight) {
				this.midlet.notifyDestroyed();
			}
		}
	}
	
	/**
	 * 按键事件
	 */
	public final void keyPressed(int key) {
		if(state == 0) {
			if(key == -6) {
				state = 1;
			}
			if(key == -7) {
				midlet.display.setCurrent(midlet.menu);
			}
		} else {
			// In both states the keys follow the pointer logic: -6 matches the left label and -7
			// the right one.
			if(key == -6) {
				try {
					midlet.platformRequest(buildUrl());
					this.midlet.notifyDestroyed();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			if(key == -7) {
				this.midlet.notifyDestroyed();
			}
		}
	}
	
	/**
	 * 构造URL地址
	 * @return URL地址
	 */
	private String buildUrl() {
		String url = "http://go.portal.example/gcomm1/portal/spchannel.do"
				+ "?url=http://games.portal.example/wap/s.do?j=3channel";
		DataInputStream dataIn = null;
		try {
			// Appends one readUTF string from the "/u" resource to the base URL; a missing
			// resource or a failed read leaves the base URL.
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
	
	/**
	 * Redraws about 25 times a second; the loop never exits.
	 */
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
