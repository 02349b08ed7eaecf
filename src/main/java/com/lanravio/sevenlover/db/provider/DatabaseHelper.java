/*
 * Creates the SQLite file shared by the message and roster providers; SQLiteOpenHelper calls
 * onCreate on first open and onUpgrade when DB_VERSION is raised above the version stored in the
 * file.
 */
package com.lanravio.sevenlover.db.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind MessageProvider ("message" table) and ContactProvider ("roster" table).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "sevenlover_chat.db";
	/**
	 * Raising this number runs onUpgrade, which deletes every stored message and contact.
	 */
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade reuse this method after dropping; AUTOINCREMENT on _ID
		// keeps SQLite from handing out the ids of deleted rows again.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageProvider.DB_TABLE + " ("
				+ MessageColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "messageId TEXT, "
				+ "participantId TEXT, "
				+ "roomId TEXT, "
				+ "contentType INTEGER, "
				+ "direction INTEGER, "
				+ "subject TEXT, "
				+ "body TEXT, "
				+ "status INTEGER, "
				+ "sendTime INTEGER, "
				+ "localPath TEXT, "
				+ "length INTEGER, "
				+ "owerId TEXT)");
		// The roster column names come from ContactColumns, the same constants ContactBuilder
		// reads and writes, so a column added here also needs a line in build and deconstruct.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactProvider.DB_TABLE + " ("
				+ ContactColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ContactColumns.OWER_ID + " TEXT, "
				+ ContactColumns.USER_JID + " TEXT, "
				+ ContactColumns.ITEM_STATUS + " TEXT, "
				+ ContactColumns.ATTENTION_TYPE + " INTEGER, "
				+ ContactColumns.NICK_NAME + " TEXT, "
				+ ContactColumns.UPDATED_TIEM + " INTEGER, "
				+ ContactColumns.AVATAR + " TEXT, "
				+ ContactColumns.GENDER + " INTEGER, "
				+ ContactColumns.SIGNATURE + " TEXT, "
				+ ContactColumns.AGE + " INTEGER, "
				+ ContactColumns.UNREAD_MESSAGES_COUNT + " INTEGER, "
				+ ContactColumns.RECENT_MESSAGE + " TEXT, "
				+ ContactColumns.LAST_ACTIVIE_TIEM + " INTEGER, "
				+ ContactColumns.LEVEL + " INTEGER, "
				+ ContactColumns.HD_AVATAR + " TEXT)");
	}

	/**
	 * There is one version so far; a later one drops and rebuilds both tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + MessageProvider.DB_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + ContactProvider.DB_TABLE);
		onCreate(db);
	}
}
