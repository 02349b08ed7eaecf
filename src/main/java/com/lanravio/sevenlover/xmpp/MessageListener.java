/*
 * Receives each visible incoming ChatMessage together with the ChatSession it arrived in, on the
 * client's handler thread.
 */
package com.lanravio.sevenlover.xmpp;

import com.lanravio.sevenlover.db.provider.ChatMessage;

public interface MessageListener {
	public void processMessage(ChatSession session, ChatMessage message);
}
