/*
 * Walks the main menu and its screens through the Phone helper, and renders GameScreen into a
 * 240x320 image to check pixels. The states read here are 2 for the main menu, 3 for character
 * select, 4 for loading, 7 for about and 8 for help; gameMode shows which play mode an entry
 * chose. Only the first test keeps its midlet in m, so only that test is parked after it runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import main.MainMidlet;

/** Jobs 2, 3, 11 and 12: the main menu, character select, help and about. */
public class MenuTest {
    private MainMidlet m;

    /** Parks the midlet on a still screen: its canvases' repaint threads would keep painting the device. */
    @After
    public void park() throws Exception {
        if (m != null) {
            // An empty Form leaves no canvas current whose thread keeps repainting.
            m.display.setCurrent(new Form(""));
            Phone.flush(m);
        }
    }

    private static int[] render(GameScreen gs) {
        Image image = Image.createImage(240, 320);
        gs.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        // Scanline 240 puts the pixel at (x, y) at index y * 240 + x, as the highlight check at
        // 160 * 240 + 180 uses.
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    @Test
    public void upAndDownPickTheEntryThatFireOrLeftSoftOpens() throws Exception {
        m = Phone.midlet(false);
        GameScreen gs = m.menu.mainScreen;
        Phone.framesUntil(gs, "state", 2);
        // State and gameMode each entry leads to; entries 4 and 7 show another screen instead.
        int[][] opens = { { 3, 0 }, { 3, 0 }, { 3, 1 }, { 3, 2 }, { 2 }, { 7 }, { 8 }, { 2 } };
        for (int entry = 0; entry <= 8; entry++) {
            // Even entries open with fire and odd ones with left soft. Entry 8 reuses opens[0],
            // since eight downs bring the cursor round to the first entry again.
            Phone.press(gs, entry % 2 == 0 ? Phone.FIRE : Phone.LEFT_SOFT);
            Phone.flush(m);
            int[] want = opens[entry % 8];
            assertEquals("entry " + entry, want[0], Phone.getInt(gs, "state"));
            if (want.length > 1) {
                assertEquals("entry " + entry, want[1], Phone.getInt(gs, "gameMode"));
            }
            if (entry == 4) {
                assertTrue(Phone.current(m) instanceof ChannelConfirmCanvas);
            } else if (entry == 7) {
                assertTrue(Phone.current(m) instanceof MoreGamesCanvas);
            }
            // Right soft goes back to the menu, and then down moves to the next entry.
            Phone.press(gs, Phone.RIGHT_SOFT);
            Phone.press(gs, Phone.DOWN);
            Phone.frames(gs, 1);
        }
        // Nine downs over eight entries leave the cursor on entry 1. Three ups then pass entries 0
        // and 7 and reach 6.
        for (int i = 0; i < 3; i++) {
            Phone.press(gs, Phone.UP);
            Phone.frames(gs, 1);
        }
        Phone.press(gs, Phone.FIRE);
        assertEquals("up from entry 1 passes the first entry and reaches entry 6", 8, Phone.getInt(gs, "state"));
    }

    @Test
    public void characterSelectPicksTheFighterThenLoadsOrGoesBack() throws Exception {
        GameScreen gs = Phone.screen();
        Phone.framesUntil(gs, "state", 2);
        Phone.press(gs, Phone.FIRE);
        assertEquals(3, Phone.getInt(gs, "state"));
        Phone.press(gs, Phone.RIGHT_SOFT);
        assertEquals(2, Phone.getInt(gs, "state"));
        Phone.press(gs, Phone.FIRE);
        Phone.press(gs, Phone.DOWN);
        Phone.frames(gs, 1);
        // Pixel (180, 160) lies inside the right button and has the highlight colour after one
        // down.
        assertEquals("the right button is highlighted", 0x6c4c8c, render(gs)[160 * 240 + 180] & 0xffffff);
        Phone.press(gs, Phone.FIRE);
        assertEquals(4, Phone.getInt(gs, "state"));
        FightTest.untilFight(gs, 6);
        // The second fighter is drawn from /aa2.png (red), the first from /aaa.png (blue).
        AnimatedSprite body = ((AnimatedSprite[]) Phone.get(gs, "playerSprites"))[0];
        assertEquals(0xb03030, FightTest.pixel((Image) Phone.get(body, "image"), 0, 0));
    }

    /** A game screen on which the main-menu entry `ups` above the first was opened with fire. */
    private static GameScreen openEntryAbove(int ups) throws Exception {
        GameScreen gs = Phone.screen();
        Phone.framesUntil(gs, "state", 2);
        // Two ups from the first entry reach entry 6 (help) and three reach entry 5 (about).
        for (int i = 0; i < ups; i++) {
            Phone.press(gs, Phone.UP);
            Phone.frames(gs, 1);
        }
        Phone.press(gs, Phone.FIRE);
        return gs;
    }

    @Test
    public void helpScrollsWithinItsTextAndGoesBack() throws Exception {
        GameScreen gs = openEntryAbove(2);
        assertEquals(8, Phone.getInt(gs, "state"));
        int[] top = render(gs);
        // Twelve downs take helpScroll from 0 to its limit of 350; twelve ups bring back the same
        // image as the top.
        for (int i = 0; i < 12; i++) {
            Phone.press(gs, Phone.DOWN);
        }
        assertEquals("scrolled to the end", 350, Phone.getInt(gs, "helpScroll"));
        assertTrue(!Arrays.equals(top, render(gs)));
        for (int i = 0; i < 12; i++) {
            Phone.press(gs, Phone.UP);
        }
        assertTrue("back at the top", Arrays.equals(top, render(gs)));
        // Scrolling once before leaving shows that going back resets helpScroll to 0.
        Phone.press(gs, Phone.DOWN);
        Phone.press(gs, Phone.RIGHT_SOFT);
        assertEquals(2, Phone.getInt(gs, "state"));
        assertEquals(0, Phone.getInt(gs, "helpScroll"));
    }

    @Test
    public void aboutShowsTheCreditsUntilRightSoft() throws Exception {
        GameScreen gs = openEntryAbove(3);
        assertEquals(7, Phone.getInt(gs, "state"));
        // More than 200 white pixels means text was drawn; fewer than a quarter of the screen
        // (19200) means the background is not white.
        long white = Arrays.stream(render(gs)).filter(p -> (p & 0xffffff) == 0xffffff).count();
        assertTrue("white text on black", white > 200 && white < 240 * 320 / 4);
        // Fire and down must leave about open; only right soft goes back to the menu.
        Phone.press(gs, Phone.FIRE);
        Phone.press(gs, Phone.DOWN);
        assertEquals(7, Phone.getInt(gs, "state"));
        Phone.press(gs, Phone.RIGHT_SOFT);
        assertEquals(2, Phone.getInt(gs, "state"));
    }
}
