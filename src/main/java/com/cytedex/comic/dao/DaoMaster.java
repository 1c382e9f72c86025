/*
 * Defines schema version 5 and ties the seven generated DAOs to one database. It creates or drops
 * their tables as a group, registers each DAO class so that its config lands in daoConfigMap, and
 * hands out DaoSession objects built from that map. The nested OpenHelper passes the version to
 * the platform helper and builds every table the first time a database file is opened.
 * DevOpenHelper adds an upgrade that drops and rebuilds all tables, losing stored rows. Callers
 * open a writable database through a helper, wrap it in a DaoMaster, then call newSession.
 */
package com.cytedex.comic.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Every OpenHelper passes this value on. When the version stored in an existing database file
     * differs from it, the helper's onUpgrade or onDowngrade runs, so raising it needs a matching
     * migration path.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, each CREATE TABLE fails if the table already exists. This is why
        // onCreate, which runs only on a new file, can pass false.
        FavoriteDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        SourceHistoryDao.createTable(db, ifNotExists);
        TaskDao.createTable(db, ifNotExists);
        SearchDao.createTable(db, ifNotExists);
        DownloadDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        FavoriteDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        SourceHistoryDao.dropTable(db, ifExists);
        TaskDao.dropTable(db, ifExists);
        SearchDao.dropTable(db, ifExists);
        DownloadDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Opening through DevOpenHelper means any stored version lower than SCHEMA_VERSION wipes
        // every table.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Every DAO must be registered here before newSession is called, because DaoSession looks
        // up and clones each config from daoConfigMap by DAO class.
        super(db, SCHEMA_VERSION);
        registerDaoClass(FavoriteDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(SourceHistoryDao.class);
        registerDaoClass(TaskDao.class);
        registerDaoClass(SearchDao.class);
        registerDaoClass(DownloadDao.class);
        registerDaoClass(TagDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key for the life of the session, so repeated
        // loads of one row return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop run even when some tables were never created.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
