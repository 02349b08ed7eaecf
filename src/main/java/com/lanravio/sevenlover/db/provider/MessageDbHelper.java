/*
 * Stores and reads chat messages for the signed-in user through the message content provider. Rows
 * are converted to and from ChatMessage by MessageProvider's shared builder. Every query, update
 * and delete except clear filters by the owner id of the current user. Inserts, single-message
 * deletes, the conversation delete and the mark-read call also rewrite the matching Contact
 * through ContactDbHelper, so its recent message, last active time and unread count follow the
 * table.
 */
package com.lanravio.sevenlover.db.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.lanravio.framework.utils.Logger;
import com.lanravio.sevenlover.DateApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class MessageDbHelper {

    /**
     * Built when the class loads, from the application's resolver, so DateApplication must already
     * be set up before this class is first used.
     */
    public static final MessageDbHelper DEFAULT_HELPER = new MessageDbHelper(DateApplication.getInstance().getContentResolver());
    private ContentResolver resolver;

    public MessageDbHelper(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * insert a new message object into database
     *
     * @param message
     */
    public void insert(ChatMessage message) {
        // Rows are later found by messageId in update, delete and query, so a message without one
        // gets a packet id here; the caller's object is changed too.
        if (message.getId() == null) {
            message.setId(Packet.nextID());
        }
        ContentValues values = MessageProvider.DEFALUT_BUILDER.deconstruct(message);
        resolver.insert(MessageColumns.CONTENT_URI, values);
        // After every insert the contact's recent activity is refreshed from this message.
        ContactDbHelper.DEFAULT_HELPER.updateRecentActivityByMessage(message);
    }

    @Deprecated
    public int deleteByContactJid(String contactJid) {
        // Deletes the whole conversation, then resets the contact's recent message, last active
        // time and unread count, if the contact has a row.
        String bareJid = StringUtils.parseBareAddress(contactJid);
        // The jid is reduced to its bare address, for example "a@host/phone" becomes "a@host", so
        // that all resources of one contact match the same rows.
        int result = resolver.delete(MessageColumns.CONTENT_URI, "owerId=? AND participantId=?", new String[]{getOwerId(), bareJid});
        Contact contact = ContactDbHelper.DEFAULT_HELPER.query(bareJid);
        if (contact != null) {
            contact.setRecentMessage(null);
            contact.setLastActiveTime(0);
            contact.setUnreadMessagesCount(0);
            ContactDbHelper.DEFAULT_HELPER.update(contact);
        }
        return result;
    }

    public int deleteByRoomJid(String roomJid) {
        return resolver.delete(MessageColumns.CONTENT_URI, "owerId=? AND roomId=?", new String[]{getOwerId(), roomJid});
    }

    /**
     * Read again on every call, so switching the current user changes which rows are seen;
     * getCurrentUser must not be null.
     */
    private String getOwerId() {
        return DateApplication.getInstance().getCurrentUser().getId();
    }

    /**
     * update a message object data by message id
     *
     * @param message
     */
    public int update(ChatMessage message) {
        ContentValues values = MessageProvider.DEFALUT_BUILDER.deconstruct(message);
        // Matches by messageId and owner, not _id, and writes every column from deconstruct, so a
        // sendTime of 0 is stored as the current time.
        return resolver.update(MessageColumns.CONTENT_URI, values, "owerId=? AND messageId=?", new String[]{getOwerId(), message.getId()});
    }

    /**
     * delete message from database
     */
    public int delete(ChatMessage message) {
        int result = resolver.delete(MessageColumns.CONTENT_URI, "owerId=? AND messageId=?", new String[]{getOwerId(), message.getId()});
        if (result > 0) {
            Logger.i("delete message success ");
            // The contact summary is only rebuilt when a row was actually removed.
            Contact contact = ContactDbHelper.DEFAULT_HELPER.query(message.getParticipantId());
            if (contact != null) {
                // Read in ascending time order, so the last element is the newest message left.
                List<ChatMessage> messages = queryByContactJid(message.getParticipantId());
                Logger.i("try update contace because message deleted ");
                if (messages != null && messages.size() > 0) {
                    ChatMessage lastMessage = messages.get(messages.size() - 1);
                    // The summary only moves back when the deleted message was newer than all that
                    // remain. Example: remaining newest at 100 and deleted at 200 gives recent
                    // message and time from the row at 100.
                    if (lastMessage.getSendTime() < message.getSendTime()) {
                        contact.setRecentMessage(lastMessage.getBody());
                        contact.setLastActiveTime(lastMessage.getSendTime());
                    }
                    // Only an incoming message that was never READ counted as unread, and the
                    // count is clamped so it never goes below 0.
                    if (!message.isFromOnwer() && message.getStatus() != ChatMessage.Status.READ) {
                        contact.setUnreadMessagesCount(Math.max(0, contact.getUnreadMessagesCount() - 1));
                    }
                } else {
                    // No messages left means the conversation summary is cleared completely.
                    contact.setRecentMessage(null);
                    contact.setLastActiveTime(0);
                    contact.setUnreadMessagesCount(0);
                }
                ContactDbHelper.DEFAULT_HELPER.update(contact);
            }
        }
        return result;
    }

    /**
     * query a message object from database
     *
     * @param messageId
     * @return the {@link ChatMessage} with given message id, otherwise return null
     */
    public ChatMessage query(String messageId) {
        Cursor cursor = resolver.query(MessageColumns.CONTENT_URI, null, "owerId=? AND messageId=?", new String[]{getOwerId(), messageId}, null);
        ChatMessage message = null;
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
            // and null is returned; otherwise the first match is built once.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                message = MessageProvider.DEFALUT_BUILDER.build(cursor);
                break;
            }
        }
        cursor.close();
        return message;
    }

    /**
     * query with specified the from jid
     *
     * @param userJid
     */
    public List<ChatMessage> queryByContactJid(String userJid) {
        return queryByContactJid(userJid, 0, 0, true);
    }

    public List<ChatMessage> queryByContactJidDesc(String userJid) {
        return queryByContactJid(userJid, 0, 0, false);
    }

    /**
     * Limit and offset are appended to the sort order, which ends up as the ORDER BY text.
     * Example: limit 20, offset 40 and asc gives "sendTime ASC LIMIT 20 OFFSET 40". A value of 0
     * or less adds nothing.
     */
    public List<ChatMessage> queryByContactJid(String contactJid, int offset, int limit, boolean asc) {
        String bareJid = StringUtils.parseBareAddress(contactJid);
        String sortOder = "sendTime" + (asc ? " ASC" : " DESC");
        if (limit > 0) {
            sortOder += (" LIMIT " + limit);
        }
        if (offset > 0) {
            sortOder += (" OFFSET " + offset);
        }
        ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
        Cursor cursor = resolver.query(MessageColumns.CONTENT_URI, null, "owerId=? AND participantId=?", new String[]{getOwerId(), bareJid}, sortOder);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ChatMessage message = MessageProvider.DEFALUT_BUILDER.build(cursor);
                messages.add(message);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return messages;
    }

    public List<ChatMessage> queryByRoomJid(String roomJid) {
        // -1 means no limit, so every room message is returned.
        return queryByRoomJid(roomJid, -1, true);
    }

    public List<ChatMessage> queryByRoomJid(String roomJid, int limit, boolean asc) {
        String bareRoomJid = StringUtils.parseBareAddress(roomJid);
        LinkedList<ChatMessage> messages = new LinkedList<ChatMessage>();
        // Combined with the prepending below, asc=false with limit 20 fetches the newest 20 and
        // returns them oldest first.
        String sortOrder = "sendTime" + (asc ? " ASC" : " DESC");
        if (limit > 0) {
            sortOrder += " LIMIT " + limit;
        }
        Cursor cursor = resolver.query(MessageColumns.CONTENT_URI, null, "owerId=? AND roomId=?", new String[]{getOwerId(), bareRoomJid}, sortOrder);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ChatMessage message = MessageProvider.DEFALUT_BUILDER.build(cursor);
                // rows are prepended, so the list is in reverse cursor order
                messages.addFirst(message);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return messages;
    }

    @Deprecated
    public int updateReceivedMessagesStatusToRead(String contactJid) {
        String bareJid = StringUtils.parseBareAddress(contactJid);
        ContentValues values = new ContentValues();
        // Received messages of this contact become READ, except those already HEARD, which keep
        // that status.
        values.put("status", ChatMessage.Status.READ);
        int result = resolver.update(MessageColumns.CONTENT_URI, values, "owerId=? AND participantId=? AND direction=? AND status!=?",
                new String[]{getOwerId(), bareJid, String.valueOf(ChatMessage.Direction.RECEIVE), String.valueOf(ChatMessage.Status.HEARD)});
        Contact contact = ContactDbHelper.DEFAULT_HELPER.query(bareJid);
        if (contact != null) {
            // The unread count is reset to 0 whether or not any row changed.
            contact.setUnreadMessagesCount(0);
            ContactDbHelper.DEFAULT_HELPER.update(contact);
        } else {
            Logger.e("Error occur when update by received messages to read！contact is null ");
        }
        return result;
    }

    /**
     * Outgoing messages still in PREPARE status, oldest first.
     */
    public List<ChatMessage> queryUnSendMessages() {
        String sortOder = "sendTime ASC";
        ArrayList<ChatMessage> messages = new ArrayList<>();
        Cursor cursor = resolver.query(MessageColumns.CONTENT_URI, null, "owerId=? AND direction=? AND status=?",
                new String[]{getOwerId(), String.valueOf(ChatMessage.Direction.SEND), String.valueOf(ChatMessage.Status.PREPARE)}, sortOder);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ChatMessage message = MessageProvider.DEFALUT_BUILDER.build(cursor);
                messages.add(message);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return messages;
    }

    public int size(String contactJid) {
        String bareJid = StringUtils.parseBareAddress(contactJid);
        // Only _id is fetched, since the rows are counted, not built.
        Cursor cursor = resolver.query(MessageColumns.CONTENT_URI, new String[]{"_id"}, "owerId=? AND participantId=?",
            new String[]{getOwerId(), bareJid}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * clear all messages
     *
     * @return
     */
    public int clear() {
        // Removes rows of every owner, unlike clearByCurrentUser.
        return resolver.delete(MessageColumns.CONTENT_URI, null, null);
    }

    /**
     * clear all messages of the current user
     *
     * @return
     */
    public int clearByCurrentUser() {
        return resolver.delete(MessageColumns.CONTENT_URI, "owerId=?", new String[]{getOwerId()});
    }

    public int deleteByChatRoom(String roomJid) {
        // The room jid is used as given, so it must equal the stored roomId exactly.
        return resolver.delete(MessageColumns.CONTENT_URI, "owerId=? AND roomId=?", new String[]{getOwerId(), roomJid});
    }

    /**
     * delete message by contact jid
     *
     * @param contactJid
     */
    public int deleteByUser(String contactJid) {
        // Unlike deleteByContactJid, the jid is not reduced to its bare form and the contact
        // summary is left unchanged.
        return resolver.delete(MessageColumns.CONTENT_URI, "owerId=? AND participantId=?", new String[]{getOwerId(), contactJid});
    }
}
