/*
 * Reads and writes contacts through a ContentResolver at CONTENT_URI.
 * ContactProvider.DEFALUT_BUILDER turns Contact objects into ContentValues and cursor rows back
 * into Contacts. Every query, update and delete except clear is limited to rows whose owner id
 * equals the current user's id, read fresh on each call. Upserts try an update first and insert
 * only when no row matched. The profile upsert then copies avatar and nickname into the matching
 * recent-message record.
 */
package com.lanravio.sevenlover.db.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.lanravio.framework.utils.Logger;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.db.greendao.GDRecentMessage;
import com.lanravio.sevenlover.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContactDbHelper {
	private ContentResolver resolver;
	/**
	 * Built when the class loads, so DateApplication must already have its instance by the first
	 * use of this class.
	 */
	public static final ContactDbHelper DEFAULT_HELPER = new ContactDbHelper(DateApplication.getInstance().getContentResolver());
	/**
	 * ADD and UPDATED are the return codes of updateWithoutRecentOrAdd.
	 */
	public static final int ADD = 0;
	public static final int UPDATED = 1;

	public ContactDbHelper(ContentResolver resolver) {
		this.resolver = resolver;
	}
	
	public void insert(Contact contact) {
		ContentValues values = ContactProvider.DEFALUT_BUILDER.deconstruct(contact);
		resolver.insert(ContactColumns.CONTENT_URI, values);
	}
	public int delete(String userJid) {
		return resolver.delete(ContactColumns.CONTENT_URI, ContactColumns.USER_JID + "=? AND " + ContactColumns.OWER_ID + "=?" , new String[] {userJid, getOwerId()});
	}
	
	public int update(Contact contact) {
		ContentValues values = ContactProvider.DEFALUT_BUILDER.deconstruct(contact);
		return resolver.update(ContactColumns.CONTENT_URI, values, ContactColumns.USER_JID + "=? AND " + ContactColumns.OWER_ID + "=?" , new String[] {contact.getUserJid(), getOwerId()});
	}
	
	/**
	 * Update-then-insert: 0 rows updated means no row for this JID and owner exists yet.
	 */
	public void insertOrUpdate(Contact contact) {
		int updated = update(contact);
		if(updated <= 0) {
			insert(contact);
		}
	}

	/**
	 * Profile-only update. With withOutNull, the values come from deconstructWithOutNull and
	 * gender is also dropped, so stored gender is not overwritten. The recent-activity columns are
	 * always removed, so unread count, recent message and last active time keep their stored
	 * values. Returns the number of rows changed.
	 */
	public int updateWithoutRecentAcvitity(Contact contact, boolean withOutNull) {
		ContentValues values;
		if(withOutNull) {
			values = ContactProvider.DEFALUT_BUILDER.deconstructWithOutNull(contact);
			values.remove(ContactColumns.GENDER);
		} else {
			values = ContactProvider.DEFALUT_BUILDER.deconstruct(contact);
		}
		// 最近活动字段不参与此更新
		values.remove(ContactColumns.UNREAD_MESSAGES_COUNT);
		values.remove(ContactColumns.RECENT_MESSAGE);
		values.remove(ContactColumns.LAST_ACTIVIE_TIEM);
		return resolver.update(ContactColumns.CONTENT_URI, values, ContactColumns.USER_JID + "=? AND " + ContactColumns.OWER_ID + "=?" , new String[] {contact.getUserJid(), getOwerId()});
	}
	@Deprecated
	public int updateRecentActivityByMessage(ChatMessage chatMessage) {
		int result = UPDATED;
		Contact contact = query(chatMessage.getParticipantId());
		
		if (contact != null) {
			if(contact.getLastActiveTime() < chatMessage.getSendTime()) {
				contact.setRecentMessage(chatMessage.getBody());
				contact.setLastActiveTime(chatMessage.getSendTime());
			} else {
				Logger.e(", last active time:"+ contact.getLastActiveTime() + ", current message send tiem:" + chatMessage.getSendTime());
			}
			if(!chatMessage.isFromOnwer() && chatMessage.getStatus() != ChatMessage.Status.READ) {
				contact.setUnreadMessagesCount(contact.getUnreadMessagesCount() + 1);
			}
			result = update(contact);
		} else {
			result = -1;
			Logger.e("Error occur when update by last message ！contact is null ");
		}
		return result;
	}

	public List<Contact> queryRecentContacts() {
		List<Contact> list = new ArrayList<Contact>();
		// Only rows with lastActiveTime > 0 count as recent, ordered newest first.
		Cursor cursor = resolver.query(ContactColumns.CONTENT_URI, null, ContactColumns.OWER_ID + "=? AND "+ContactColumns.LAST_ACTIVIE_TIEM +">?",
				new String[] {getOwerId(), String.valueOf(0)}, ContactColumns.LAST_ACTIVIE_TIEM + " DESC");
		if(cursor != null) {
			// On an empty cursor isAfterLast is true after moveToFirst, so the loop adds nothing
			// and an empty list comes back.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Contact c = ContactProvider.DEFALUT_BUILDER.build(cursor);
				list.add(c);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Not cached, unlike Contact.getOwerId, so a user switch takes effect on the next call.
	 */
	private String getOwerId() {
		return DateApplication.getInstance().getCurrentUser().getId();
	}

	public List<Contact> query() {
		List<Contact> list = new ArrayList<Contact>();
		Cursor cursor = resolver.query(ContactColumns.CONTENT_URI, null, ContactColumns.OWER_ID + "=?",
				new String[] {getOwerId()}, null);
		if(cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Contact c = ContactProvider.DEFALUT_BUILDER.build(cursor);
				list.add(c);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns the first matching row only, or null when none matches or the cursor is null.
	 */
	public Contact query(String userJid) {
		Cursor cursor = resolver.query(ContactColumns.CONTENT_URI, null, ContactColumns.USER_JID + "=? AND " + ContactColumns.OWER_ID + "=?" ,
				new String[] {userJid, getOwerId()}, null);
		Contact contact = null;
		if(cursor != null) {
			cursor.moveToFirst();
			if(!cursor.isAfterLast()) {
				contact = ContactProvider.DEFALUT_BUILDER.build(cursor);
			}
			cursor.close();
		}
		return contact;
	}

	/**
	 * Returns ADD when no row was updated and one was inserted, else UPDATED.
	 */
	public int updateWithoutRecentOrAdd(Contact contact, boolean withOutNull) {
		int result = UPDATED;
		int updated = updateWithoutRecentAcvitity(contact, withOutNull);
		if(updated <= 0) {
			insert(contact);
			result = ADD;
		}
		// The recent-message copy runs for full updates, or for partial ones that carry an avatar
		// or nickname.
		if(!withOutNull || contact.getAvatar() != null || contact.getNickname() != null) {
			updateRecentMessage(contact.getUserJid());
		}
		return result;
	}

	/**
	 * Reads the row back after the write, so the stored, merged avatar and nickname are what get
	 * copied into the recent-message record. Any exception, including a missing row, is caught and
	 * printed.
	 */
	private void updateRecentMessage(String userJid) {
		try {
			Contact contact = query(userJid);
			GDRecentMessage gdRecentMessage = Utils.queryRencentMessage(contact.getUserJid());
			if(gdRecentMessage != null) {
				gdRecentMessage.setAvatar(contact.getAvatar());
				gdRecentMessage.setNickname(contact.getNickname());
				Utils.update(gdRecentMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Contact> queryMyAttentions() {
		ArrayList<Contact> list = new ArrayList<Contact>();
		Cursor cursor = resolver.query(ContactColumns.CONTENT_URI, null, ContactColumns.OWER_ID + "=? AND ("+ContactColumns.ATTENTION_TYPE +
				"=? or " + ContactColumns.ATTENTION_TYPE +"=?)" ,
				new String[] {getOwerId(),String.valueOf(Contact.AttentionTypy.TO), String.valueOf(Contact.AttentionTypy.BOTH)}, null);
		if(cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Contact c = ContactProvider.DEFALUT_BUILDER.build(cursor);
				list.add(c);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	public int getMyAttentionCount() {
		// Projects only _ID since just the row count is needed; uses the same TO-or-BOTH filter as
		// queryMyAttentions.
		Cursor cursor = resolver.query(ContactColumns.CONTENT_URI, new String[] {ContactColumns._ID}, ContactColumns.OWER_ID + "=? AND ("+ContactColumns.ATTENTION_TYPE +
				"=? or " + ContactColumns.ATTENTION_TYPE +"=?)" ,
				new String[] {getOwerId(),String.valueOf(Contact.AttentionTypy.TO), String.valueOf(Contact.AttentionTypy.BOTH)}, null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}

	public ArrayList<Contact> queryAttentionsToMe() {
		ArrayList<Contact> list = new ArrayList<Contact>();
		Cursor cursor = resolver.query(ContactColumns.CONTENT_URI, null, ContactColumns.OWER_ID + "=? AND ("+ContactColumns.ATTENTION_TYPE +
				"=? or " + ContactColumns.ATTENTION_TYPE +"=?)" ,
				new String[] {getOwerId(),String.valueOf(Contact.AttentionTypy.FROM), String.valueOf(Contact.AttentionTypy.BOTH)}, null);
		if(cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Contact c = ContactProvider.DEFALUT_BUILDER.build(cursor);
				list.add(c);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	public int getAttentionsToMeCount() {
		// Same FROM-or-BOTH filter as queryAttentionsToMe, counting rows only.
		Cursor cursor = resolver.query(ContactColumns.CONTENT_URI, new String[] {ContactColumns._ID}, ContactColumns.OWER_ID + "=? AND ("+ContactColumns.ATTENTION_TYPE +
				"=? or " + ContactColumns.ATTENTION_TYPE +"=?)" ,
				new String[] {getOwerId(),String.valueOf(Contact.AttentionTypy.FROM), String.valueOf(Contact.AttentionTypy.BOTH)}, null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}
	
	public int clearByCurrentUser() {
		// Removes only the current user's contacts; clear below removes every owner's rows.
		return resolver.delete(ContactColumns.CONTENT_URI, ContactColumns.OWER_ID + "=?", new String[] {getOwerId()});
	}
	
	public int clear() {
		return resolver.delete(ContactColumns.CONTENT_URI, null, null);
	}

}
