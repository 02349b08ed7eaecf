/*
 * Wraps one Smack Chat with one participant. It keeps an in-memory history of ChatMessage objects,
 * sends outgoing messages through XmppClient and passes incoming ones to the registered
 * MessageListeners. Because it registers as an authenticated listener, the Chat is looked up or
 * created on the connection again after every login. Incoming Smack messages are moved onto the
 * client's handler before the history is touched. close unregisters this session and asks the
 * client to close it.
 */
package com.lanravio.sevenlover.xmpp;

import android.text.TextUtils;

import com.lanravio.framework.utils.Logger;
import com.lanravio.sevenlover.db.provider.ChatMessage;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class ChatSession implements org.jivesoftware.smack.MessageListener, XmppClient.AuthenticatedListener {

	public static final int LIMIT = 3 * 1000 * 60; //3 min
	
	/**
	 * Copy-on-write, so listeners can be added or removed while notifyMessageReceived iterates;
	 * duplicates are stored once.
	 */
	private final Set<MessageListener> listeners = new CopyOnWriteArraySet<MessageListener>();


	protected LinkedList<ChatMessage> historyMessages = new LinkedList<ChatMessage>();

	private XmppClient client;

	protected long lastMessageTime = 0;

	private Chat chat;
	
	private String participant;
	
	ChatSession(XmppClient client, String participant) {
		this.client = client;
		this.chat = createChat(client.getConnection(), participant);
		this.participant = participant;
		client.addAuthenticatedListener(this);
	}
	
	
	protected void addHistoryMessages(List<ChatMessage> messages){
		if(messages == null || messages.size() <= 0){
			return;
		}	
		this.historyMessages.addAll(messages);
	}

	/**
	 * Reuses a chat the ChatManager already holds for this jid, or else creates one; either way
	 * this session becomes its listener. Returns null when there is no connection, and getThreadID
	 * then returns null.
	 */
	private Chat createChat(XMPPConnection conn, String userJid) {
		Chat userChat = null;
		if (conn == null) {
			return null;
		}
		ChatManager chatManager = conn.getChatManager();
		userChat = getUserChat(chatManager, userJid);

		if (userChat == null) {
			Logger.i("create chat with userJid:"+ userJid);
			userChat = chatManager.createChat(userJid, null);
		}else{
			Logger.i("has  chat with userJid:"+ userJid);
		}
		userChat.addMessageListener(this);

		return userChat;
	}

	/**
	 * Smack 3.2.1 keeps ChatManager.getUserChat (full jid, then bare jid) private.
	 */
	private static Chat getUserChat(ChatManager chatManager, String userJid) {
		// Any reflection failure yields null, so createChat falls back to creating a new chat.
		try {
			Method method = ChatManager.class.getDeclaredMethod("getUserChat", String.class);
			method.setAccessible(true);
			return (Chat) method.invoke(chatManager, userJid);
		} catch (Exception e) {
			return null;
		}
	}

	public String getThreadID() {
		return chat != null ? chat.getThreadID() : null;
	}

	public String getParticipant() {
		return participant;
	}
	
	/**
	 * Sets the participant's bare jid, builds the Smack Message and adopts its packet id as the
	 * message id. Hint messages go into history only and are never sent.
	 */
	public void sendMessage(ChatMessage chatMessage){
		Message msg = null;
		chatMessage.setParticipantId(StringUtils.parseBareAddress(participant));
		msg = chatMessage.toMessage();
		msg.setThread(getThreadID());
		chatMessage.setId(msg.getPacketID());
		
		addToHistory(chatMessage);
		if (!chatMessage.isHint()) {
			client.sendMessage(msg);
		}
	}

	public ChatMessage sendMessage(String body) {
		return sendMessage(body, ChatMessage.ContentType.TEXT);
	}

	/**
	 * Addresses the chat's participant and thread, or the stored participant if there is no chat,
	 * and fills an empty sender with the owner jid. The body is the JSON of contentType and
	 * content, and the status starts as PREPARE. When not authenticated it only logs an error and
	 * still sends.
	 */
	public ChatMessage sendMessage(String content, int contentType) {

		if (!client.isAuthenticated()) {
			Logger.e("xmpp client is not authenticated.");
		}
		Message msg = null;
		if(chat != null){
		   msg = new Message(chat.getParticipant(), Message.Type.chat);
		   msg.setThread(chat.getThreadID());
		}else{
		   msg = new Message(participant, Message.Type.chat); 
		}
		if(TextUtils.isEmpty(msg.getTo())){
			msg.setTo(participant);
		}
		if(TextUtils.isEmpty(msg.getFrom())){
			msg.setFrom(client.getOwerJid());
		}

		ChatMessage.JsonBody jsonBody = new ChatMessage.JsonBody(contentType, content,0);
				
		msg.setBody(jsonBody.toJson());
		ChatMessage chatMessage = toChatMessage(msg, ChatMessage.Status.PREPARE);
		addToHistory(chatMessage);
		if (!chatMessage.isHint()) {
			client.sendMessage(msg);
		}
		return chatMessage;
		
	}
	
	protected ChatMessage toChatMessage(Message message, int status){

		ChatMessage chatMessage = new ChatMessage(message);

		chatMessage.setStatus(status);
		
		return chatMessage;
	
	}
	

	/**
	 * Invisible messages are skipped. A visible one decides whether to show its send time by
	 * comparing with the last history entry, or always shows it if the history is empty.
	 */
	protected void addToHistory(ChatMessage chatMessage){
		if(chatMessage.invisible()){
			return;
		}
		filter(chatMessage);
		historyMessages.add(chatMessage);
	}
	
	//根据上一条消息决定是否显示发送时间
	private void filter(ChatMessage chatMessage){
		
		if(historyMessages.size() > 0){
			chatMessage.setShowSendTimeByPrevious(historyMessages.get(historyMessages.size() - 1));
		}else{
			chatMessage.setShowSendTime(true);
		}
		
	}
	
	public void addMessageListener(MessageListener listener){
		if(listener == null){
			return;
		}
		listeners.add(listener);
	}
	
	public void removeMessageListener(MessageListener listener){
		listeners.remove(listener);
	}
	
	public Collection<MessageListener> getListeners(){
		return Collections.unmodifiableCollection(listeners);
	}

	@Override
	public void processMessage(Chat chat, Message message) {
		// Only messages of this session's current Chat are accepted; after a relogin replaces
		// chat, messages from the old Chat are ignored.
		if (chat.equals(this.chat)) {
			final ChatMessage chatMessage = toChatMessage(message, ChatMessage.Status.READ);
			// History changes and listeners run on the client's handler thread, where the screen
			// sends and reads the history.
			client.getHandler().post(new Runnable() {
				@Override
				public void run() {
					addToHistory(chatMessage);
					if (!chatMessage.invisible()) {
						notifyMessageReceived(chatMessage);
					}
				}
			});
		}
	}


	protected void notifyMessageReceived(ChatMessage chatMessage){
		for(MessageListener listener : listeners){
			listener.processMessage(this, chatMessage); 
		}
		
	}

	

	
	/**
	 * Returns the live list itself, so callers see later additions and can modify it.
	 */
	public List<ChatMessage> getHistoryMessages(){
		return historyMessages;
	}

	/**
	 * Listeners are cleared here, but the Smack chat listener is detached only by
	 * removeMessageListener().
	 */
	public void close() {
		client.removeAuthenticatedListener(this);
		listeners.clear();
		client.closeChat(this);
	}
	void removeMessageListener() {
		if (chat != null) {
			chat.removeMessageListener(this);
		}
	}

	@Override
	public void onAuthenticated(XMPPConnection connection) {
		Logger.i("reset chat because user relogin");
		chat = createChat(connection, participant);
	}
	
	
	
	

	
	
}
