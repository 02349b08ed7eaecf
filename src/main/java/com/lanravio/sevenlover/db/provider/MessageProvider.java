/*
 * Content provider over a single SQLite table named "message", opened through DatabaseHelper. A
 * UriMatcher tells the whole table apart from one row addressed by a trailing numeric _id. For
 * such row URIs getWhereClause adds an "_id = ?" clause to the caller's selection through
 * SqlSelection. Insert, update and delete notify observers of either the table URI or that row's
 * URI, and query registers its cursor on the requested URI. The nested MessageBuilder converts
 * between cursor rows and ChatMessage in both directions, and MessageDbHelper uses it through
 * DEFALUT_BUILDER.
 */
package com.lanravio.sevenlover.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class MessageProvider extends ContentProvider {
	public static final String DB_TABLE = "message";
	public static final String AUTHORITY = "sevenlover_message.provider";
	private static final String MESSAGE_TYPE = "vnd.android.cursor.item/message";
	private static final String MESSAGE_LIST_TYPE = "vnd.android.cursor.dir/message";
	private static final int MESSAGE_LIST = 1;
	private static final int MESSAGE_ID = 2;
	/**
	 * "message" maps to MESSAGE_LIST and "message/#" to MESSAGE_ID; any other path gives NO_MATCH.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, DB_TABLE, MESSAGE_LIST);
		sUriMatcher.addURI(AUTHORITY, DB_TABLE + "/#", MESSAGE_ID);
	}
    public static final MessageBuilder DEFALUT_BUILDER = new MessageBuilder();
	private SQLiteOpenHelper mOpenHelper = null;
	
	@Override
	public boolean onCreate() {
		// Only the helper is created here; SQLiteOpenHelper opens or creates the database on the
		// first getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (sUriMatcher.match(uri)) {
		case MESSAGE_LIST:
			type = MESSAGE_LIST_TYPE;
			break;
		case MESSAGE_ID:
			type = MESSAGE_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Passing "_id" as the null-column hack lets an empty ContentValues still insert a row; -1
		// signals failure, and then nothing is notified.
		long rowID = db.insert(DB_TABLE, "_id", values);
		if (rowID == -1) {
			return null;
		}
		notifyContentChanged(uri, sUriMatcher.match(uri));
		// The returned row URI is always built on CONTENT_URI, whatever URI was passed in.
		return ContentUris.withAppendedId(MessageColumns.CONTENT_URI, rowID);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		int match = sUriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		SqlSelection whereClause = getWhereClause(uri, selection, selectionArgs, match);
		Cursor cursor = db.query(DB_TABLE, projection, whereClause.getSelection(), whereClause.getParameters(), null, null, sortOrder);
		if (cursor != null) {
			// The cursor watches the queried URI, so a later notifyChange on that URI reaches its
			// observers.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int result = 0;
		int uriMatch = sUriMatcher.match(uri);
		switch (uriMatch) {
		// Both kinds share one path; for a row URI getWhereClause narrows the match to that _id.
		case MESSAGE_ID:
		case MESSAGE_LIST:
			SqlSelection whereClause = getWhereClause(uri, selection, selectionArgs, uriMatch);
			result = db.update(DB_TABLE, values, whereClause.getSelection(), whereClause.getParameters());
			// Observers are notified even when no row matched.
			notifyContentChanged(uri, uriMatch);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URI: " + uri);
		}

		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int result = 0;
		int uriMatch = sUriMatcher.match(uri);
		switch (uriMatch) {
		case MESSAGE_ID:
		case MESSAGE_LIST:
			SqlSelection whereClause = getWhereClause(uri, selection, selectionArgs, uriMatch);
			result = db.delete(DB_TABLE, whereClause.getSelection(), whereClause.getParameters());
			notifyContentChanged(uri, uriMatch);
			break;
		default:
			throw new UnsupportedOperationException("Cannot delete URI: " + uri);
		}

		return result;
	}

	private SqlSelection getWhereClause(Uri uri, String selection,
			String[] selectionArgs, int uriMatch) {
		SqlSelection sqlSelect = new SqlSelection();

		sqlSelect.appendClause(selection, selectionArgs);
		
		// Append the row id to the WHERE clause if it was specified in the URI
		if (uriMatch == MESSAGE_ID) {
			sqlSelect.appendClause(MessageColumns._ID + " = ?",
					new String[] { getMessageIdFromUri(uri) });
		}

		return sqlSelect;
	}

	private String getMessageIdFromUri(Uri uri) {
		// For ".../message/42" the path segments are ["message", "42"], so index 1 holds the row
		// id.
		return uri.getPathSegments().get(1);
	}

	private void notifyContentChanged(Uri uri, int uriMatch) {
		Long messageId = null;

		if (uriMatch == MESSAGE_ID) {
			// Only reached for MESSAGE_ID, whose "#" pattern matches digits only, so the segment
			// parses as a number.
			messageId = Long.parseLong(getMessageIdFromUri(uri));
		}

		Uri uriToNotify = MessageColumns.CONTENT_URI;
		if (messageId != null) {
			uriToNotify = ContentUris.withAppendedId(uriToNotify, messageId);
		}

		getContext().getContentResolver().notifyChange(uriToNotify, null);
	}
	
	static class MessageBuilder extends DatabaseBuilder<ChatMessage> {

		@Override
		public ChatMessage build(Cursor cursor) {
			// Columns are looked up by name, so their order in the projection does not matter, but
			// all twelve must be present for the object to be filled.
			String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
			String participantId = cursor.getString(cursor.getColumnIndex("participantId"));
			String roomId = cursor.getString(cursor.getColumnIndex("roomId"));
			int contentType = cursor.getInt(cursor.getColumnIndex("contentType"));
			int direction = cursor.getInt(cursor.getColumnIndex("direction"));
			String subject = cursor.getString(cursor.getColumnIndex("subject"));
			String body = cursor.getString(cursor.getColumnIndex("body"));
			String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
			int length = cursor.getInt(cursor.getColumnIndex("length"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			long sendTime = cursor.getLong(cursor.getColumnIndex("sendTime"));
			String ower_id = cursor.getString(cursor.getColumnIndex("owerId"));
			ChatMessage messageVo = new ChatMessage();
			messageVo.setId(messageId);
			messageVo.setParticipantId(participantId);
			messageVo.setRoomId(roomId);
			messageVo.setContentType(contentType);
			messageVo.setDirection(direction);
			messageVo.setSubject(subject);
			messageVo.setBody(body);
			messageVo.setStatus(status);
			messageVo.setSendTime(sendTime);
			messageVo.setLocalPath(localPath);
			messageVo.setLength(length);
			messageVo.setOwerId(ower_id);
			return messageVo;
		}

		@Override
		public ContentValues deconstruct(ChatMessage message) {
			// _id is not written, so SQLite assigns the row id on insert.
			ContentValues value = new ContentValues();
			value.put("messageId", message.getId());
			value.put("participantId", message.getParticipantId());
			value.put("roomId", message.getRoomId());
			value.put("contentType", message.getContentType());
			value.put("direction", message.getDirection());
			value.put("subject", message.getSubject());
			value.put("body", message.getBody());
			value.put("status", message.getStatus());
			//消息孵化时间如果不能填充,就使用当前时间
			long sendTime = message.getSendTime();
			if (sendTime==0) {
				sendTime=System.currentTimeMillis();
			}
			// The current-time fallback only goes into the stored values; the ChatMessage itself
			// keeps its sendTime of 0.
			value.put("sendTime", sendTime);
			value.put("localPath", message.getLocalPath());
			value.put("length", message.getLength());
			value.put("owerId", message.getOwerId());
			return value;
		}
		
	}
}
