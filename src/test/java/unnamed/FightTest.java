/*
 * Drives a whole GameScreen through the Phone helper to check a story fight. fight goes from the
 * main menu into a fight (mode 3), and untilFight ticks until the wanted state. The tests then
 * seed both fighters, walk and attack, freeze and unfreeze the fight, and walk the pause menu. The
 * states seen here are 6 for the running fight, 20 for the quick pause, 12 for the pause menu, 21
 * for help and 23 for the quit question.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 8 to 10: a story fight, its quick pause and its pause menu. */
public class FightTest {
    /**
     * One seed for both fighters' generators, so the walk-and-attack loop plays out the same on
     * every run.
     */
    private static final long SEED = 1;

    /** Opens main-menu entry `entry`, takes the first fighter and plays until the fight (mode 3) runs in `state`. */
    static GameScreen fight(int entry, int state) throws Exception {
        GameScreen gs = Phone.screen();
        Phone.framesUntil(gs, "state", 2);
        for (int i = 0; i < entry; i++) {
            Phone.press(gs, Phone.DOWN);
            Phone.frames(gs, 1);
        }
        // The first fire opens the entry; the second takes the fighter highlighted at the start,
        // which is the first.
        Phone.press(gs, Phone.FIRE);
        Phone.press(gs, Phone.FIRE);
        untilFight(gs, state);
        return gs;
    }

    static void untilFight(GameScreen gs, int state) {
        // Gives up after 500 ticks; the two asserts below then show whether the state or the mode
        // was not reached.
        for (int i = 0; i < 500 && !(Phone.getInt(gs, "state") == state && Phone.getInt(gs, "mode") == 3); i++) {
            Phone.frames(gs, 1);
        }
        assertEquals(state, Phone.getInt(gs, "state"));
        assertEquals(3, Phone.getInt(gs, "mode"));
    }

    static RandomSpawner fighter(GameScreen gs, String name) {
        return (RandomSpawner) Phone.get(gs, name);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking off the alpha byte lets pixels be compared as plain 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void walkingUpAndAttackingTakesHealthOffTheEnemyAndItsBar() throws Exception {
        GameScreen gs = fight(0, 6);
        RandomSpawner enemy = fighter(gs, "enemyFighter");
        Phone.set(enemy, "random", new Random(SEED));
        Phone.set(fighter(gs, "playerFighter"), "random", new Random(SEED));
        AnimatedSprite body = ((AnimatedSprite[]) Phone.get(gs, "playerSprites"))[0];
        int x = body.getX();
        // Runs at most 50 rounds while the enemy's health is still 95. Right (key code -4) is held
        // for 20 ticks in the first round to close the distance and for 2 ticks after that, then
        // fire is pressed and 3 ticks play.
        for (int i = 0; i < 50 && enemy.getHealth() == 95; i++) {
            gs.keyPressed(-4);
            Phone.frames(gs, i == 0 ? 20 : 2);
            gs.keyReleased(-4);
            Phone.press(gs, Phone.FIRE);
            Phone.frames(gs, 3);
        }
        assertTrue("walks right", body.getX() > x);
        assertTrue("the attack hits", enemy.getHealth() < 95);
        Image screen = Image.createImage(240, 320);
        gs.paint(screen.getGraphics());
        // The enemy's bar is green from x 139 as long as its health, yellow behind: its end turns yellow.
        assertEquals(0x00ff00, pixel(screen, 139, 40));
        // At health 95 the green runs from 139 to 139 + 94. After any damage it ends sooner, so
        // this last pixel shows the yellow behind it.
        assertEquals(0xfff000, pixel(screen, 139 + 94, 40));
        Phone.frames(gs, 60);
        assertTrue("the gas gauge refills", Phone.getInt(Phone.get(gs, "hud"), "leftGasCount") > 0);
    }

    @Test
    public void rightSoftFreezesTheFightUntilPressedAgain() throws Exception {
        GameScreen gs = fight(0, 6);
        Phone.press(gs, Phone.RIGHT_SOFT);
        assertEquals(20, Phone.getInt(gs, "state"));
        // Fire, and 37 ticks played during the pause, must leave both fighters exactly as this
        // snapshot has them.
        String before = snapshot(gs);
        Phone.press(gs, Phone.FIRE);
        Phone.frames(gs, 37);
        assertEquals(20, Phone.getInt(gs, "state"));
        assertEquals(before, snapshot(gs));
        Phone.press(gs, Phone.RIGHT_SOFT);
        assertEquals(6, Phone.getInt(gs, "state"));
        // A single tick after the unfreeze must change at least one fighter's animation, frame or
        // place.
        Phone.frames(gs, 1);
        assertNotEquals(before, snapshot(gs));
    }

    /** Both fighters' animation, frame and place. */
    private static String snapshot(GameScreen gs) {
        // Holds animation/frame/x/y for the player and then the enemy, so two equal strings mean
        // neither body moved or changed frame.
        String s = "";
        for (String side : new String[] { "playerSprites", "enemySprites" }) {
            AnimatedSprite body = ((AnimatedSprite[]) Phone.get(gs, side))[0];
            s += body.getAnimation() + "/" + body.getFrame() + "/" + body.getX() + "/" + body.getY() + " ";
        }
        return s;
    }

    @Test
    public void leftSoftOpensThePauseMenuWithResumeQuitAndHelp() throws Exception {
        GameScreen gs = fight(0, 6);
        Phone.press(gs, Phone.LEFT_SOFT);
        assertEquals(12, Phone.getInt(gs, "state"));
        Phone.frames(gs, 1);
        // The first entry is highlighted when the menu opens, and fire on it resumes the fight.
        Phone.press(gs, Phone.FIRE);
        assertEquals("resume", 6, Phone.getInt(gs, "state"));
        Phone.press(gs, Phone.LEFT_SOFT);
        // One up from the first entry highlights help, and fire opens it.
        Phone.press(gs, Phone.UP);
        Phone.frames(gs, 1);
        Phone.press(gs, Phone.FIRE);
        assertEquals("help", 21, Phone.getInt(gs, "state"));
        Phone.press(gs, Phone.RIGHT_SOFT);
        assertEquals(12, Phone.getInt(gs, "state"));
        Phone.press(gs, Phone.UP);
        Phone.frames(gs, 1);
        // Another up highlights quit. The left soft key opens it too, and asks before leaving.
        Phone.press(gs, Phone.LEFT_SOFT);
        assertEquals("quit to the menu?", 23, Phone.getInt(gs, "state"));
        // Right soft declines the question and returns to the pause menu; a second right soft
        // returns to the fight.
        Phone.press(gs, Phone.RIGHT_SOFT);
        assertEquals(12, Phone.getInt(gs, "state"));
        Phone.press(gs, Phone.RIGHT_SOFT);
        assertEquals(6, Phone.getInt(gs, "state"));
    }
}
