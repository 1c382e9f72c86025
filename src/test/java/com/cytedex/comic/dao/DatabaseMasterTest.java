/*
 * Checks that DatabaseMaster migrates a version 4 database file to version 5. legacyDatabase
 * builds the old tables and rows by hand, writes them to the app's database file and stamps
 * version 4. Each test then runs DatabaseMaster.instance().init and checks the result, either
 * through the DAOs and stores or with raw SQL. setUp clears the static instances first, so every
 * test opens the file afresh. The second test checks that an upgrade that throws partway leaves
 * the version and the favourite row unchanged.
 */
package com.cytedex.comic.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytedex.comic.favorite.FavoriteStore;
import com.cytedex.comic.favorite.HistoryStore;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseMasterTest {

    /**
     * Every static field whose type is its own declaring class is set to null by reflection. For
     * DatabaseMaster, FavoriteStore and HistoryStore this clears the kept instance, so no object
     * bound to an earlier test's database reaches this one. f.set(null, null) works only because
     * these fields are static.
     */
    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{DatabaseMaster.class, FavoriteStore.class, HistoryStore.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** A version 4 database: the tables the migration rebuilds, without the columns 5 added. */
    private static Application legacyDatabase(boolean withTags) {
        Application app = RuntimeEnvironment.getApplication();
        // The "x" path is used only to find the databases directory. That directory is created
        // here because openOrCreateDatabase cannot create a file inside a folder that does not
        // exist.
        app.getDatabasePath("x").getParentFile().mkdirs();
        // The file name here is the same one the failure test reopens after init.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("com.cytedex.comic.db"), null);
        db.execSQL("CREATE TABLE \"FAVORITE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"COMIC_ID\" INTEGER,"
                + " \"COVER_URL\" TEXT, \"TRACK_URL\" TEXT, \"TITLE\" TEXT, \"DESC\" TEXT, \"AUTHOR\" TEXT,"
                + " \"STATUS\" TEXT, \"SCORE\" REAL, \"GENRE\" TEXT, \"CREATE_TIME\" INTEGER)");
        db.execSQL("CREATE TABLE \"HISTORY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"COMIC_ID\" INTEGER,"
                + " \"COVER_URL\" TEXT, \"TRACK_URL\" TEXT, \"TITLE\" TEXT, \"DESC\" TEXT, \"AUTHOR\" TEXT, \"INDEX\" INTEGER,"
                + " \"STATUS\" TEXT, \"SCORE\" REAL, \"GENRE\" TEXT," + (withTags ? " \"TAGS\" TEXT," : "") + " \"UPDATE_TIME\" INTEGER)");
        db.execSQL("CREATE TABLE \"SOURCE_HISTORY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"COMIC_ID\" INTEGER,"
                + " \"SOURCE_ID\" INTEGER, \"INDEX\" INTEGER, \"PAGE\" INTEGER, \"TITLE\" TEXT,"
                + " \"UPDATE_TIME\" INTEGER, \"CREATE_TIME\" INTEGER)");
        // download tables of an older layout, which the upgrade replaces
        db.execSQL("CREATE TABLE \"TASK\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"COMIC_ID\" INTEGER)");
        db.execSQL("CREATE TABLE \"DOWNLOAD\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"COMIC_ID\" INTEGER)");
        // Builds SEARCH with the current greenDAO schema. The false argument leaves out IF NOT
        // EXISTS.
        SearchDao.createTable(new StandardDatabase(db), false);
        // The rows get fixed ids 3, 4 and 5, all for comic 7, so the test can check that ids and
        // values survive the table rebuild.
        db.execSQL("INSERT INTO FAVORITE (_id, COMIC_ID, TITLE, SCORE, CREATE_TIME) VALUES (3, 7, ?, 4.5, 1000)",
                new Object[]{"Sea Voyage"});
        db.execSQL("INSERT INTO HISTORY (_id, COMIC_ID, TITLE, \"INDEX\", UPDATE_TIME) VALUES (4, 7, ?, 12, 2000)",
                new Object[]{"Sea Voyage"});
        if (withTags) {
            db.execSQL("UPDATE HISTORY SET TAGS = 'a,b'");
        }
        db.execSQL("INSERT INTO SOURCE_HISTORY (_id, COMIC_ID, SOURCE_ID, \"INDEX\", PAGE, UPDATE_TIME, CREATE_TIME)"
                + " VALUES (5, 7, 70, 12, 9, 2000, 1000)");
        // The user_version is what the open helper compares against its own version to decide
        // whether to run the upgrade. The handle is closed so DatabaseMaster opens the file on its
        // own.
        db.setVersion(4);
        db.close();
        return app;
    }

    @Test
    public void upgradeFrom4To5KeepsFavoritesAndHistoriesAndRenewsTheDownloadTables() {
        Application app = legacyDatabase(true);

        DatabaseMaster.instance().init(app);

        Favorite favorite = FavoriteStore.getInstance().findByComicId(7);
        assertEquals(3L, favorite.getId().longValue());
        assertEquals("Sea Voyage", favorite.getTitle());
        assertEquals(4.5f, favorite.getScore(), 0f);
        assertEquals(1000L, favorite.getCreateTime().getTime());
        // For a row that existed before the upgrade, the column added in version 5 reads as 0, not
        // null.
        assertEquals(0L, favorite.getComicUpdateTime().longValue());
        History history = HistoryStore.getInstance().findByComicId(7);
        assertEquals(12, history.getIndex().intValue());
        assertEquals("a,b", history.getTags());
        assertEquals(2000L, history.getUpdateTime().getTime());
        SourceHistory sourceHistory = DatabaseMaster.instance().getSourceHistoryDao().load(5L);
        assertEquals(70, sourceHistory.getSourceId().intValue());
        assertEquals(9, sourceHistory.getPage().intValue());
        assertEquals(1000L, sourceHistory.getCreateTime().getTime());
        // version 5 columns are usable after the upgrade
        sourceHistory.setSourceName("mirror");
        DatabaseMaster.instance().getSourceHistoryDao().update(sourceHistory);
        // Inserting full Task and Download objects would not fit the old two-column TASK and
        // DOWNLOAD tables, so these inserts show the tables were replaced.
        DatabaseMaster.instance().getTaskDao().insert(new Task(null, 7, 70, "mirror", 1, "1", "1", null, 0, 0, 2, null));
        DatabaseMaster.instance().getDownloadDao().insert(new Download(null, 7, null, null, "Sea Voyage",
                null, null, null, 4.5f, null, null, null, null));
    }

    @Test
    public void upgradeThatFailsPartwayIsThrownAndLeavesVersion4AsItWas() {
        Application app = legacyDatabase(false); // HISTORY lacks its TAGS column
        // init is expected to let the upgrade's RuntimeException escape.
        try {
            DatabaseMaster.instance().init(app);
            fail("upgrade succeeded");
        } catch (RuntimeException expected) {
        }
        // The file is reopened directly rather than through DatabaseMaster, so no second upgrade
        // attempt runs before the checks.
        SQLiteDatabase db = app.openOrCreateDatabase("com.cytedex.comic.db", 0, null);
        assertEquals(4, db.getVersion());
        Cursor c = db.rawQuery("SELECT TITLE FROM FAVORITE WHERE _id = 3", null);
        // One row means favourite 3 is still there after the failed upgrade.
        assertEquals(1, c.getCount());
        assertEquals(-1, c.getColumnIndex("COMIC_UPDATE_TIME")); // not rebuilt
        c.close();
        db.close();
    }
}
