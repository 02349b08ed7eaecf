/*
 * A chat room that first lets the base class handle each received message and then inserts that
 * message into the message table.
 */
package com.lanravio.sevenlover.xmpp;

import com.lanravio.sevenlover.db.provider.ChatMessage;
import com.lanravio.sevenlover.db.provider.MessageDbHelper;

@Deprecated
public class PersistenceChatRoom extends ChatRoom {
    PersistenceChatRoom(XmppClient client, String nickName, String participant, String domain) {
        super(client, nickName, participant);
    }

    @Override
    public void sendMessage(String msgContent) {
        super.sendMessage(msgContent);
    }

    @Override
    void onMessageReceived(ChatMessage message) {
        super.onMessageReceived(message);
        MessageDbHelper.DEFAULT_HELPER.insert(message);
    }
}
