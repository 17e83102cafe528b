package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 4 and 5: the story's stages, its lose prompt, its ending and the saved stage. */
public class StoryTest {
    /** After a frame of the current phase, knocks the fighter out and plays on until `until` holds. */
    private static void knockOut(GameScreen gs, String fighter, BooleanSupplier until) {
        Phone.frames(gs, 1);
        FightTest.fighter(gs, fighter).setHealth(0);
        for (int i = 0; i < 500 && !until.getAsBoolean(); i++) {
            Phone.frames(gs, 1);
        }
        assertTrue(until.getAsBoolean());
    }

    private static boolean at(GameScreen gs, int state, int mode) {
        return Phone.getInt(gs, "state") == state && Phone.getInt(gs, "mode") == mode;
    }

    /** Beats the enemy's three phases (modes 3, 5, 7) and plays on until `state`. */
    private static void beatEnemy(GameScreen gs, int state) {
        knockOut(gs, "enemyFighter", () -> at(gs, 6, 5));
        knockOut(gs, "enemyFighter", () -> at(gs, 6, 7));
        knockOut(gs, "enemyFighter", () -> at(gs, state, 8));
    }

    private static int stage(GameScreen gs) {
        return Phone.getInt(gs, "stageProgress");
    }

    private static int savedStage() throws Exception {
        RecordStore rms = RecordStore.openRecordStore("saveGame", false);
        try {
            return new DataInputStream(new ByteArrayInputStream(rms.getRecord(1))).readInt();
        } finally {
            rms.closeRecordStore();
        }
    }

    @Test
    public void beatingEnemiesClearsStagesUpToTheEndingAndLosingOffersARetry() throws Exception {
        GameScreen gs = FightTest.fight(0, 6);
        beatEnemy(gs, 4);
        FightTest.untilFight(gs, 6);
        assertEquals(2, stage(gs));
        assertEquals("progress is saved", 2, savedStage());
        RandomSpawner player = FightTest.fighter(gs, "playerFighter");
        for (int bar = 0; bar < 2; bar++) {
            knockOut(gs, "playerFighter", () -> player.getHealth() == 95 && at(gs, 6, 3));
        }
        knockOut(gs, "playerFighter", () -> at(gs, 6, 9));
        Phone.press(gs, Phone.FIRE);
        FightTest.untilFight(gs, 6);
        assertEquals("the same stage again", 2, stage(gs));
        // As if stages 2 to 8 were won: clearing stage 10 leads to the ending, then to the menu.
        Phone.set(gs, "stageProgress", 10);
        beatEnemy(gs, 17);
        Phone.framesUntil(gs, "state", 2);
    }

    @Test
    public void continueLoadsTheSavedStage() throws Exception {
        GameScreen gs = Phone.screen();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(4);
        RecordStore rms = RecordStore.openRecordStore("saveGame", true);
        rms.addRecord(bytes.toByteArray(), 0, 4);
        rms.closeRecordStore();
        Phone.framesUntil(gs, "state", 2);
        Phone.press(gs, Phone.DOWN);
        Phone.frames(gs, 1);
        Phone.press(gs, Phone.FIRE);
        Phone.press(gs, Phone.FIRE);
        FightTest.untilFight(gs, 6);
        assertEquals(4, stage(gs));
        // Stage 4's enemy is the fighter drawn from /aaa.png (blue), stage 0's the one from /aa2.png.
        AnimatedSprite enemy = ((AnimatedSprite[]) Phone.get(gs, "enemySprites"))[0];
        assertEquals(0x2050b0, FightTest.pixel((Image) Phone.get(enemy, "image"), 0, 0));
    }
}
