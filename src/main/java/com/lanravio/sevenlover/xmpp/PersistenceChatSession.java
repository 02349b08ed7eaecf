/*
 * A chat session whose history is read from the message table in pages and whose new messages are
 * written to the recent-conversation table and the message table. The constructor marks the
 * participant's received messages as read, sets the recent row's unread count to zero, and loads
 * the first page on the calling thread. Later pages are read on the client's executor and merged
 * into historyMessages on the client's handler. Invisible messages are counted in skipped instead
 * of being held, so the next page starts at held plus skipped.
 */
package com.lanravio.sevenlover.xmpp;

import com.lanravio.framework.utils.Logger;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.db.entity.RecentMessage;
import com.lanravio.sevenlover.db.greendao.GDRecentMessage;
import com.lanravio.sevenlover.db.provider.ChatMessage;
import com.lanravio.sevenlover.db.provider.Contact;
import com.lanravio.sevenlover.db.provider.ContactDbHelper;
import com.lanravio.sevenlover.db.provider.MessageDbHelper;
import com.lanravio.sevenlover.utils.Utils;

import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class PersistenceChatSession extends ChatSession {

    private XmppClient client;

    /**
     * Page size for each history query.
     */
    public static final int MESSAGES_LIMIT = 11;
    /**
     * Becomes true only when a page comes back empty, so one extra fetch is needed after a short
     * last page. Example: 15 stored messages load as 11, then 4, then 0.
     */
    private boolean reachEnd = false;
    /**
     * Stored messages read so far but not held, because they are invisible.
     */
    private int skipped = 0;

    PersistenceChatSession(final XmppClient client, String participant) {
        super(client, participant);
        this.client = client;
        // The participant address is used here as given; for the recent row it is reduced to its
        // bare address first.
        MessageDbHelper.DEFAULT_HELPER.updateReceivedMessagesStatusToRead(participant);

        //Clear unread count
        GDRecentMessage msg = Utils.queryRencentMessage(StringUtils.parseBareAddress(participant));
        // Writes the row only when there is an unread count to clear.
        if (null != msg && msg.getUnReadCount() != 0) {
            msg.setUnReadCount(0);
            Utils.update(msg);
        }

        // The page comes back newest first, and adding each message at the front leaves the list
        // oldest first. Example: c, b, a is added as [c], then [b, c], then [a, b, c].
        List<ChatMessage> moreMessages = fetchMoreHistoryMessages();
        for (int i = 0; i < moreMessages.size(); i++) {
            ChatMessage chatMessage = moreMessages.get(i);
            if (!chatMessage.invisible()) {
                //最新的在前，所以这里是addFirst
                historyMessages.addFirst(chatMessage);
            } else {
                skipped++;
            }
        }
        addIfShowSendTimeInHistoryMessages(0, historyMessages.size());
        //是否已经已经加载完了数据
        reachEnd = moreMessages.size() == 0;
    }

    /**
     * The first message in the range always shows its time. Each later one shows it only when more
     * than LIMIT has passed since the message before it. Because the range restarts the
     * comparison, its first message is always marked, whatever came before it.
     */
    private void addIfShowSendTimeInHistoryMessages(int start, int length) {
        long previousSendTime = 0;
        for (int i = start; i < start + length; i++) {
            ChatMessage chatMessage = historyMessages.get(i);
            if (previousSendTime == 0) {
                chatMessage.setShowSendTime(true);
                previousSendTime = chatMessage.getSendTime();
            } else {
                if (chatMessage.getSendTime() - previousSendTime > LIMIT) {
                    chatMessage.setShowSendTime(true);
                } else {
                    chatMessage.setShowSendTime(false);
                }
                previousSendTime = chatMessage.getSendTime();
            }
        }

    }

    /**
     * After the base class, the recent row is updated or created, from the contact if one is known
     * and otherwise as a bare row with participant and owner IDs. Direction comes from the
     * message, and the unread count is not touched. Invisible messages change only the row's type
     * and direction and are not inserted.
     */
    @Override
    protected void addToHistory(ChatMessage chatMessage) {
        super.addToHistory(chatMessage);
        GDRecentMessage recent = Utils.queryRencentMessage(chatMessage.getParticipantId());
        if (null == recent) {
            Logger.e("null:" + chatMessage.getParticipantId());
            Contact from = ContactDbHelper.DEFAULT_HELPER.query(chatMessage.getParticipantId());
            if (from != null) {
                recent = new RecentMessage(from);
            } else {
               recent = new RecentMessage();
               recent.setParticipantId(chatMessage.getParticipantId());
               recent.setOwerId(User.get().getId());
            }
        }
        if (!chatMessage.invisible()) {
            recent.setBody(chatMessage.getBody());
            recent.setSendTime(chatMessage.getSendTime());
        }
        recent.setContentType(chatMessage.getContentType());
        recent.setDirection(chatMessage.getDirection());
        Utils.insertOrUpdateRecentMessage(recent);

        if (!chatMessage.invisible()) {
            MessageDbHelper.DEFAULT_HELPER.insert(chatMessage);
        }
    }

    public List<ChatMessage> fetchMoreHistoryMessages() {
        // The cast requires getHistoryMessages to return a LinkedList. The offset is the number of
        // stored messages already read: those held and the invisible ones skipped.
        LinkedList<ChatMessage> historyMessages = (LinkedList<ChatMessage>) getHistoryMessages();
        int length = historyMessages.size() + skipped;
        return MessageDbHelper.DEFAULT_HELPER.queryByContactJid(getParticipant(),
                length, MESSAGES_LIMIT, false);
    }

    /**
     * The query and the reachEnd update run on the executor thread, while the list and skipped
     * change only inside the handler post. Any exception from the query is reported to the handler
     * on the main thread instead.
     */
    public void asynFetchMoreHistoryMessages(final XmppClient.XmppTaskHandler<List<ChatMessage>> handler) {
        client.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<ChatMessage> personalMsgs = fetchMoreHistoryMessages();
                    reachEnd = personalMsgs.size() == 0;
                    client.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The same front insertion as in the constructor keeps the list oldest
                            // first.
                            for (int i = 0; i < personalMsgs.size(); i++) {
                                ChatMessage chatMessage = personalMsgs.get(i);
                                if (!chatMessage.invisible()) {
                                    historyMessages.addFirst(chatMessage);
                                } else {
                                    skipped++;
                                }
                            }
                            if (personalMsgs.size() > 0) {
                                // New messages sit at the front, so the time labels are recomputed
                                // from index 0. Example: 5 held and 3 fetched gives 8, so indices
                                // 0 to 3 are recomputed: the fetched ones and the first one held
                                // before them. If nothing older was held, only the fetched count is used.
                                int length = historyMessages.size() > personalMsgs.size() ? personalMsgs.size() + 1: personalMsgs.size();
                                addIfShowSendTimeInHistoryMessages(0, length);
                            }
                            // The handler is optional and receives the raw page, including
                            // invisible messages.
                            if (handler != null) {
                                handler.onTaskSuccessed(personalMsgs);
                            }
                        }
                    });
                } catch (Exception e) {
                    client.notifyTaskFailedOnMainThread(handler, e);
                }
            }
        });
    }

    /**
     * True until a fetch returns an empty page.
     */
    public boolean hasMoveHistoryMessages() {
        return !reachEnd;
    }
}
