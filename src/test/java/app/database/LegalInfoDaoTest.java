/*
 * Runs LegalInfoDao on a hand-made LegalInfo table. It checks that stored HTML loses its nav
 * block, that an unknown title reads back as "not found", and that deleteAll reports one removed
 * row.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalInfoDaoTest {

    @Test
    public void storesDocumentWithoutNavigationAndReportsMissingTitles() {
        // create(null) gives an in-memory database, so nothing persists between runs.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE LegalInfo (Title TEXT, Content TEXT);");
        LegalInfoDao dao = new LegalInfoDao(db);

        dao.saveContent("terms", "<nav><a href='/'>Home</a></nav><p>Climb safely.</p>");
        String stored = dao.getContent("terms");
        assertTrue(stored.contains("<p>Climb safely.</p>"));
        assertFalse(stored.contains("nav"));
        assertEquals("not found", dao.getContent("privacy"));

        assertEquals(1, dao.deleteAll());
        assertEquals("not found", dao.getContent("terms"));
    }
}
