/*
 * Maps GDFeature objects to the SQLite table GDFEATURE for greenDAO's AbstractDao, keyed by the
 * Long id in _id, with an integer gender and a text remark. createTable and dropTable run the DDL,
 * and bindValues fills insert and update statements. The readEntity pair and readKey read cursor
 * rows back, and updateKeyAfterInsert stores the generated row id in the entity.
 */
package com.lanravio.sevenlover.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GDFEATURE".
 */
public class GDFeatureDao extends AbstractDao<GDFeature, Long> {

    public static final String TABLENAME = "GDFEATURE";

    /**
     * Properties of entity GDFeature.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared as primitive int, so the column is never read back as null, and a gender that
         * was never set is stored as 0.
         */
        public final static Property Gender = new Property(1, int.class, "gender", false, "GENDER");
        public final static Property Remark = new Property(2, String.class, "remark", false, "REMARK");
    };

    public GDFeatureDao(DaoConfig config) {
        super(config);
    }

    public GDFeatureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'GDFEATURE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GENDER' INTEGER ," + // 1: gender
                "'REMARK' TEXT);"); // 2: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GDFEATURE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GDFeature entity) {
        // Reset first so a null id or remark skipped below goes in as NULL, not as a value left
        // from an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Gender is bound unconditionally because an int cannot be null.
        stmt.bindLong(2, entity.getGender());

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Uses the same null check as the id in readEntity, so the key and the entity agree.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GDFeature readEntity(Cursor cursor, int offset) {
        // Gender is read with getInt and no isNull check, since bindValues always writes it; a
        // NULL stored by other SQL would come back as whatever getInt returns.
        GDFeature entity = new GDFeature( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // gender
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // remark
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDFeature entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGender(cursor.getInt(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(GDFeature entity, long rowId) {
        // Called after an insert so the entity carries the id SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GDFeature entity) {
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
