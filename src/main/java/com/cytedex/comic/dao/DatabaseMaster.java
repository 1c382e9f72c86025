/*
 * Process-wide access point to the app's greenDAO database. init opens or creates the database
 * file through a private helper. For schema version 4, that helper upgrades in place by copying
 * favorites, histories and source histories into rebuilt tables. For any other version change, or
 * any downgrade, it wipes and rebuilds all tables. The resulting session is kept in the singleton,
 * and the DAO getters forward to it, so init must run before any getter while mDaoSession is still
 * null.
 */
package com.cytedex.comic.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

public class DatabaseMaster {
    /**
     * Created on the first instance() call and kept in this static field from then on.
     */
    private static DatabaseMaster sInstance;

    private Context mContext;
    private DaoSession mDaoSession;

    private DatabaseMaster() {}

    public static DatabaseMaster instance() {
        if (sInstance == null) {
            sInstance = new DatabaseMaster();
        }
        return sInstance;
    }

    public DownloadDao getDownloadDao() {
        return mDaoSession.getDownloadDao();
    }

    public FavoriteDao getFavoriteDao() {
        return mDaoSession.getFavoriteDao();
    }

    public HistoryDao getHistoryDao() {
        return mDaoSession.getHistoryDao();
    }

    public SearchDao getSearchDao() {
        return mDaoSession.getSearchDao();
    }

    public SourceHistoryDao getSourceHistoryDao() {
        return mDaoSession.getSourceHistoryDao();
    }

    public TaskDao getTaskDao() {
        return mDaoSession.getTaskDao();
    }

    public void init(Context context) {
        // Only the first call opens the database; later calls, even with another Context, keep the
        // existing session. It reads and sets fields through sInstance, which is this same object
        // when the method is reached via instance().
        if (sInstance.mDaoSession == null) {
            mContext = context;
            // getWritableDatabase below is what triggers onCreate, onUpgrade or onDowngrade, by
            // comparing the file's stored version with DaoMaster.SCHEMA_VERSION. The null factory
            // selects the default cursor.
            DaoMaster.OpenHelper helper = new DatabaseUpgradeHelper(sInstance.mContext, "com.cytedex.comic.db", null);
            DaoMaster master = new DaoMaster(helper.getWritableDatabase());
            // newSession gives a session-scoped identity cache, shared by every caller of the DAO
            // getters.
            sInstance.mDaoSession = master.newSession();
        }
    }

    private static final class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {

        public DatabaseUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * 数据迁移
         * @param database 数据库
         */
        void migrateLegacyTables(final Database database) {
            Cursor cursor = null;
            // A separate session is built over the database being upgraded, because the
            // singleton's session is assigned only after the helper has finished opening the file.
            DaoSession daoSession = new DaoMaster(database).newSession();

            try {
                // 收藏
                cursor = database.rawQuery("select * from FAVORITE", null);
                List<Favorite> favorites = new ArrayList<>();
                // Rows are read fully into memory before the table is dropped, because the drop
                // destroys the source data. Each column named here must exist in the version 4
                // table for the read to succeed; a failure reaches the catch below.
                if (cursor.moveToFirst()) {
                    do {
                        Favorite favorite = new Favorite();
                        favorite.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                        favorite.setComicId(cursor.getInt(cursor.getColumnIndex("COMIC_ID")));
                        favorite.setCoverUrl(cursor.getString(cursor.getColumnIndex("COVER_URL")));
                        favorite.setTrackUrl(cursor.getString(cursor.getColumnIndex("TRACK_URL")));
                        favorite.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                        favorite.setDesc(cursor.getString(cursor.getColumnIndex("DESC")));
                        favorite.setAuthor(cursor.getString(cursor.getColumnIndex("AUTHOR")));
                        favorite.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
                        favorite.setScore(cursor.getFloat(cursor.getColumnIndex("SCORE")));
                        favorite.setGenre(cursor.getString(cursor.getColumnIndex("GENRE")));
                        // Version 4 rows hold no comic update time, so every migrated favorite
                        // starts at 0.
                        favorite.setComicUpdateTime(0L);
                        // CREATE_TIME is read as epoch milliseconds, the unit the Date constructor
                        // expects.
                        favorite.setCreateTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_TIME"))));
                        favorites.add(favorite);
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // Dropping and recreating the table gives it the version 5 column layout.
                // insertInTx then writes all copied rows in one transaction, keeping the ids set
                // on each entity above.
                FavoriteDao.dropTable(database, true);
                FavoriteDao.createTable(database, true);
                daoSession.getFavoriteDao().insertInTx(favorites);

                // 漫画历史
                cursor = database.rawQuery("select * from HISTORY", null);
                List<History> histories = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        History history = new History();
                        history.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                        history.setComicId(cursor.getInt(cursor.getColumnIndex("COMIC_ID")));
                        history.setCoverUrl(cursor.getString(cursor.getColumnIndex("COVER_URL")));
                        history.setTrackUrl(cursor.getString(cursor.getColumnIndex("TRACK_URL")));
                        history.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                        history.setDesc(cursor.getString(cursor.getColumnIndex("DESC")));
                        history.setAuthor(cursor.getString(cursor.getColumnIndex("AUTHOR")));
                        history.setIndex(cursor.getInt(cursor.getColumnIndex("INDEX")));
                        history.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
                        history.setScore(cursor.getFloat(cursor.getColumnIndex("SCORE")));
                        history.setGenre(cursor.getString(cursor.getColumnIndex("GENRE")));
                        history.setTags(cursor.getString(cursor.getColumnIndex("TAGS")));
                        // As with favorites, every migrated history row starts with a comic update
                        // time of 0.
                        history.setComicUpdateTime(0L);
                        history.setUpdateTime(new Date(cursor.getLong(cursor.getColumnIndex("UPDATE_TIME"))));
                        histories.add(history);
                    } while (cursor.moveToNext());
                }
                cursor.close();

                HistoryDao.dropTable(database, true);
                HistoryDao.createTable(database, true);
                daoSession.getHistoryDao().insertInTx(histories);

                // 源历史
                cursor = database.rawQuery("select * from SOURCE_HISTORY", null);
                List<SourceHistory> sourceHistories = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        SourceHistory sourceHistory = new SourceHistory();
                        sourceHistory.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                        sourceHistory.setComicId(cursor.getInt(cursor.getColumnIndex("COMIC_ID")));
                        sourceHistory.setSourceId(cursor.getInt(cursor.getColumnIndex("SOURCE_ID")));
                        sourceHistory.setIndex(cursor.getInt(cursor.getColumnIndex("INDEX")));
                        sourceHistory.setPage(cursor.getInt(cursor.getColumnIndex("PAGE")));
                        sourceHistory.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                        sourceHistory.setComicUpdateTime(0L);
                        sourceHistory.setUpdateTime(new Date(cursor.getLong(cursor.getColumnIndex("UPDATE_TIME"))));
                        sourceHistory.setCreateTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_TIME"))));
                        sourceHistories.add(sourceHistory);
                    } while (cursor.moveToNext());
                }

                // The source-history cursor is the last one opened, so the finally block is what
                // closes it.
                SourceHistoryDao.dropTable(database, true);
                SourceHistoryDao.createTable(database, true);
                daoSession.getSourceHistoryDao().insertInTx(sourceHistories);

                // 标签
                TagDao.createTable(database, true);

                // 下载
                DownloadDao.dropTable(database, true);
                // Downloads and tasks are not read back in. Dropping and recreating empties both
                // tables, so any stored downloads and tasks are gone after this upgrade.
                DownloadDao.createTable(database, true);

                // 下载任务
                TaskDao.dropTable(database, true);
                TaskDao.createTable(database, true);
            } catch (Exception e) {
                e.printStackTrace();
                // Thrown on, so the upgrade's transaction rolls back and no table is left half
                // migrated.
                throw new RuntimeException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Only the exact 4-to-5 step keeps user data. For example, an upgrade from 3 to 5
            // takes the else branch and wipes every table.
            if (newVersion == 5 && oldVersion == 4) {
                migrateLegacyTables(db);
            } else {
                DaoMaster.dropAllTables(db, true);
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any downgrade wipes every table and rebuilds the current schema. The raw
            // SQLiteDatabase is wrapped because dropAllTables takes greenDAO's Database type.
            DaoMaster.dropAllTables(new StandardDatabase(db), true);
            onCreate(db);
        }
    }
}
