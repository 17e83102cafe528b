/*
 * Checks the screens that leave or pause the game on an emulated device, where keys go through the
 * display and screen changes run on the event thread, so each step is followed by a flush or an
 * await. The menu tests drive an unstarted midlet's screen by hand. They then swap the emulator
 * for a recording proxy, so the game's URL requests and quits are noted in requests instead of
 * being carried out. The pause test starts the midlet so its game thread runs, and watches
 * comboTimer to see the fight stop and then go on. The After method undoes the proxy and the lost
 * contexts and leaves a plain form on screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

import main.MainMidlet;

/** Jobs 13 to 15: the more-games and exit screens, and the pause screen of an interrupted game. */
public class ScreensTest {
    private MicroEmulator phone;
    private MainMidlet m;
    /** MIDletBridge forgets the context a quit names: it is registered again afterwards. */
    private final List<MIDletContext> quitContexts = Collections.synchronizedList(new ArrayList<MIDletContext>());
    /** URLs the game asked the phone to open, and "quit" for each notifyDestroyed. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** From now on the phone records the game's URL requests and quits instead of carrying them out. */
    private void recordRequestsAndQuits() {
        phone = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "platformRequest":
                        requests.add((String) args[0]);
                        return false;
                    case "notifyDestroyed":
                        requests.add("quit");
                        quitContexts.add((MIDletContext) args[0]);
                        return null;
                    case "destroyMIDletContext":
                        return null;
                    default:
                        return method.invoke(phone, args);
                    }
                }));
    }

    /**
     * Restores the phone and parks the midlet on a still screen: the repaint threads of its
     * canvases would otherwise keep painting the device for the tests that follow.
     */
    @After
    public void restorePhoneAndPark() throws Exception {
        // phone stays null in the pause test, which never installs the proxy.
        if (phone != null) {
            MIDletBridge.setMicroEmulator(phone);
        }
        for (MIDletContext context : quitContexts) {
            if (context != null) {
                MIDletBridge.registerMIDletContext(context);
            }
        }
        if (m != null) {
            // setCurrent is carried out on the event thread, so flush waits for the switch before
            // the next test boots.
            m.display.setCurrent(new Form(""));
            Phone.flush(m);
        }
    }

    /** A midlet whose game screen shows the main menu with `entry` selected. */
    private MainMidlet menuAt(int entry) throws Exception {
        m = Phone.midlet(false);
        GameScreen gs = m.menu.mainScreen;
        Phone.framesUntil(gs, "state", 2);
        for (int i = 0; i < entry; i++) {
            // Each move down gets its own frame, so the screen handles one press before the next;
            // menuAt(4) means four presses and four frames.
            Phone.press(gs, Phone.DOWN);
            Phone.frames(gs, 1);
        }
        // The proxy goes in only after booting, so startup uses the real emulator.
        recordRequestsAndQuits();
        return m;
    }

    @Test
    public void moreGamesAsksThenVisitsTheChannelAndQuitsOrGoesBack() throws Exception {
        menuAt(4);
        // The key goes straight to the screen rather than through the device, so flush lets the
        // screen change it queued take effect.
        Phone.press(m.menu.mainScreen, Phone.FIRE);
        Phone.flush(m);
        assertTrue(Phone.current(m) instanceof ChannelConfirmCanvas);
        Phone.key(m, Phone.RIGHT_SOFT);
        Phone.await(m, m.menu.mainScreen);
        assertSame(m.menu.mainScreen, Phone.current(m));
        assertEquals(Collections.emptyList(), requests);
        // This key reaches the main screen through the device again, and await waits for the
        // channel screen held in the menu's field.
        Phone.key(m, Phone.FIRE);
        Phone.await(m, (Displayable) Phone.get(m.menu, "channel"));
        assertTrue(Phone.current(m) instanceof ChannelConfirmCanvas);
        Phone.key(m, Phone.LEFT_SOFT);
        assertEquals(Arrays.asList("http://games.portal.example/gamecms/go/jpgd", "quit"), requests);
    }

    @Test
    public void exitAsksThenShowsTheMoreGamesPageOrGoesBack() throws Exception {
        menuAt(7);
        Phone.press(m.menu.mainScreen, Phone.LEFT_SOFT);
        Phone.flush(m);
        assertTrue(Phone.current(m) instanceof MoreGamesCanvas);
        Phone.key(m, Phone.RIGHT_SOFT);
        Phone.await(m, m.menu.mainScreen);
        assertSame(m.menu.mainScreen, Phone.current(m));
        Phone.key(m, Phone.FIRE);
        Phone.await(m, (Displayable) Phone.get(m.menu, "moreGames"));
        assertTrue(Phone.current(m) instanceof MoreGamesCanvas);
        Phone.key(m, Phone.LEFT_SOFT);
        assertEquals("the page asks nothing yet", Collections.emptyList(), requests);
        Phone.key(m, Phone.LEFT_SOFT);
        Phone.key(m, Phone.RIGHT_SOFT);
        assertEquals(Arrays.asList("http://go.portal.example/gcomm1/portal/spchannel.do"
                + "?url=http://games.portal.example/wap/s.do?j=3channel", "quit", "quit"), requests);
    }

    @Test
    public void pausingFreezesTheFightBehindThePauseScreenUntilAnyKey() throws Exception {
        m = Phone.midlet(true);
        GameScreen gs = m.menu.mainScreen;
        Phone.awaitMenu(m);
        Phone.key(m, Phone.FIRE);
        Phone.key(m, Phone.FIRE);
        // Polls for at most 10 s (200 × 50 ms) until state is 6 and mode is 3.
        for (int i = 0; i < 200 && !(Phone.getInt(gs, "state") == 6 && Phone.getInt(gs, "mode") == 3); i++) {
            Thread.sleep(50);
        }
        MIDletBridge.getMIDletAccess(m).pauseApp();
        Phone.flush(m);
        assertTrue(Phone.current(m) instanceof PauseCanvas);
        Thread.sleep(100);
        // The fight counts comboTimer down every frame: it stands still behind the pause screen.
        int comboTimer = Phone.getInt(gs, "comboTimer");
        Thread.sleep(500);
        assertEquals(comboTimer, Phone.getInt(gs, "comboTimer"));
        MIDletBridge.getMIDletAccess(m).startApp();
        Phone.flush(m);
        assertTrue("the phone's restart keeps the pause screen", Phone.current(m) instanceof PauseCanvas);
        // Key code 35 is the MIDP pound key, standing for any key that leaves the pause screen.
        Phone.key(m, 35);
        Phone.await(m, gs);
        assertSame(gs, Phone.current(m));
        Thread.sleep(200);
        assertNotEquals("the fight goes on", comboTimer, Phone.getInt(gs, "comboTimer"));
    }
}
