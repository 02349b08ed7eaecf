/*
 * Content provider over the roster table of DatabaseHelper's database. Each call matches the URI
 * and builds its WHERE clause in getWhereClause, which adds an _ID filter for item URIs. After any
 * write it notifies observers through notifyContentChanged. Cursors from query are registered on
 * the URI they were asked for, so observers of that URI see later changes. ContactBuilder, shared
 * as DEFALUT_BUILDER, turns roster rows into Contact objects and Contact objects into
 * ContentValues for insert and update.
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

/**
 * Provider over the single "roster" table. The list URI and the "/#" item URI (matched on _id)
 * share the same update and delete path.
 */
public class ContactProvider extends ContentProvider {
	public static final String DB_TABLE = "roster";
	public static final String AUTHORITY = "sevenlover_roster.provider";
	private static final String CONTACT_TYPE = "vnd.android.cursor.item/roster";
	private static final String CONTACT_LIST_TYPE = "vnd.android.cursor.dir/roster";
	private static final int CONTACT_LIST = 1;
	private static final int CONTACT_ID = 2;
	/**
	 * Two patterns: roster alone is the list, and roster/<digits> is one row by _ID; any other URI
	 * gives NO_MATCH.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, DB_TABLE, CONTACT_LIST);
		sUriMatcher.addURI(AUTHORITY, DB_TABLE + "/#", CONTACT_ID);
	}
	/**
	 * ContactBuilder keeps no fields, so this one instance can be shared by every caller.
	 */
	public static final ContactBuilder DEFALUT_BUILDER = new ContactBuilder();
	private SQLiteOpenHelper mOpenHelper = null;

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens the database lazily; the first get...Database call creates or
		// opens the file, not this constructor.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case CONTACT_LIST:
			return CONTACT_LIST_TYPE;
		case CONTACT_ID:
			return CONTACT_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowID = db.insert(DB_TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure; in that case null is returned and no
		// notification is sent.
		if (rowID == -1) {
			return null;
		}
		notifyContentChanged(uri, sUriMatcher.match(uri));
		// The new row's URI is CONTENT_URI with the row id appended, e.g. row 42 gives
		// CONTENT_URI/42, whatever URI the caller passed in.
		return ContentUris.withAppendedId(ContactColumns.CONTENT_URI, rowID);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		int match = sUriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// The caller's selection and any item _ID filter are joined with AND; with neither, the
		// selection and arguments are null and every row is returned.
		SqlSelection whereClause = getWhereClause(uri, selection, selectionArgs, match);
		Cursor cursor = db.query(DB_TABLE, projection, whereClause.getSelection(), whereClause.getParameters(), null, null, sortOrder);
		if (cursor != null) {
			// Registering the requested URI lets the cursor's owner learn of the notifyChange
			// calls made by the write methods.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int uriMatch = sUriMatcher.match(uri);
		switch (uriMatch) {
		case CONTACT_ID:
		case CONTACT_LIST:
			// For an item URI the row id is ANDed onto the caller's selection, so a selection can
			// only narrow that single row, never widen past it.
			SqlSelection whereClause = getWhereClause(uri, selection, selectionArgs, uriMatch);
			int result = db.update(DB_TABLE, values, whereClause.getSelection(), whereClause.getParameters());
			// Observers are notified even when no row changed (result 0).
			notifyContentChanged(uri, uriMatch);
			return result;
		default:
			throw new UnsupportedOperationException("Cannot update URI: " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int uriMatch = sUriMatcher.match(uri);
		switch (uriMatch) {
		case CONTACT_ID:
		case CONTACT_LIST:
			SqlSelection whereClause = getWhereClause(uri, selection, selectionArgs, uriMatch);
			int result = db.delete(DB_TABLE, whereClause.getSelection(), whereClause.getParameters());
			// As in update, the notification goes out whatever the count.
			notifyContentChanged(uri, uriMatch);
			return result;
		default:
			throw new UnsupportedOperationException("Cannot delete URI: " + uri);
		}
	}

	private SqlSelection getWhereClause(Uri uri, String selection,
			String[] selectionArgs, int uriMatch) {
		SqlSelection sqlSelect = new SqlSelection();
		// The caller's clause goes first, so its arguments come first and the _ID argument lands
		// last, matching the final "?". Example: roster/42 with selection "a = ?" and args {"x"}
		// gives "(a = ?) AND (_ID = ?)" with parameters {"x", "42"}.
		sqlSelect.appendClause(selection, selectionArgs);
		if (uriMatch == CONTACT_ID) {
			// Segment 0 is "roster" and segment 1 is the row id; the "/#" pattern has already
			// ensured it is all digits.
			sqlSelect.appendClause(ContactColumns._ID + " = ?", new String[] { uri.getPathSegments().get(1) });
		}
		return sqlSelect;
	}

	private void notifyContentChanged(Uri uri, int uriMatch) {
		// List changes notify CONTENT_URI itself; item changes notify CONTENT_URI with the row id
		// parsed from the request, e.g. CONTENT_URI/42.
		Uri uriToNotify = ContactColumns.CONTENT_URI;
		if (uriMatch == CONTACT_ID) {
			uriToNotify = ContentUris.withAppendedId(uriToNotify, Long.parseLong(uri.getPathSegments().get(1)));
		}
		getContext().getContentResolver().notifyChange(uriToNotify, null);
	}

	/**
	 * Maps between a cursor row and a Contact. A number left unset in the Contact (Contact.NULL)
	 * is stored as NULL and read back as unset.
	 */
	static class ContactBuilder extends DatabaseBuilder<Contact> {

		@Override
		public Contact build(Cursor cursor) {
			Contact contact = new Contact();
			// Every column read here must be in the cursor's projection, since each value is found
			// by name through getColumnIndex.
			contact.setOwerId(getString(cursor, ContactColumns.OWER_ID));
			contact.setUserJid(getString(cursor, ContactColumns.USER_JID));
			contact.setItemStatus(getString(cursor, ContactColumns.ITEM_STATUS));
			contact.setNickname(getString(cursor, ContactColumns.NICK_NAME));
			contact.setAvatar(getString(cursor, ContactColumns.AVATAR));
			contact.setHdAvatar(getString(cursor, ContactColumns.HD_AVATAR));
			contact.setSignature(getString(cursor, ContactColumns.SIGNATURE));
			contact.setRecentMessage(getString(cursor, ContactColumns.RECENT_MESSAGE));
			// The isNull check is what keeps an unset number apart from a stored 0.
			int index = cursor.getColumnIndex(ContactColumns.ATTENTION_TYPE);
			if (!cursor.isNull(index)) {
				contact.setAttentionType(cursor.getInt(index));
			}
			index = cursor.getColumnIndex(ContactColumns.GENDER);
			if (!cursor.isNull(index)) {
				contact.setGender(cursor.getInt(index));
			}
			index = cursor.getColumnIndex(ContactColumns.AGE);
			if (!cursor.isNull(index)) {
				contact.setAge(cursor.getInt(index));
			}
			index = cursor.getColumnIndex(ContactColumns.LEVEL);
			if (!cursor.isNull(index)) {
				contact.setLevel(cursor.getInt(index));
			}
			index = cursor.getColumnIndex(ContactColumns.UNREAD_MESSAGES_COUNT);
			if (!cursor.isNull(index)) {
				contact.setUnreadMessagesCount(cursor.getInt(index));
			}
			index = cursor.getColumnIndex(ContactColumns.UPDATED_TIEM);
			if (!cursor.isNull(index)) {
				contact.setUpdatedTime(cursor.getLong(index));
			}
			index = cursor.getColumnIndex(ContactColumns.LAST_ACTIVIE_TIEM);
			if (!cursor.isNull(index)) {
				contact.setLastActiveTime(cursor.getLong(index));
			}
			return contact;
		}

		private String getString(Cursor cursor, String column) {
			return cursor.getString(cursor.getColumnIndex(column));
		}

		@Override
		public ContentValues deconstruct(Contact contact) {
			// The plain form writes every column, with NULL for null texts and unset numbers, so
			// an update with it overwrites the whole row.
			return deconstruct(contact, false);
		}

		/**
		 * Only the values set in the contact: null texts and unset numbers are left out, so an
		 * update keeps the stored ones.
		 */
		public ContentValues deconstructWithOutNull(Contact contact) {
			return deconstruct(contact, true);
		}

		private ContentValues deconstruct(Contact contact, boolean withOutNull) {
			ContentValues values = new ContentValues();
			putString(values, ContactColumns.OWER_ID, contact.getOwerId(), withOutNull);
			putString(values, ContactColumns.USER_JID, contact.getUserJid(), withOutNull);
			putString(values, ContactColumns.ITEM_STATUS, contact.getItemStatus(), withOutNull);
			putString(values, ContactColumns.NICK_NAME, contact.getNickname(), withOutNull);
			putString(values, ContactColumns.AVATAR, contact.getAvatar(), withOutNull);
			putString(values, ContactColumns.HD_AVATAR, contact.getHdAvatar(), withOutNull);
			putString(values, ContactColumns.SIGNATURE, contact.getSignature(), withOutNull);
			putString(values, ContactColumns.RECENT_MESSAGE, contact.getRecentMessage(), withOutNull);
			putNumber(values, ContactColumns.ATTENTION_TYPE, contact.getAttentionType(), contact.isAttentionTypeNull(), withOutNull);
			putNumber(values, ContactColumns.GENDER, contact.getGender(), contact.isGenderNull(), withOutNull);
			putNumber(values, ContactColumns.AGE, contact.getAge(), contact.isAgeNull(), withOutNull);
			putNumber(values, ContactColumns.LEVEL, contact.getLevel(), contact.isLevelNull(), withOutNull);
			putNumber(values, ContactColumns.UNREAD_MESSAGES_COUNT, contact.getUnreadMessagesCount(),
					contact.isUnreadMessagesCountNUll(), withOutNull);
			putNumber(values, ContactColumns.UPDATED_TIEM, contact.getUpdatedTime(), contact.isUpdatedTimeNull(), withOutNull);
			putNumber(values, ContactColumns.LAST_ACTIVIE_TIEM, contact.getLastActiveTime(), contact.isLastActiveTimeNull(),
					withOutNull);
			return values;
		}

		private void putString(ContentValues values, String column, String value, boolean withOutNull) {
			if (value != null) {
				values.put(column, value);
			} else if (!withOutNull) {
				values.putNull(column);
			}
		}

		/**
		 * Both ints and longs arrive here as long; isNull, not the value, decides whether the
		 * number counts as unset. Example: an unset gender gives GENDER=NULL from deconstruct and
		 * no GENDER key at all from deconstructWithOutNull.
		 */
		private void putNumber(ContentValues values, String column, long value, boolean isNull, boolean withOutNull) {
			if (!isNull) {
				values.put(column, value);
			} else if (!withOutNull) {
				values.putNull(column);
			}
		}
	}
}
