/*
 * Checks GameScreen's private toButtonMask through reflection, and then how taps and holds of left
 * and right set the player's action in a stage-0 story fight. Every actionAfter call boots a fresh
 * fight. The last key is either sent to keyPressed or written into keyState for one tick.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** Key codes to input bits and the double-tap dash. */
public class KeysTest {
    /**
     * Device key codes of the left and right direction keys.
     */
    static final int LEFT = -3, RIGHT = -4;
    /**
     * Names for actionAfter's two boolean arguments: the player's side of the enemy, and whether
     * the last key is pressed or only held.
     */
    static final boolean LEFT_OF_ENEMY = false, RIGHT_OF_ENEMY = true, PRESSED = false, HELD = true;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.midlet(false); // GameScreen's class needs the device
    }

    static int mask(int keyCode) throws Exception {
        Method m = GameScreen.class.getDeclaredMethod("toButtonMask", int.class);
        m.setAccessible(true);
        return ((Integer) m.invoke(null, keyCode)).intValue();
    }

    @Test
    public void everyKeyCodeHasItsBit() throws Exception {
        // Rows pair a key code with its bit. Negative codes share bits with keypad keys: -5 with
        // '5', -1 with '2', -2 with '8', -3 with '4' and -4 with '6'.
        int[][] table = { { -6, 2048 }, { -7, 4096 }, { -5, 262144 }, { '5', 262144 }, { -1, 1 },
                { '2', 1 }, { -2, 2 }, { '8', 2 }, { -3, 4 }, { '4', 4 }, { -4, 8 }, { '6', 8 },
                { '0', 16 }, { '1', 32 }, { '3', 64 }, { '7', 128 }, { '9', 256 }, { '*', 512 },
                { '#', 1024 } };
        for (int[] row : table) {
            assertEquals("key " + row[0], row[1], mask(row[0]));
        }
    }

    @Test
    public void anUnknownKeySetsNoBit() throws Exception {
        // 'a' matches no key and so sets no bit.
        assertEquals(0, mask('a'));
    }

    /** A story fight at stage 0 (mode 3), the player idle left of the enemy. */
    static GameScreen fight() throws Exception {
        GameScreen gs = Phone.screen();
        Phone.framesUntil(gs, "state", 2);
        Phone.press(gs, Phone.FIRE);
        Phone.press(gs, Phone.FIRE);
        // Waits for the story mode, then for the running fight, then plays 2 more ticks before any
        // key goes in.
        Phone.framesUntil(gs, "mode", 3);
        Phone.framesUntil(gs, "state", 6);
        Phone.frames(gs, 2);
        return gs;
    }

    static int action(GameScreen gs) {
        return ((RandomSpawner) Phone.get(gs, "playerFighter")).action;
    }

    /**
     * The player's action after the keys, each pressed and released but the last: that one is
     * pressed (keyPressed decides), or only held as the game thread's next tick sees it
     * (updateFighter decides).
     */
    static int actionAfter(boolean side, boolean held, int... keys) throws Exception {
        GameScreen gs = fight();
        // Moving the body 200 to the right puts the player on the enemy's right; the tick lets the
        // game see the new place.
        if (side == RIGHT_OF_ENEMY) {
            ((AnimatedSprite[]) Phone.get(gs, "playerSprites"))[0].move(200, 0);
            Phone.frames(gs, 1);
        }
        for (int i = 0; i < keys.length - 1; i++) {
            Phone.press(gs, keys[i]);
        }
        int last = keys[keys.length - 1];
        if (held) {
            // Writing the mask straight into keyState skips keyPressed, so the key only reaches
            // the game through the next tick.
            gs.keyState = mask(last);
            Phone.frames(gs, 1);
        } else {
            gs.keyPressed(last);
        }
        return action(gs);
    }

    @Test
    public void aSecondTapOfTheSameDirectionDashes() throws Exception {
        // Across these tests, 20 comes from two taps toward the enemy and 21 from two taps away,
        // on either side; 1 and 2 are the same split for a single tap.
        assertEquals(20, actionAfter(LEFT_OF_ENEMY, PRESSED, RIGHT, RIGHT));
        assertEquals(21, actionAfter(LEFT_OF_ENEMY, PRESSED, LEFT, LEFT));
    }

    @Test
    public void aSingleTapWalks() throws Exception {
        assertEquals(1, actionAfter(LEFT_OF_ENEMY, PRESSED, RIGHT));
        assertEquals(2, actionAfter(LEFT_OF_ENEMY, PRESSED, LEFT));
    }

    @Test
    public void rightOfTheEnemyTheTapsSwapDirections() throws Exception {
        assertEquals(20, actionAfter(RIGHT_OF_ENEMY, PRESSED, LEFT, LEFT));
        assertEquals(21, actionAfter(RIGHT_OF_ENEMY, PRESSED, RIGHT, RIGHT));
        assertEquals(1, actionAfter(RIGHT_OF_ENEMY, PRESSED, LEFT));
        assertEquals(2, actionAfter(RIGHT_OF_ENEMY, PRESSED, RIGHT));
    }

    @Test
    public void aDirectionHeldAgainAfterItsReleaseDashesOnTheNextTick() throws Exception {
        // The first tap's release, by Phone.press, is what makes the held key count as a second
        // tap.
        assertEquals(20, actionAfter(LEFT_OF_ENEMY, HELD, RIGHT, RIGHT));
        assertEquals(21, actionAfter(LEFT_OF_ENEMY, HELD, LEFT, LEFT));
        assertEquals(20, actionAfter(RIGHT_OF_ENEMY, HELD, LEFT, LEFT));
        assertEquals(21, actionAfter(RIGHT_OF_ENEMY, HELD, RIGHT, RIGHT));
    }

    @Test
    public void aDirectionHeldWithoutAnEarlierReleaseWalksOnTheNextTick() throws Exception {
        // With no earlier release, holding a direction gives a walk, 1 toward the enemy and 2
        // away.
        assertEquals(1, actionAfter(LEFT_OF_ENEMY, HELD, RIGHT));
        assertEquals(2, actionAfter(LEFT_OF_ENEMY, HELD, LEFT));
        assertEquals(1, actionAfter(RIGHT_OF_ENEMY, HELD, LEFT));
        assertEquals(2, actionAfter(RIGHT_OF_ENEMY, HELD, RIGHT));
    }
}
