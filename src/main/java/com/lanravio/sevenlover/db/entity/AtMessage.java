package com.lanravio.sevenlover.db.entity;

import com.lanravio.sevenlover.db.greendao.GDAtMessage;

/**
 * Entity wrapper over the generated row class that adds newest-first ordering.
 */
public class AtMessage extends GDAtMessage implements Comparable<AtMessage> {

	public AtMessage() {
	}

	public AtMessage(String id, String senderId, String nickname, long sendTime, String body, String avatar,
			Boolean isRead, String owerId) {
		super(id, senderId, nickname, sendTime, body, avatar, isRead, owerId);
	}

	public AtMessage(String id) {
		super(id);
	}

	/**
	 * Copies every column of a loaded row into this subclass, field for field.
	 */
	public AtMessage(GDAtMessage at) {
		super(at.getId(), at.getSenderId(), at.getNickname(), at.getSendTime(), at.getBody(), at.getAvatar(),
		        at.getIsRead(), at.getOwerId());
	}

	/**
	 * Returns 1 when this message is older and 0 for the same time, so an ascending sort puts the
	 * newest first.
	 */
	@Override
	public int compareTo(AtMessage another) {
		return sendTime < another.sendTime ? 1 : (sendTime == another.sendTime ? 0 : -1);
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
