/*
 * Checks GameScreen's private box test overlaps, called by reflection on a strike box and a guard
 * box from /aa1.sprite loaded without an image, in all four mirror pairings. It also checks
 * RandomSpawner's move tables, chance roll and direction with a generator seeded 7. Each pick test
 * gathers 1000 calls into the set of values seen and compares that set with the expected table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Hit boxes with and without mirroring, and RandomSpawner's picks, chance and direction. */
public class FighterRulesTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.midlet(false); // GameScreen's class needs the device
    }

    /** aa1's strike box (box 1 of animation 3, frame 3): x+10..x+40, y-52..y-28 unmirrored. */
    static AnimatedSprite strike(boolean mirrored) {
        // The anchor sits at (100, 200), so the unmirrored strike spans x 110..140 and y 148..172.
        return sprite(3, 3, 100, 200, mirrored);
    }

    /** aa1's guard box (box 1 of animation 19): x+12..x+48, y-64..y unmirrored. */
    static AnimatedSprite guard(int dx, int dy, boolean mirrored) {
        // dx and dy shift the guard's anchor away from the strike's anchor at (100, 200).
        return sprite(19, 0, 100 + dx, 200 + dy, mirrored);
    }

    static AnimatedSprite sprite(int animation, int frame, int x, int y, boolean mirrored) {
        // With a null image every animation and box still loads; only draw returns early.
        AnimatedSprite s = new AnimatedSprite("/aa1.sprite", (Image) null);
        s.setAnimation((byte) animation);
        // setFrame ignores a frame the animation does not have, leaving frame 0 after
        // setAnimation.
        s.setFrame((byte) frame);
        s.setPosition(x, y);
        s.setTransform((byte) (mirrored ? 2 : 0));
        return s;
    }

    static boolean hits(boolean strikeMirrored, int dx, int dy, boolean guardMirrored) throws Exception {
        Method m = GameScreen.class.getDeclaredMethod("overlaps", AnimatedSprite.class, int.class,
                AnimatedSprite.class, int.class);
        m.setAccessible(true);
        // Box 1 of each sprite is compared, the strike first and the guard second.
        return ((Boolean) m.invoke(null, strike(strikeMirrored), 1, guard(dx, dy, guardMirrored), 1))
                .booleanValue();
    }

    /** The strike hits the guard at x offset hit, but not left, right, above or below of it. */
    static void hitsOnlyAt(boolean strikeMirrored, boolean guardMirrored, int hit, int left, int right)
            throws Exception {
        assertTrue(hits(strikeMirrored, hit, 0, guardMirrored));
        assertFalse(hits(strikeMirrored, left, 0, guardMirrored));
        assertFalse(hits(strikeMirrored, right, 0, guardMirrored));
        // The guard's y range is y-64..y. At dy -100 that is 36..100 and at dy 100 it is 236..300,
        // and both miss the strike's 148..172.
        assertFalse(hits(strikeMirrored, hit, -100, guardMirrored));
        assertFalse(hits(strikeMirrored, hit, 100, guardMirrored));
    }

    @Test
    public void unmirroredBoxesOverlapOnlyWhereTheyMeet() throws Exception {
        // The guard spans x 112+dx..148+dx. At -33 that is 79..115 and meets the strike's
        // 110..140. At -50 it ends at 98 and at 40 it starts at 152.
        hitsOnlyAt(false, false, -33, -50, 40);
    }

    @Test
    public void aMirroredFirstBoxIsReflectedAroundItsAnchor() throws Exception {
        // Mirroring about x 100 turns the strike's +10..+40 into 60..90. The guard at -60 spans
        // 52..88 and meets it; at -100 (12..48) and at 25 (137..173) it misses.
        hitsOnlyAt(true, false, -60, -100, 25);
    }

    @Test
    public void aMirroredSecondBoxIsReflectedAroundItsAnchor() throws Exception {
        // The mirrored guard spans 52+dx..88+dx. At 60 that is 112..148 and meets the strike's
        // 110..140; at -25 (27..63) and at 100 (152..188) it misses.
        hitsOnlyAt(false, true, 60, -25, 100);
    }

    @Test
    public void twoMirroredBoxesAreBothReflected() throws Exception {
        // The strike spans 60..90 and the mirrored guard at 33 spans 85..121, so they meet. At -40
        // the guard spans 12..48 and at 50 it spans 102..138, and both miss.
        hitsOnlyAt(true, true, 33, -40, 50);
    }

    /** A fighter with a seeded generator, at the given stage. */
    static RandomSpawner fighter(int stage) {
        RandomSpawner s = new RandomSpawner();
        // Seed 7 makes the picks repeat from run to run.
        Phone.set(s, "random", new Random(7));
        s.stage = stage;
        return s;
    }

    static Set<Integer> picks(IntSupplier pick) {
        // The TreeSet drops repeats, so the result is just the set of values seen.
        Set<Integer> seen = new TreeSet<Integer>();
        for (int i = 0; i < 1000; i++) {
            seen.add(pick.getAsInt());
        }
        return seen;
    }

    static Set<Integer> set(Integer... values) {
        return new TreeSet<Integer>(Arrays.asList(values));
    }

    @Test
    public void movesComeFromTheStageTableNearOrFarFromTheOpponent() {
        RandomSpawner s0 = fighter(0), s1 = fighter(1), s2 = fighter(2), s3 = fighter(3);
        // Stage 0 gives the near table at -49 and the far one at 50. Stage 1 does the same at 49
        // and -50, with 36 in its far table where stage 0 has 16 and 17.
        assertEquals(set(11, 18, 19, 2), picks(() -> s0.pickMove(-49)));
        assertEquals(set(19, 2, 14, 1, 30, 4, 5, 6, 20, 21, 16, 17), picks(() -> s0.pickMove(50)));
        assertEquals(set(11, 18, 19, 2), picks(() -> s1.pickMove(49)));
        assertEquals(set(19, 2, 14, 1, 30, 4, 5, 6, 20, 21, 36), picks(() -> s1.pickMove(-50)));
        // Stage 2 draws only from 34, 35 and 38, and stage 3 always gives 0.
        assertEquals(set(34, 35, 38), picks(() -> s2.pickMove(0)));
        assertEquals(set(0), picks(() -> s3.pickMove(0)));
    }

    @Test
    public void airMovesComeFromStageZerosTableOrElseStageOnes() {
        RandomSpawner s0 = fighter(0), s1 = fighter(1), s2 = fighter(2);
        // Stage 0 has its own air table, while stages 1 and 2 both give stage 1's set.
        assertEquals(set(8, 20, 21, 28, 9, 10), picks(s0::pickAirMove));
        assertEquals(set(8, 20, 21, 28, 37), picks(s1::pickAirMove));
        assertEquals(set(8, 20, 21, 28, 37), picks(s2::pickAirMove));
    }

    @Test
    public void aDashLeavesOutTheLastTwoEvasions() {
        RandomSpawner s = fighter(0);
        assertEquals(set(20, 21, 3), picks(s::pickEvasion));
        assertEquals(set(20, 21), picks(s::pickDash));
    }

    @Test
    public void chanceZeroNeverEvadesAndElevenAlwaysDoes() {
        RandomSpawner s = fighter(0);
        // No roll passes with a new fighter's chance, and every roll passes once chance is 11.
        assertEquals(set(0), picks(() -> s.rollChance() ? 1 : 0));
        s.chance = 11;
        assertEquals(set(1), picks(() -> s.rollChance() ? 1 : 0));
    }

    @Test
    public void facingLeftReversesTheDirection() {
        RandomSpawner s = new RandomSpawner();
        // The direction is a step of 4; faceLeft(false) turns its sign to negative.
        assertEquals(4, s.getDirection());
        s.faceLeft(false);
        assertEquals(-4, s.getDirection());
    }
}
