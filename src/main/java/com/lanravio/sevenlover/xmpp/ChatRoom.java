/*
 * Wraps one Smack MultiUserChat for the room jid that the client builds from the room name, and
 * records in four flags which steps have succeeded. join, manager and create enter the room.
 * joinedPersistently sends a JoinRoom IQ and waits for the reply. leave exits, clears the flags
 * and hands the room back to the client. Each message reaching the listener registered in the
 * constructor is wrapped in a ChatMessage and logged.
 */
package com.lanravio.sevenlover.xmpp;

import com.lanravio.framework.utils.Logger;
import com.lanravio.sevenlover.db.provider.ChatMessage;
import com.lanravio.sevenlover.xmpp.packet.JoinRoom;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * A multi-user chat room on the conference service. Visiting only enters the room; joining also
 * makes the user a lasting member (JoinRoom); managing enters it with the owner's rights.
 */
public class ChatRoom implements PacketListener {

    private XmppClient client;
    private String nickname;
    private String roomName;
    private MultiUserChat multiUserChat;

    /**
     * A flag is set only after its server call returns without throwing, and only leave clears
     * them.
     */
    private boolean visited;
    private boolean joined;
    private boolean created;
    private boolean managered;

    ChatRoom(XmppClient client, String nickname, String roomName) {
        this.client = client;
        this.nickname = nickname;
        this.roomName = roomName;
        multiUserChat = new MultiUserChat(client.getConnection(), client.complateRoomJid(roomName));
        multiUserChat.addMessageListener(this);
    }

    public String getRoomName() {
        return roomName;
    }

    public boolean isVisited() {
        return visited;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isManagered() {
        return managered;
    }

    /**
     * Creates the room as a lasting room with the given description, the user being its owner.
     */
    public void create(String desc) throws Exception {
        multiUserChat.create(nickname);
        // create must run first, because the configuration form is requested from the room just
        // made; the answer form built from it carries the two settings below.
        Form form = multiUserChat.getConfigurationForm().createAnswerForm();
        form.setAnswer("muc#roomconfig_roomdesc", desc);
        form.setAnswer("muc#roomconfig_persistentroom", true);
        multiUserChat.sendConfigurationForm(form);
        visited = true;
        created = true;
    }

    /**
     * Enters the room; reading its configuration fails unless the user may manage it.
     */
    public void manager() throws XMPPException {
        join();
        // The form is fetched only to test the user's rights: the call throws XMPPException if the
        // server refuses, so managered stays false.
        multiUserChat.getConfigurationForm();
        managered = true;
    }

    public void join() throws XMPPException {
        multiUserChat.join(nickname);
        visited = true;
    }

    /**
     * Asks the server to keep the user as a member of the room.
     */
    public void joinedPersistently(String roomName) throws Exception {
        XMPPConnection connection = client.getConnection();
        JoinRoom joinRoom = new JoinRoom();
        joinRoom.setName(client.complateRoomJid(roomName));
        // The collector is made before sending, so a fast reply matching the packet id cannot be
        // missed.
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(joinRoom.getPacketID()));
        connection.sendPacket(joinRoom);
        // Waits up to Smack's reply timeout; null means the wait ran out.
        IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (result == null) {
            throw new XMPPException("No response from server.");
        } else if (result.getType() == IQ.Type.ERROR) {
            throw new XMPPException(result.getError());
        }
        joined = true;
    }

    public void leave() {
        // The MUC leave is sent only while both the room and the connection are up; local state is
        // reset either way.
        if (multiUserChat.isJoined() && client.isConnected()) {
            multiUserChat.leave();
        }
        visited = false;
        joined = false;
        created = false;
        managered = false;
        client.leaveRoom(this);
    }

    public void sendMessage(String msgContent) {
        try {
            // The text is sent as the JSON body that ChatMessage builds with the TEXT type. A send
            // failure is only printed, so the caller gets no error.
            multiUserChat.sendMessage(new ChatMessage.JsonBody(ChatMessage.ContentType.TEXT, msgContent, 0).toJson());
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processPacket(Packet packet) {
        // The cast relies on MultiUserChat handing message listeners only Message packets.
        onMessageReceived(new ChatMessage((Message) packet));
    }

    void onMessageReceived(ChatMessage message) {
        Logger.i("room " + roomName + " message:" + message.getBody());
    }
}
