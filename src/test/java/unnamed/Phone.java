package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import main.MainMidlet;

/** The game on MicroEmulator's headless 240x320 device, with an in-memory record store. */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2;

    private static boolean booted;

    /** Boots the device once per JVM, empties the record store and builds a MainMidlet. */
    static MainMidlet midlet(boolean start) throws Exception {
        synchronized (Phone.class) {
            if (!booted) {
                System.setProperty("java.awt.headless", "true");
                Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory", "--quiet" });
                booted = true;
            }
        }
        ((Common) MIDletBridge.getMicroEmulator()).getRecordStoreManager().deleteStores();
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MainMidlet m;
        try {
            m = new MainMidlet();
            if (start) {
                MIDletBridge.getMIDletAccess(m).startApp();
            }
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
        flush(m);
        return m;
    }

    /** The game screen of a midlet that was not started: its thread never updates it, the test does. */
    static GameScreen screen() throws Exception {
        return midlet(false).menu.mainScreen;
    }

    /** Waits until every event queued so far (screen changes, keys) has run on the event thread. */
    static void flush(MainMidlet m) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        m.display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("event thread stuck");
        }
    }

    static Displayable current(MainMidlet m) {
        return Display.getDisplay(m).getCurrent();
    }

    /** Presses and releases a key as the device sends it to the current screen. */
    static void key(MainMidlet m, int code) throws InterruptedException {
        MIDletBridge.getMIDletAccess(m).getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess(m).getDisplayAccess().keyReleased(code);
        flush(m);
    }

    /** Waits up to five seconds until the current screen is the given one. */
    static void await(MainMidlet m, Displayable d) throws InterruptedException {
        for (int i = 0; i < 100 && current(m) != d; i++) {
            Thread.sleep(50);
        }
        flush(m);
    }

    /** Waits until the game thread has brought the shown game screen to the main menu (state 2). */
    static void awaitMenu(MainMidlet m) throws InterruptedException {
        GameScreen gs = m.menu.mainScreen;
        await(m, gs);
        for (int i = 0; i < 100 && getInt(gs, "state") != 2; i++) {
            Thread.sleep(50);
        }
    }

    /** One frame as the game thread runs it, then one paint: some states move on while painting. */
    static void frames(GameScreen gs, int n) {
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < n; i++) {
            gs.update();
            gs.paint(g);
        }
    }

    /** Frames until the screen's state is the wanted one; fails after a limit. */
    static void framesUntil(GameScreen gs, String field, int value) {
        for (int i = 0; i < 2000; i++) {
            if (getInt(gs, field) == value) {
                return;
            }
            frames(gs, 1);
        }
        throw new AssertionError(field + " never became " + value + ", is " + getInt(gs, field));
    }

    static void press(GameScreen gs, int code) {
        gs.keyPressed(code);
        gs.keyReleased(code);
    }

    static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(Object o, String name) {
        return ((Integer) get(o, name)).intValue();
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object o, String name, Class<?>[] types, Object... args) {
        try {
            Method method = o.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(o, args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    private Phone() {
    }
}
