package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.MainMidlet;

/** Job 1: the splash hands on to the game's main menu, with the game thread running. */
public class StartTest {
    @Test
    public void splashLeadsToTheMainMenu() throws Exception {
        MainMidlet m = Phone.midlet(true);
        assertTrue(Phone.current(m) instanceof SplashCanvas);
        GameScreen gs = m.menu.mainScreen;
        Phone.awaitMenu(m);
        assertSame(gs, Phone.current(m));
        assertEquals(2, Phone.getInt(gs, "state"));
        assertTrue(Phone.get(gs, "menuItemsImage") != null);
    }
}
