package com.lanravio.sevenlover.db.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Message table of MessageProvider. Column names are those of DatabaseHelper and
 * MessageProvider.MessageBuilder.
 */
public interface MessageColumns extends BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://sevenlover_message.provider/message");
}
