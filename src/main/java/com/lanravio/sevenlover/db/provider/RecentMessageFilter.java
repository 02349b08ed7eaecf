/*
 * Label maker for session lists. The stored type is first mapped by
 * GDRecentMessage.getContentType. Image, voice and flower messages get fixed bracketed labels,
 * with flowers followed by "x" and the body, and all other types go to ChatMessageFilter.
 */
package com.lanravio.sevenlover.db.provider;

import com.lanravio.sevenlover.db.greendao.GDRecentMessage;

public class RecentMessageFilter extends ChatMessageFilter {
	
	@Override
	public String filter(int contentType, String body) {
		String message = null;
		int msgType = GDRecentMessage.getContentType(contentType);
		switch(msgType) {
		case ChatMessage.ContentType.IMAGE:
			message = "[图片]";
			break;
		case ChatMessage.ContentType.VOICE:
			message = "[语音]";
			break;
		case ChatMessage.ContentType.FLOWERS:
			message = "[鲜花]x" + body;
			break;
		default:
			message = super.filter(msgType, body);
			break;
		}
		return message;
	}

}
