/*
 * Maps GDRecentMessage objects to the 15-column SQLite table RECENT_MESSAGE for greenDAO's
 * AbstractDao, keyed by the Long id in _id. createTable and dropTable run the DDL, and bindValues
 * copies all fifteen fields into an insert or update statement. The two readEntity methods and
 * readKey read a cursor row back, and updateKeyAfterInsert stores the row id SQLite assigned. Four
 * places share column position: the Properties ordinals, createTable's column order, bind index
 * minus one and cursor offset. A new field must be added at the same position in all of them and
 * in the entity constructor.
 */
package com.lanravio.sevenlover.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RECENT_MESSAGE".
 */
public class GDRecentMessageDao extends AbstractDao<GDRecentMessage, Long> {

    /**
     * Kept equal to the literal in createTable and dropTable.
     */
    public static final String TABLENAME = "RECENT_MESSAGE";

    /**
     * Properties of entity GDRecentMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParticipantId = new Property(1, String.class, "participantId", false, "PARTICIPANT_ID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Body = new Property(3, String.class, "body", false, "BODY");
        public final static Property ContentType = new Property(4, int.class, "contentType", false, "CONTENT_TYPE");
        public final static Property Direction = new Property(5, int.class, "direction", false, "DIRECTION");
        /**
         * sendTime is a Java long, mapped to an SQLite INTEGER column that holds the full 64-bit
         * value.
         */
        public final static Property SendTime = new Property(6, long.class, "sendTime", false, "SEND_TIME");
        public final static Property Avatar = new Property(7, String.class, "avatar", false, "AVATAR");
        public final static Property HdAvatar = new Property(8, String.class, "hdAvatar", false, "HD_AVATAR");
        /**
         * Primitive int properties such as this one have no null state; an entity that never set
         * them stores 0.
         */
        public final static Property UnReadCount = new Property(9, int.class, "unReadCount", false, "UN_READ_COUNT");
        public final static Property OwerId = new Property(10, String.class, "owerId", false, "OWER_ID");
        public final static Property Extra = new Property(11, String.class, "extra", false, "EXTRA");
        public final static Property MsgType = new Property(12, int.class, "msgType", false, "MSG_TYPE");
        public final static Property State = new Property(13, int.class, "state", false, "STATE");
        public final static Property Gender = new Property(14, int.class, "gender", false, "GENDER");
    };

    public GDRecentMessageDao(DaoConfig config) {
        super(config);
    }

    public GDRecentMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id carries a constraint, so nothing in this table definition stops two rows with
        // the same participant and owner.
        db.execSQL("CREATE TABLE " + constraint + "'RECENT_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PARTICIPANT_ID' TEXT ," + // 1: participantId
                "'NICKNAME' TEXT ," + // 2: nickname
                "'BODY' TEXT ," + // 3: body
                "'CONTENT_TYPE' INTEGER ," + // 4: contentType
                "'DIRECTION' INTEGER ," + // 5: direction
                "'SEND_TIME' INTEGER ," + // 6: sendTime
                "'AVATAR' TEXT ," + // 7: avatar
                "'HD_AVATAR' TEXT ," + // 8: hdAvatar
                "'UN_READ_COUNT' INTEGER ," + // 9: unReadCount
                "'OWER_ID' TEXT ," + // 10: owerId
                "'EXTRA' TEXT ," + // 11: extra
                "'MSG_TYPE' INTEGER ," + // 12: msgType
                "'STATE' INTEGER ," + // 13: state
                "'GENDER' INTEGER);"); // 14: gender
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECENT_MESSAGE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GDRecentMessage entity) {
        // Clearing every parameter to NULL first means each skipped null String field is stored as
        // NULL, even when the statement was last used for another entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter index is the column ordinal plus one; leaving a null id unbound lets
            // SQLite assign the row id.
            stmt.bindLong(1, id);
        }

        String participantId = entity.getParticipantId();
        if (participantId != null) {
            stmt.bindString(2, participantId);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(4, body);
        }
        // The int and long fields have no null check: they are bound every time, at indexes 5 to 7
        // for content type, direction and send time.
        stmt.bindLong(5, entity.getContentType());
        stmt.bindLong(6, entity.getDirection());
        stmt.bindLong(7, entity.getSendTime());

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }

        String hdAvatar = entity.getHdAvatar();
        if (hdAvatar != null) {
            stmt.bindString(9, hdAvatar);
        }
        // Unread count sits at index 10 because its ordinal is 9.
        stmt.bindLong(10, entity.getUnReadCount());

        String owerId = entity.getOwerId();
        if (owerId != null) {
            // Owner id goes to index 11 (ordinal 10); a null owner leaves it NULL.
            stmt.bindString(11, owerId);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(12, extra);
        }
        // The last three columns are all primitives, bound at indexes 13 to 15.
        stmt.bindLong(13, entity.getMsgType());
        stmt.bindLong(14, entity.getState());
        stmt.bindLong(15, entity.getGender());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column offset + 0, the key, with the same null check readEntity applies to
        // id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GDRecentMessage readEntity(Cursor cursor, int offset) {
        // Values are passed positionally, so offset + n must line up with the n-th constructor
        // argument. Primitive columns use getInt or getLong without an isNull check because
        // bindValues always writes them.
        GDRecentMessage entity = new GDRecentMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // participantId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // body
            cursor.getInt(offset + 4), // contentType
            cursor.getInt(offset + 5), // direction
            cursor.getLong(offset + 6), // sendTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // avatar
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // hdAvatar
            cursor.getInt(offset + 9), // unReadCount
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // owerId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // extra
            cursor.getInt(offset + 12), // msgType
            cursor.getInt(offset + 13), // state
            cursor.getInt(offset + 14) // gender
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDRecentMessage entity, int offset) {
        // Refreshes an existing instance in place with the same offsets as the constructor path
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParticipantId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBody(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContentType(cursor.getInt(offset + 4));
        entity.setDirection(cursor.getInt(offset + 5));
        entity.setSendTime(cursor.getLong(offset + 6));
        entity.setAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHdAvatar(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUnReadCount(cursor.getInt(offset + 9));
        entity.setOwerId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setExtra(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMsgType(cursor.getInt(offset + 12));
        entity.setState(cursor.getInt(offset + 13));
        // Gender is the final column: offset + 14, matching ordinal 14 and bind index 15.
        entity.setGender(cursor.getInt(offset + 14));
    }

    @Override
    protected Long updateKeyAfterInsert(GDRecentMessage entity, long rowId) {
        // Makes the entity carry the row id so later update or delete calls through this DAO
        // address the inserted row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GDRecentMessage entity) {
        // A null entity gives a null key rather than an exception.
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
