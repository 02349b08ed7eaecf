/*
 * Models one row of the recent-conversations list, built from a contact, a stored greenDAO row or
 * raw column values. Equality and hashing use only owner and participant. Sorting uses the
 * official account first and then the send time. So two rows for the same owner and participant
 * are equal whatever their times or bodies.
 */
package com.lanravio.sevenlover.db.entity;

import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.db.greendao.GDRecentMessage;
import com.lanravio.sevenlover.db.provider.Contact;

public class RecentMessage extends GDRecentMessage implements Comparable<RecentMessage> {

	public static final String OFFICAL_ACCOUNT_ID = "100000@redrose";
	public static final String OFFICAL_ACCOUNT_NICKNAME = "官方小秘书";

	/**
	 * Takes the owner id from User.get() at construction.
	 */
	public RecentMessage() {
		setOwerId(User.get().getId());
	}

	/**
	 * Copies participant, nickname, avatar and gender from the contact and the owner from
	 * User.get(); send time, body, content type and counts keep their defaults.
	 */
	public RecentMessage(Contact contact) {
		setParticipantId(contact.getUserJid());
		setNickname(contact.getNickname());
		setAvatar(contact.getAvatar());
		setOwerId(User.get().getId());
		setGender(contact.getGender());
	}

	public RecentMessage(Long id, String participantId, String nickName, String body, int type, int direction, long sendTime, String avatar,
	        String hdAvatar, int unRead, String owerId, String extra, int msgType, int status, int gender) {
		super(id, participantId, nickName, body, type, direction, sendTime, avatar, hdAvatar, unRead, owerId, extra, msgType, status, gender);
	}

	/**
	 * Copies every column of a stored row; content type maps to type, unread count to unRead and
	 * state to status.
	 */
	public RecentMessage(GDRecentMessage msg) {
		this(msg.getId(), msg.getParticipantId(), msg.getNickname(), msg.getBody(), msg.getContentType(), msg.getDirection(),
		        msg.getSendTime(), msg.getAvatar(), msg.getHdAvatar(), msg.getUnReadCount(), msg.getOwerId(), msg.getExtra(),
		        msg.getMsgType(), msg.getState(), msg.getGender());
	}

	/**
	 * Content type codes; AT is 3, the same value as ChatMessage.ContentType.AT.
	 */
	public static final int COMMON_MESSAGE = 0;
	public static final int EXT_MESSAGE = 1;
	public static final int NOTIFY_FROM_SERVER = 2;
	public static final int AT = 3;

	public boolean isAt() {
		return getContentType() == AT;
	}

	/**
	 * Sort order puts the official account first, then the newest send time first. When both are
	 * official, or neither is and times tie, this returns 0.
	 */
	@Override
	public int compareTo(RecentMessage msg) {
		// Worked case with neither side official: this sent at 100 and the other at 200 gives 1,
		// so this sorts after the newer row; times 200 and 100 keep the initial -1.
		int ret = contactedWithServer(msg) ? 0 : -1;
		if (!contactedWithServer(this)) {
			if (contactedWithServer(msg)) {
				ret = 1;
			} else if (this.getSendTime() < msg.getSendTime()) {
				ret = 1;
			} else if (this.getSendTime() == msg.getSendTime()) {
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Hashes only owner and participant, matching equals, so rows that differ in time or body hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((owerId == null) ? 0 : owerId.hashCode());
		result = prime * result + ((participantId == null) ? 0 : participantId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RecentMessage other = (RecentMessage) obj;
		if (owerId == null) {
			if (other.owerId != null)
				return false;
		} else if (!owerId.equals(other.owerId))
			return false;
		if (participantId == null) {
			if (other.participantId != null)
				return false;
		} else if (!participantId.equals(other.participantId))
			return false;
		return true;
	}

	/**
	 * Calling equals on the constant keeps a null participant from throwing; it just returns
	 * false.
	 */
	public static boolean contactedWithServer(RecentMessage message) {
		return OFFICAL_ACCOUNT_ID.equals(message.getParticipantId());
	}

	/**
	 * Values 0, 1 and 2 match ChatMessage.ContentType TEXT, IMAGE and VOICE.
	 */
	public static final int TEXT = 0;
	public static final int IMAGE = 1;
	public static final int VOICE = 2;

	/**
	 * Combines content type and direction through the inherited makeType.
	 */
	public int getTypeWithDirection() {
		return makeType(getContentType(), getDirection());
	}

}
