/*
 * Maps GDUserAddress objects to the USER_ADDRESS table through greenDAO's AbstractDao, which calls
 * these hooks: bindValues when writing, readKey and readEntity when loading, and
 * updateKeyAfterInsert after an insert. Column positions 0 (_id) and 1 (ADDRESS) are shared by the
 * Properties ordinals, the CREATE TABLE statement, the bind indexes (position plus one) and the
 * cursor offsets. A new column must therefore take the same position in every one of them.
 */
package com.lanravio.sevenlover.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_ADDRESS".
 */
public class GDUserAddressDao extends AbstractDao<GDUserAddress, Long> {

    public static final String TABLENAME = "USER_ADDRESS";

    /**
     * Properties of entity GDUserAddress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are the cursor offsets used in readEntity; the true flag marks Id as the
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Address = new Property(1, String.class, "address", false, "ADDRESS");
    };

    public GDUserAddressDao(DaoConfig config) {
        super(config);
    }

    public GDUserAddressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_ADDRESS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ADDRESS' TEXT);"); // 1: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_ADDRESS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GDUserAddress entity) {
        // Clearing first matters because the statement is reused: a null field is skipped below
        // and must end up as NULL, not as the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code can read a
        // row that has other columns in front of it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GDUserAddress readEntity(Cursor cursor, int offset) {
        GDUserAddress entity = new GDUserAddress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // address
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDUserAddress entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(GDUserAddress entity, long rowId) {
        // The id column is an INTEGER PRIMARY KEY, so SQLite's row id is the key, and it is copied
        // into the entity here.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GDUserAddress entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
