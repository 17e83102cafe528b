/*
 * Plays the challenge and practice fights frame by frame. Phone calls the screen's update and
 * paint directly and reads its private fields by reflection, so nothing runs on a game thread. The
 * first test wins one fight, goes on with fire to the next fight and then loses it. The second
 * checks that the practice enemy stays idle and restores itself, then leaves through the pause
 * menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 6 and 7: challenge and practice. */
public class ModesTest {
    @Test
    public void challengeBringsEnemiesOneAfterAnotherUntilTheOnlyBarIsLost() throws Exception {
        GameScreen gs = FightTest.fight(2, 15);
        Phone.frames(gs, 1);
        FightTest.fighter(gs, "enemyFighter").setHealth(0);
        Phone.framesUntil(gs, "mode", 8);
        Phone.press(gs, Phone.FIRE);
        FightTest.untilFight(gs, 15);
        assertEquals("knock-outs", 1, Phone.getInt(gs, "stageProgress"));
        FightTest.fighter(gs, "playerFighter").setHealth(0);
        Phone.framesUntil(gs, "mode", 9);
        assertEquals(15, Phone.getInt(gs, "state"));
        Phone.press(gs, Phone.RIGHT_SOFT);
        Phone.framesUntil(gs, "state", 2);
    }

    @Test
    public void practiceEnemyStandsAndRefillsUntilLeftThroughThePauseMenu() throws Exception {
        GameScreen gs = FightTest.fight(3, 16);
        RandomSpawner enemy = FightTest.fighter(gs, "enemyFighter");
        AnimatedSprite body = ((AnimatedSprite[]) Phone.get(gs, "enemySprites"))[0];
        int x = body.getX();
        for (int i = 0; i < 60; i++) {
            Phone.frames(gs, 1);
            assertEquals("stands", 0, enemy.action);
            assertEquals(x, body.getX());
        }
        assertEquals("specials refill at once", 3, Phone.getInt(Phone.get(gs, "hud"), "leftGasCount"));
        enemy.setHealth(0);
        Phone.frames(gs, 1);
        // Health was set to 0 one frame earlier and now reads 95, so the enemy is restored rather
        // than knocked out.
        assertEquals(95, enemy.getHealth());
        Phone.press(gs, Phone.LEFT_SOFT);
        Phone.press(gs, Phone.DOWN);
        Phone.frames(gs, 1);
        Phone.press(gs, Phone.FIRE);
        assertEquals(23, Phone.getInt(gs, "state"));
        Phone.press(gs, Phone.FIRE);
        Phone.framesUntil(gs, "state", 2);
    }
}
