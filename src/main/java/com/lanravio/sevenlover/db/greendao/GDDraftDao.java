/*
 * Maps GDDraft objects to rows of the SQLite table Draft for greenDAO's AbstractDao, keyed by the
 * Long id in column _id. createTable and dropTable issue the DDL, and bindValues writes an
 * entity's fields into an insert or update statement. The two readEntity methods and readKey turn
 * a cursor row back into fields, and updateKeyAfterInsert copies the new row id into the entity.
 * The column order in createTable, the Property ordinals, the bind indexes and the cursor offsets
 * must stay aligned.
 */
package com.lanravio.sevenlover.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Draft".
 */
public class GDDraftDao extends AbstractDao<GDDraft, Long> {

    /**
     * Must match the table name literal used by createTable and dropTable.
     */
    public static final String TABLENAME = "Draft";

    /**
     * Properties of entity GDDraft.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwerId = new Property(1, String.class, "owerId", false, "OWER_ID");
        public final static Property ModuleId = new Property(2, String.class, "moduleId", false, "MODULE_ID");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
    };

    public GDDraftDao(DaoConfig config) {
        super(config);
    }

    public GDDraftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'Draft' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OWER_ID' TEXT ," + // 1: owerId
                "'MODULE_ID' TEXT ," + // 2: moduleId
                "'CONTENT' TEXT);"); // 3: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Draft'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GDDraft entity) {
        // Clearing first leaves every parameter NULL, so a null field skipped below is written as
        // NULL rather than keeping the previous entity's value on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, so column ordinal 0 (_id) is parameter 1; a null id
            // stays NULL and SQLite assigns a new row id to the INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }

        String owerId = entity.getOwerId();
        if (owerId != null) {
            stmt.bindString(2, owerId);
        }

        String moduleId = entity.getModuleId();
        if (moduleId != null) {
            stmt.bindString(3, moduleId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is the cursor column where this entity's columns start; the id is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GDDraft readEntity(Cursor cursor, int offset) {
        GDDraft entity = new GDDraft( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // owerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // moduleId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // content
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDDraft entity, int offset) {
        // Fills an existing instance in place instead of allocating one; the field order mirrors
        // the constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModuleId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(GDDraft entity, long rowId) {
        // rowId is the SQLite row id of the insert, which equals _id because _id is the INTEGER
        // PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GDDraft entity) {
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
