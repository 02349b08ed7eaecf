/*
 * Migrates the local database on a schema upgrade while keeping rows. On upgrade the nested helper
 * calls upgradeTables, which for each of seven known tables reads its current columns and either
 * rebuilds it or, if it is missing, creates it. A rebuild renames the table to a temporary name,
 * creates the new schema, copies the columns both schemas share and drops the temporary table, all
 * inside one transaction. Table names are matched with equals, so they are case-sensitive.
 */
package com.lanravio.sevenlover.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanravio.sevenlover.db.greendao.DaoMaster;
import com.lanravio.sevenlover.db.greendao.GDAtMessageDao;
import com.lanravio.sevenlover.db.greendao.GDDraftDao;
import com.lanravio.sevenlover.db.greendao.GDFeatureDao;
import com.lanravio.sevenlover.db.greendao.GDMainDataDao;
import com.lanravio.sevenlover.db.greendao.GDRecentMessageDao;
import com.lanravio.sevenlover.db.greendao.GDTypeDao;
import com.lanravio.sevenlover.db.greendao.GDUserAddressDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateDaoMaster extends DaoMaster {

    public UpdateDaoMaster(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Runs table by table in a fixed order; each rebuild is its own transaction and handles its
     * own errors, so one failed table keeps its old data and the loop still goes on to the next.
     */
    private static void upgradeTables(SQLiteDatabase db) {
        try {
            String[] rcentMessageColumns = getColumnNames(db, "RECENT_MESSAGE");
            // A null column list means the table does not exist yet, so it is created without any
            // copy; the false flag means creation fails if the table is there after all.
            if (rcentMessageColumns != null) {
                upgradeTable(db, "RECENT_MESSAGE", buildColumnsString(rcentMessageColumns));
            } else {
                GDRecentMessageDao.createTable(db, false);
            }

            String[] atMessageColumns = getColumnNames(db, "AT_MESSAGE");
            if (atMessageColumns != null) {
                upgradeTable(db, "AT_MESSAGE", buildColumnsString(atMessageColumns));
            } else {
                GDAtMessageDao.createTable(db, false);
            }

            String[] userAddressColumns = getColumnNames(db, "USER_ADDRESS");
            if (userAddressColumns != null) {
                upgradeTable(db, "USER_ADDRESS", buildColumnsString(userAddressColumns));
            } else {
                GDUserAddressDao.createTable(db, false);
            }

            String[] draftColumns = getColumnNames(db, "Draft");
            if (draftColumns != null) {
                upgradeTable(db, "Draft", buildColumnsString(draftColumns));
            } else {
                GDDraftDao.createTable(db, false);
            }

            String[] typeColums = getColumnNames(db, "GDTYPE");
            if (typeColums != null) {
                upgradeTable(db, "GDTYPE", buildColumnsString(typeColums));
            } else {
                GDTypeDao.createTable(db, false);
            }

            String[] featureColums = getColumnNames(db, "GDFEATURE");
            if (featureColums != null) {
                upgradeTable(db, "GDFEATURE", buildColumnsString(featureColums));
            } else {
                GDFeatureDao.createTable(db, false);
            }

            String[] mainDataColums = getColumnNames(db, "GDMAIN_DATA");
            if (mainDataColums != null) {
                upgradeTable(db, "GDMAIN_DATA", buildColumnsString(mainDataColums));
            } else {
                GDMainDataDao.createTable(db, false);
            }

        } catch (SQLException ex) {
            throw ex;
        }

    }

    protected static String[] getColumnNames(SQLiteDatabase db, String tableName) {
        String[] columnNames = null;
        Cursor c = null;
        try {
            c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (null != c) {
                int columnIndex = c.getColumnIndex("name");
                if (-1 == columnIndex || c.getCount() == 0) {
                    return null;
                }

                int index = 0;
                columnNames = new String[c.getCount()];
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    columnNames[index] = c.getString(columnIndex);
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception ex) {

            }
        }
        return columnNames;
    }

    /**
     * Joins names with commas and no trailing comma, e.g. {"_id","NAME","AGE"} gives
     * "_id,NAME,AGE".
     */
    private static String buildColumnsString(String[] colums) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < colums.length; i++) {
            buffer.append(colums[i]);
            if (i != colums.length - 1) {
                buffer.append(",");
            }
        }

        return buffer.toString();
    }

    /**
     * Copies back only the given columns, matched by name. Those the new table no longer has are
     * left out; columns new to the schema get their defaults.
     */
    protected static void upgradeTable(SQLiteDatabase db, String tableName, String columns) {
        try {
            // Every step up to setTransactionSuccessful runs in one transaction; if any step
            // throws, endTransaction rolls back, so the rename is undone and the old table keeps
            // its name and rows.
            db.beginTransaction();
            //将表名改为临时表
            String tempTableName = tableName + "_temp";
            String sql = "ALTER TABLE " + tableName + " RENAME TO "
                    + tempTableName;
            db.execSQL(sql);
            //删除表
            dropTable(db, tableName, true);
            //创建新表
            createTable(db, tableName, true);
            //还原数据
            List<String> kept = new ArrayList<String>(Arrays.asList(columns.split(",")));
            // Keeps only the old columns the new table still has, in their old order; e.g. old
            // _id,NAME,OLD and new _id,NAME,NEW leave _id,NAME, so the copy is INSERT INTO T
            // (_id,NAME) SELECT _id,NAME FROM T_temp.
            kept.retainAll(Arrays.asList(getColumnNames(db, tableName)));
            columns = buildColumnsString(kept.toArray(new String[kept.size()]));
            sql = "INSERT INTO " + tableName + " (" + columns + ")  SELECT "
                    + columns + " FROM " + tempTableName;
            db.execSQL(sql);
            // The temporary copy is dropped only after the insert, so the old rows still exist
            // until they have been copied.
            sql = "DROP TABLE IF EXISTS " + tempTableName;
            //删除临时表
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Errors are printed, not rethrown; the rollback in finally leaves the table as it was
            // before the rebuild.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * An unknown name creates nothing, so the later INSERT fails and the rebuild rolls back. The
     * names here, in dropTable and in upgradeTables must match.
     */
    private static void createTable(SQLiteDatabase db, String tableName, boolean ifNotExists) {
        if ("RECENT_MESSAGE".equals(tableName)) {
            GDRecentMessageDao.createTable(db, ifNotExists);
        } else if ("AT_MESSAGE".equals(tableName)) {
            GDAtMessageDao.createTable(db, ifNotExists);
        } else if ("USER_ADDRESS".equals(tableName)) {
            GDUserAddressDao.createTable(db, ifNotExists);
        } else if ("Draft".equals(tableName)) {
            GDDraftDao.createTable(db, ifNotExists);
        } else if ("GDTYPE".equals(tableName)) {
            GDTypeDao.createTable(db, ifNotExists);
        } else if ("GDFEATURE".equals(tableName)) {
            GDFeatureDao.createTable(db, ifNotExists);
        } else if ("GDMAIN_DATA".equals(tableName)) {
            GDMainDataDao.createTable(db, ifNotExists);
        }
    }

    /**
     * Public counterpart of createTable keyed by the same names; an unrecognised name drops
     * nothing.
     */
    public static void dropTable(SQLiteDatabase db, String tableName, boolean ifExists) {
        if ("RECENT_MESSAGE".equals(tableName)) {
            GDRecentMessageDao.dropTable(db, ifExists);
        } else if ("AT_MESSAGE".equals(tableName)) {
            GDAtMessageDao.dropTable(db, ifExists);
        } else if ("USER_ADDRESS".equals(tableName)) {
            GDUserAddressDao.dropTable(db, ifExists);
        } else if ("Draft".equals(tableName)) {
            GDDraftDao.dropTable(db, ifExists);
        } else if ("GDTYPE".equals(tableName)) {
            GDTypeDao.dropTable(db, ifExists);
        } else if ("GDFEATURE".equals(tableName)) {
            GDFeatureDao.dropTable(db, ifExists);
        } else if ("GDMAIN_DATA".equals(tableName)) {
            GDMainDataDao.dropTable(db, ifExists);
        }
    }

    /**
     * Open helper whose upgrade replaces DevOpenHelper's greenDAO default, which drops and
     * recreates every table, with the row-keeping rebuild.
     */
    public static class UpdateDevOpenHelper extends DevOpenHelper {
        public UpdateDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The version numbers are only logged; the same rebuild runs for any pair of versions,
            // and the log line is written after it.
            UpdateDaoMaster.upgradeTables(db);
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by update tables");
        }
    }
}
