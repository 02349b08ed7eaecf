/*
 * Listens for XMPP message packets and turns them into stored chat messages, recent-conversation
 * rows and status-bar notifications. The constructor attaches this object as a packet listener to
 * the client's current connection, and onConnectionConnected attaches it to each new connection
 * the client reports, so listening continues after a reconnect. Every Message packet is handed to
 * one single-thread executor. Messages whose sender equals the service name are treated as server
 * messages, chat-type messages from anyone else are treated as user chats, and all other messages
 * are only logged. Notifications are built by NotificationSender, and the user-chat ones are
 * posted through the client's handler.
 */
package com.lanravio.sevenlover.xmpp;

import android.text.TextUtils;

import com.lanravio.framework.utils.Logger;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.db.entity.RecentMessage;
import com.lanravio.sevenlover.db.greendao.GDRecentMessage;
import com.lanravio.sevenlover.db.provider.ChatMessage;
import com.lanravio.sevenlover.db.provider.Contact;
import com.lanravio.sevenlover.db.provider.ContactDbHelper;
import com.lanravio.sevenlover.db.provider.MessageDbHelper;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.xmpp.packet.FollowExtension;
import com.lanravio.sevenlover.xmpp.packet.MessageSenderExtention;
import com.lanravio.sevenlover.xmpp.packet.PostReplyExtension;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NotificationManager implements XmppClient.ConnectionConnectedListener, PacketListener, XmppClient.AuthenticatedListener {

    public static final String RECEIVE_BBSMESSAGE = "receive_bbsmessage";
    private XmppClient client;
    private XMPPConnection xmppConnection;
    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Registers for authentication only while the client is not yet authenticated, and always
     * registers for new connections.
     */
    public NotificationManager(XmppClient client) {
        this.client = client;
        xmppConnection = client.getConnection();
        // The connection can still be null before the first connect; in that case the packet
        // listener is added later, when onConnectionConnected runs.
        if (xmppConnection != null) {
            setListenersWithConnection(xmppConnection);
        }
        if (client.isAuthenticated()) {
        } else {
            client.addAuthenticatedListener(this);
        }
        client.addConnectionConnectedListener(this);
        Logger.i("onCreate NotificationManager...");
    }


    /**
     * Keeps the newest connection and listens on it, so packets keep arriving through this manager
     * after the client reconnects.
     */
    @Override
    public void onConnectionConnected(XMPPConnection newConnection) {
        this.xmppConnection = newConnection;
        setListenersWithConnection(newConnection);
        Logger.i("NotificationManagr listen  connection connectioned...");
    }

    private void setListenersWithConnection(XMPPConnection xmppConnection) {
        // A null filter makes Smack pass every packet on this connection to processPacket, which
        // does its own type check.
        xmppConnection.addPacketListener(this, null);
    }

    @Override
    public void processPacket(Packet packet) {
        // Presence, IQ and other non-Message packets are dropped here.
        if (packet instanceof Message) {
            processMessage((Message) packet);
        }
    }

    /**
     * The work runs on this manager's own thread, one message after the other, so database writes
     * and lookups stay off the thread that delivered the packet and no two messages rewrite the same
     * recent row at once.
     */
    private void processMessage(final Message message) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A server message is recognised only when the sender equals the service name
                // exactly; a sender address with a resource or user part goes to the chat branch.
                if (client.getServiceName().equals(message.getFrom())) {
                    Logger.i("receive new server message:" + message.toXML());
                    // Gives a server message a fresh packet ID when it arrived without one, before
                    // it is wrapped and stored below.
                    if (TextUtils.isEmpty(message.getPacketID())) {
                        message.setPacketID(Packet.nextID());
                    }
                    // Both extensions are looked up by element "query" and their namespace. Follow
                    // and reply messages are only logged, so only plain server messages are stored
                    // and notified.
                    FollowExtension followExtension = (FollowExtension) message.getExtension("query", "baby:attention");
                    PostReplyExtension postReply = (PostReplyExtension) message.getExtension("query", "baby:post_to");
                    NotificationSender sender = new NotificationSender();
                    if (followExtension != null) {
                        Logger.i("receive new follow message:" + message.toXML());
                        if (followExtension.getType() == 1) {
                        }
                    } else if (postReply != null) {
                        Logger.i("receive new reply message:" + message.toXML());
                    } else {
                        ChatMessage chatMessage = new ChatMessage(message);
                        MessageDbHelper.DEFAULT_HELPER.insert(chatMessage);
                        sender.sendServerMessage(chatMessage);
                    }
                } else {
                    // Only the chat type is handled; groupchat, normal and other message types
                    // fall through to the log line at the end.
                    if (message.getType() == Message.Type.chat) {
                        Logger.i("receive new chat message:" + message.toXML());
                        final ChatMessage chatMessage = new ChatMessage(message);
                        client.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (chatMessage.getContentType() == ChatMessage.ContentType.FLOWERS) {
                                        Integer.parseInt(chatMessage.getBody());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        //是否为单人会话窗口
                        if (client.getExistChat(message.getFrom()) != null && !chatMessage.isAt()) {
                            // 已经在聊天窗口了，不要通知。。
                        } else {
                            // Reached only when no chat window is open for this sender or the
                            // message is an @-mention. Otherwise this manager neither stores the
                            // message nor updates the recent row.
                            chatMessage.setStatus(ChatMessage.Status.REACHED);
                            // The sender is looked up in three steps: the local contact table,
                            // then the usr:info extension (whose result is saved), then a fixed
                            // contact for the one built-in account ID, which is not saved.
                            Contact from = ContactDbHelper.DEFAULT_HELPER.query(chatMessage.getParticipantId());
                            if (from == null) {
                                MessageSenderExtention senderExtension = (MessageSenderExtention) message.getExtension("usr:info");
                                if (senderExtension != null) {
                                    from = Utils.convertTo(senderExtension);
                                    ContactDbHelper.DEFAULT_HELPER.insertOrUpdate(from);
                                } else {
                                    if (chatMessage.getParticipantId().equals("100000@redrose")) {
                                        from = new Contact();
                                        from.setNickname("官方小秘书");
                                        from.setUserJid("100000@redrose");
                                    }
                                }
                            }
                            // Without a contact the message is only logged: nothing is stored and
                            // no recent row or notification is made.
                            if (from != null) {
                                final Contact contact = from;
                                final NotificationSender sender = new NotificationSender();
                                // There is one recent row per participant; it is created from the
                                // contact the first time that participant writes.
                                GDRecentMessage recentMessge = Utils.queryRencentMessage(chatMessage.getParticipantId());
                                if (recentMessge == null) {
                                    recentMessge = new RecentMessage(contact);
                                }
                                // Invisible messages leave the body, unread count and time of the
                                // recent row unchanged, but still set its content type and
                                // direction. Example: a visible message on a row with 2 unread
                                // leaves it at 3.
                                if (!chatMessage.invisible()) {
                                    recentMessge.setBody(chatMessage.getBody());
                                    recentMessge.setUnReadCount(recentMessge.getUnReadCount() + 1);
                                    recentMessge.setSendTime(chatMessage.getSendTime());
                                }
                                recentMessge.setContentType(chatMessage.getContentType());
                                recentMessge.setDirection(ChatMessage.Direction.RECEIVE);
                                Utils.insertOrUpdateRecentMessage(recentMessge);

                                // Invisible messages are never written to the message table, and
                                // they raise no notification.
                                if (!chatMessage.invisible()) {
                                    MessageDbHelper.DEFAULT_HELPER.insert(chatMessage);
                                    // The voice download and the notification run on the client's
                                    // handler, after the message and the recent row have already
                                    // been written on this executor thread.
                                    client.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //下载录音
                                            if (chatMessage.getContentType() == ChatMessage.ContentType.VOICE) {
                                                Utils.downloadRecord(chatMessage);
                                            }
                                            sender.sendMessageReceived(contact, chatMessage);
                                        }
                                    });
                                }

                            } else {
                                Logger.e("receive new message but Contact is null.");
                            }
                        }

                    } else {
                        Logger.i("unparsed message:" + message.toXML());
                    }
                }
            }
        });
    }

    /**
     * Reads the current user's ID from the application object each time it is called.
     */
    protected String getOwerId() {
        return DateApplication.getInstance().getCurrentUser().getId();
    }

    /**
     * Removes itself right away, so this callback runs at most once for each registration.
     */
    @Override
    public void onAuthenticated(XMPPConnection connection) {
        client.removeAuthenticatedListener(this);
    }
}
