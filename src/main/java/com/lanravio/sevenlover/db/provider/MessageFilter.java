/*
 * Turns a message's content type and body into display text, with two shared filters.
 */
package com.lanravio.sevenlover.db.provider;

public interface MessageFilter {
	
	MessageFilter CHAT_FILTER = new ChatMessageFilter();
	
	MessageFilter SESSION_FILTER = new RecentMessageFilter();
		
	String filter(int contentType, String body);
}
