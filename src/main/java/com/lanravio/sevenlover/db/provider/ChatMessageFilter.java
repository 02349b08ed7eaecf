/*
 * Pass-through filter: returns the body unchanged and ignores the content type.
 */
package com.lanravio.sevenlover.db.provider;

public class ChatMessageFilter implements MessageFilter {
	@Override
	public String filter(int contentType, String body) {
		return body;
	}
}
