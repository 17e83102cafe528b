/*
 * Acts as a menu displayable that draws nothing itself. Building it creates the GameScreen and
 * starts that screen's thread, and each time it is shown it clears the game screen's keys and
 * hands the display over. openMore and exit build their canvas on first use and reuse it
 * afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

/**
 * 菜单画布(显示时转到游戏主界面)
 * 
 */
public final class MenuCanvas extends Canvas {
	/** Midlet实例 */
	private MainMidlet midlet;
	/** 游戏主界面 */
	public GameScreen mainScreen;
	/** 频道确认画布 */
	private ChannelConfirmCanvas channel;
	/** 更多游戏画布 */
	private MoreGamesCanvas moreGames;
	
	/**
	 * 构造函数，创建游戏主界面并启动其线程
	 * @param midlet Midlet实例
	 */
	public MenuCanvas(MainMidlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		mainScreen = new GameScreen(midlet);
		// The game screen's thread runs from construction on, before the screen is first made
		// current.
		new Thread(mainScreen).start();
	}
	
	/**
	 * 绘制函数（无内容）
	 */
	protected final void paint(Graphics g) {
		
	}
	
	/**
	 * 显示时转到游戏主界面(清空在其他画布上松开的按键)
	 */
	protected final void showNotify() {
		// Clearing comes before the switch, so the game screen's first tick sees no key state left
		// from another canvas.
		mainScreen.clearKeys();
		show(mainScreen);
	}
	
	/**
	 * 显示画布
	 * @param d 要显示的画布
	 */
	public final void show(Displayable d) {
		midlet.display.setCurrent(d);
	}
	
	/**
	 * 更多游戏(频道确认画布)
	 */
	public final void openMore() {
		if(channel == null) {
			channel = new ChannelConfirmCanvas(midlet);
		}
		show(channel);
	}
	
	/**
	 * 退出游戏(更多精彩游戏画布)
	 */
	public final void exit() {
		if(moreGames == null) {
			moreGames = new MoreGamesCanvas(midlet);
		}
		show(moreGames);
	}
	
	/**
	 * 恢复游戏
	 */
	public final void resume() {
		show(mainScreen);
	}
}
