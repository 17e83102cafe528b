package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MenuCanvas;
import unnamed.PauseCanvas;
import unnamed.SplashCanvas;

/**
 * 游戏主程序类
 *
 */
public class MainMidlet extends MIDlet {
	/** 菜单画布 */
	public MenuCanvas menu;
	/** display对象 */
	public Display display;
	/**  闪屏画布 */
	private SplashCanvas splash;
	/** 暂停画布 */
	public PauseCanvas pause;
	
	/**
	 * 构造函数
	 */
	public MainMidlet() {
		// The display is fetched before the canvases are built, since each canvas keeps this
		// midlet and reaches the display through it.
		display = Display.getDisplay(this);
		menu = new MenuCanvas(this);
		splash = new SplashCanvas(this);
		pause = new PauseCanvas(this);
	}
	
	/**
	 * 暂停游戏
	 */
    protected void pauseApp() {
    	display.setCurrent(pause);
    }

	/**
	 * 销毁游戏
	 */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    	
    }

	/**
	 * 启动游戏
	 */
	protected void startApp() {
		// The splash is shown on the first start only; a start after pauseApp keeps the pause
		// canvas, whose any key resumes the game.
		if(splash != null) {
			display.setCurrent(splash);
			splash = null;
		}
	}

	/**
	 * 退出游戏
	 */
	public final void quit() {
		notifyDestroyed();
		try {
			destroyApp(false);
		} catch(MIDletStateChangeException ex) {
			ex.printStackTrace();
		}
	}
}
