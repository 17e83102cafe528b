/*
 * Calls the screen's private saveScore and loadScore by reflection on a screen from Phone.screen,
 * which empties the record store first, so each test begins without a record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stage in the record store "saveGame": no record, and save then load. */
public class SaveTest {
    private GameScreen gs;

    @Before
    public void boot() throws Exception {
        gs = Phone.screen();
    }

    /** The stage is static: leave it at 0 for the other tests. */
    @After
    public void resetStage() {
        Phone.set(gs, "stageProgress", 0);
    }

    @Test
    public void loadingWithoutARecordGivesZeroAndKeepsTheStage() throws Exception {
        Phone.set(gs, "stageProgress", 6);
        assertEquals(0, Phone.call(gs, "loadScore", new Class<?>[0]));
        assertEquals(6, Phone.getInt(gs, "stageProgress"));
    }

    @Test
    public void theLastSavedStageComesBack() throws Exception {
        Phone.set(gs, "stageProgress", 4);
        Phone.call(gs, "saveScore", new Class<?>[0]);
        Phone.set(gs, "stageProgress", 8);
        // The second save replaces the record rather than adding one: the store ends with one
        // record, and 8 comes back.
        Phone.call(gs, "saveScore", new Class<?>[0]);
        Phone.set(gs, "stageProgress", 0);
        assertEquals(8, Phone.call(gs, "loadScore", new Class<?>[0]));
        assertEquals(8, Phone.getInt(gs, "stageProgress"));
        // Opened with create set to false, so this throws if saveScore never made the store.
        RecordStore rs = RecordStore.openRecordStore("saveGame", false);
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
    }
}
