package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The left gas stock: one per full pass of the gas animation (6 frames), at most 3, the full gauge
 * staying on its last frame; using gas takes one stock.
 */
public class HudTest {
    static GameCanvas hud(int updates) throws Exception {
        Phone.midlet(false);
        GameCanvas hud = new GameCanvas();
        for (int i = 0; i < updates; i++) {
            // Each call is one update; five updates make one full pass of the six frames (0 to 5).
            hud.updateLeftGas();
        }
        return hud;
    }

    @Test
    public void eachFullPassAddsOneStockUpToThree() throws Exception {
        // Four updates fall one short of a stock.
        assertEquals(0, Phone.getInt(hud(4), "leftGasCount"));
        assertEquals(1, Phone.getInt(hud(5), "leftGasCount"));
        assertEquals(2, Phone.getInt(hud(10), "leftGasCount"));
        assertEquals(3, Phone.getInt(hud(15), "leftGasCount"));
        GameCanvas full = hud(100);
        assertEquals(3, Phone.getInt(full, "leftGasCount"));
        // Frame 5 is the last of six, so a full gauge stays there.
        assertEquals(5, ((AnimatedSprite) Phone.get(full, "leftGasSprite")).getFrame());
    }

    @Test
    public void usingGasTakesOneStockAndFailsWhenEmpty() throws Exception {
        GameCanvas hud = hud(5);
        assertTrue(hud.useLeftGas());
        assertEquals(0, Phone.getInt(hud, "leftGasCount"));
        // With no stock, useLeftGas returns false and the count stays at 0.
        assertFalse(hud.useLeftGas());
        assertEquals(0, Phone.getInt(hud, "leftGasCount"));
    }
}
