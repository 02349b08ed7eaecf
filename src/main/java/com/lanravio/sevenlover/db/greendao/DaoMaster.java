/*
 * Sets up the greenDAO schema for seven entity tables at version 1004. Static helpers create or
 * drop every table. The open helpers create the tables on first open, and the development helper
 * rebuilds them on upgrade. The master registers each DAO class so sessions can be opened over one
 * SQLiteDatabase. Adding an entity needs matching lines in createAllTables, dropAllTables, the
 * constructor and DaoSession.
 */
package com.lanravio.sevenlover.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database; raising it makes an
     * existing database go through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1004;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        GDRecentMessageDao.createTable(db, ifNotExists);
        GDAtMessageDao.createTable(db, ifNotExists);
        GDUserAddressDao.createTable(db, ifNotExists);
        GDDraftDao.createTable(db, ifNotExists);
        GDTypeDao.createTable(db, ifNotExists);
        GDFeatureDao.createTable(db, ifNotExists);
        GDMainDataDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        GDRecentMessageDao.dropTable(db, ifExists);
        GDAtMessageDao.dropTable(db, ifExists);
        GDUserAddressDao.dropTable(db, ifExists);
        GDDraftDao.dropTable(db, ifExists);
        GDTypeDao.dropTable(db, ifExists);
        GDFeatureDao.dropTable(db, ifExists);
        GDMainDataDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies no onUpgrade; subclasses decide how to migrate.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs for a newly created database, where none of these
            // tables exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // True makes each drop tolerate a table that is already missing; onCreate then
            // rebuilds the full schema, so every stored row is discarded.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registration builds the DaoConfig kept in daoConfigMap, which DaoSession later looks up
     * by DAO class and clones.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GDRecentMessageDao.class);
        registerDaoClass(GDAtMessageDao.class);
        registerDaoClass(GDUserAddressDao.class);
        registerDaoClass(GDDraftDao.class);
        registerDaoClass(GDTypeDao.class);
        registerDaoClass(GDFeatureDao.class);
        registerDaoClass(GDMainDataDao.class);
    }
    
    /**
     * Session scope means the session hands back one cached object per key for the entities it has
     * loaded.
     */
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
