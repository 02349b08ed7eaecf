/*
 * Names the content URI and column keys of the roster table that ContactDbHelper reads and writes;
 * per-user queries filter on OWER_ID so one table can hold the contacts of several accounts.
 */
package com.lanravio.sevenlover.db.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ContactColumns extends BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://sevenlover_roster.provider/roster");
	public static final String OWER_ID = "owerId";
	public static final String USER_JID = "userJid";
	public static final String ITEM_STATUS = "itemStatus";
	public static final String ATTENTION_TYPE = "attentionType";
	public static final String NICK_NAME = "nickName";
	public static final String UPDATED_TIEM = "updatedTime";
	public static final String AVATAR = "avatar";
	public static final String GENDER = "gender";
	public static final String SIGNATURE = "signature";
	public static final String AGE = "age";
	public static final String UNREAD_MESSAGES_COUNT = "unreadMessagesCount";
	public static final String RECENT_MESSAGE = "recentMessage";
	public static final String LAST_ACTIVIE_TIEM = "lastActiveTime";
	/**
	 * The key is named LEVEL but the stored column is "grade".
	 */
	public static final String LEVEL = "grade";
	public static final String HD_AVATAR = "hd_avatar";
}
