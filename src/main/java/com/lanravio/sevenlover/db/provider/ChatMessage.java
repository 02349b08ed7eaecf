/*
 * Holds one chat message in memory and moves it between the XMPP Message form and the app's own
 * fields. The Message constructor works out direction, participant and room from the addresses. It
 * decodes the JSON body through JsonBody into body, content type and voice length. The send time
 * comes from a delay stamp, the sender extension or the clock. toMessage goes the other way and
 * re-encodes the body as JSON; identity is the packet id alone, and the extension map is
 * transient, so its contents are lost on serialization.
 */
package com.lanravio.sevenlover.db.provider;

import com.lanravio.sevenlover.Constants;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.utils.DateUtil;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.xmpp.packet.MessageSenderExtention;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInformation;

public class ChatMessage implements Serializable {

	/**
	 * Changing this makes objects serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = -5323744959163202067L;

	/**
	 * Codes 0 to 4 double as indexes into JsonBody.types; HINT is -1 and is encoded separately.
	 */
	public static interface ContentType {
		int HINT = -1;
		int TEXT = 0;
		int IMAGE = 1;
		int VOICE = 2;
		int AT = 3;
		int FLOWERS = 4;
	}

	public static interface Direction {
		int SEND = 0;
		int RECEIVE = 1;
	}

	/**
	 * setStatus accepts only the range from PREPARE (0) to HEARD (5).
	 */
	public static interface Status {
		int PREPARE = 0;
		int SENT = 1;
		int REACHED = 2;
		int READ = 3;
		int FAILED = 4;
		int HEARD = 5;
	}

	public static interface Extension {
		String SEND_TIME = "time";
		String NICK = "nick";
		String AVATAR = "avatar";
		String ID = "id";
		String PROGRESS = "progress";
		String GENDER = "gender";
		String ROLE_ID = "roleid";
		String MAGIC_ID = "magic_id";
		String IS_VIP = "isVip";
	}

	private String id;
	private String participantId;
	private String owerId;
	private String subject;
	private String body;
	private String localPath;
	private int status;
	private int direction;
	private int contentType;
	private String roomId;
	private int length;

	/**
	 * Transient, so it is not serialized. Field initializers do not run on Java deserialization, so
	 * readObject gives the copy an empty map.
	 */
	private transient HashMap<String, Object> extensions = new HashMap<String, Object>();

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		extensions = new HashMap<String, Object>();
	}

	private long sendTime;
	private boolean showSendTime = false;
	private volatile boolean isDelay = false;

	public static class JsonBody {

		private static final Gson gson = new GsonBuilder().create();
		private String type;
		private String url;
		private String msg;
		private int length;

		/**
		 * The index equals the content type code, so VOICE (2) is written as "voice".
		 */
		public static final String[] types = { "txt", "jpg", "voice", "at", "flowers" };

		/**
		 * Null input gives null. Any parse failure yields a TEXT body with no text and length 0,
		 * so callers then see type code 0.
		 */
		public static JsonBody fromBody(String json) {
			JsonBody body = null;
			try {
				body = json == null ? null : gson.fromJson(json, JsonBody.class);
			} catch (Exception e) {
				e.printStackTrace();
				body = new JsonBody(ContentType.TEXT, null, 0);
			}
			return body;
		}

		/**
		 * Image and voice keep their payload in url, other types in msg. A code outside -1 to 4,
		 * such as 5, throws ArrayIndexOutOfBoundsException from the types lookup.
		 */
		public JsonBody(int type, String msg, int len) {
			if (type == ContentType.IMAGE || type == ContentType.VOICE) {
				url = msg;// jpg or voice
			} else {
				this.msg = msg;
			}
			if (type == ContentType.HINT) {
				this.type = "hint";
			} else {
				this.type = types[type2Position(type)];
			}
			this.length = len;
		}

		private int type2Position(int type) {
			return type;
		}

		private int position2Type(int position) {
			return position;
		}

		public String getType() {
			return type;
		}

		public int getLength() {
			return length;
		}

		/**
		 * Linear search over types. "hint" is not in the array, so a hint body decodes to -1,
		 * which is ContentType.HINT. Unknown or missing type strings also give -1.
		 */
		public int getTypeId() {
			for (int i = 0; i < types.length; i++) {
				if (types[i].equals(type)) {
					return position2Type(i);
				}
			}
			return -1;
		}

		public String getMsg() {
			return msg;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * Gson leaves out null fields by default, so a text body carries no url key.
		 */
		public String toJson() {
			return gson.toJson(this);
		}
	}

	/**
	 * Direction is SEND only when the sender's user part (in a group chat, its room nick) equals the
	 * current user. The participant is then the bare recipient; otherwise it is the bare sender.
	 */
	public ChatMessage(Message message) {
		// Needs a current user from the application before any message can be built.
		this.owerId = DateApplication.getInstance().getCurrentUser().getId();

		if (message.getType() == Message.Type.chat) {
			String from = StringUtils.parseBareAddress(message.getFrom());
			String to = StringUtils.parseBareAddress(message.getTo());
			String self = DateApplication.getInstance().getCurrentUser().getId();
			if (self != null && self.equals(StringUtils.parseName(message.getFrom()))) {
				direction = Direction.SEND;
				participantId = to;
			} else {
				direction = Direction.RECEIVE;
				participantId = from;
			}
		} else if (message.getType() == Message.Type.groupchat) {
			// The participant keeps the full room address with the nick as resource, which
			// isFromServer reads; roomId is the bare room.
			participantId = message.getFrom();
			roomId = StringUtils.parseBareAddress(message.getFrom());
			direction = owerId != null && owerId.equals(StringUtils.parseResource(message.getFrom())) ? Direction.SEND : Direction.RECEIVE;
		} else {
			// Other message types leave direction at 0, which is Direction.SEND, so isFromOnwer
			// reports them as the owner's.
			participantId = message.getFrom();
		}
		status = Status.PREPARE;

		id = message.getPacketID();
		// A null body leaves content type 0 (TEXT) and body null.
		JsonBody body = JsonBody.fromBody(message.getBody());
		if (body != null) {
			if (body.getTypeId() == ContentType.IMAGE || body.getTypeId() == ContentType.VOICE) {
				this.body = body.getUrl();
			} else {
				this.body = body.getMsg();
			}
			contentType = body.getTypeId();
			// Only voice bodies carry a length; for other types it stays 0.
			if (contentType == ContentType.VOICE) {
				length = body.getLength();
			}
		}
		// An extension under this name that is not a MessageSenderExtention throws
		// ClassCastException.
		MessageSenderExtention ext = (MessageSenderExtention) message.getExtension("usr:info");
		PacketExtension delayExt = message.getExtension("jabber:x:delay");
		// Delayed delivery prefers the stamp in the delay extension and marks the message as
		// delayed.
		if (delayExt != null && delayExt instanceof DelayInformation) {
			DelayInformation delay = (DelayInformation) delayExt;
			isDelay = true;
			if (delay.getStamp() != null) {
				sendTime = delay.getStamp().getTime();
			} else {
				sendTime = parseTime(ext);
			}
		} else {
			sendTime = parseTime(ext);
		}
	}

	/**
	 * Falls back to the current clock when there is no sender extension, or when its time does not
	 * parse with the year-month-day hour:minute:second pattern.
	 */
	private long parseTime(MessageSenderExtention ext) {
		if (ext != null) {
			Date parse = DateUtil.parse(ext.getTime(), "yyyy-MM-dd HH:mm:ss");
			return parse != null ? parse.getTime() : System.currentTimeMillis();
		}
		return System.currentTimeMillis();
	}

	/**
	 * For outgoing messages this takes a fresh Smack packet id and the current time; status and
	 * direction stay 0, that is PREPARE and SEND.
	 */
	public ChatMessage() {
		id = Packet.nextID();
		sendTime = System.currentTimeMillis();
	}

	public String getJsonBody() {
		// Rebuilds the JSON from the current fields, so for image or voice the body string is
		// written as the url.
		JsonBody jsonBody = new JsonBody(contentType, body, length);
		return jsonBody.toJson();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getParticipantId() {
		return participantId;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isDelay() {
		return isDelay;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getStatus() {
		return status;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public boolean isShowSendTime() {
		return showSendTime;
	}

	public void setShowSendTime(boolean showSendTime) {
		this.showSendTime = showSendTime;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public Message toMessage() {
		Message message = new Message();
		message.setPacketID(id);
		message.setBody(getJsonBody());

		// Room messages get only id and body here; type, sender and recipient are not set.
		if (!isInChatGroup()) {
			message.setType(Message.Type.chat);
			String self = DateApplication.getInstance().getCurrentUser().getId();
			// Sender and recipient swap by direction, so the current user is always one side of a
			// one-to-one message.
			if (isFromOnwer()) {
				message.setFrom(Utils.complateUserJid(self, true));
				message.setTo(Utils.complateUserJid(participantId, true));
			} else {
				message.setFrom(Utils.complateUserJid(participantId, true));
				message.setTo(Utils.complateUserJid(self, true));
			}
		}
		return message;
	}

	public void setStatus(int status) {
		// Rejects codes outside 0 to 5; for example 6 throws IllegalArgumentException.
		if (status < Status.PREPARE || status > Status.HEARD) {
			throw new IllegalArgumentException("staus code error " + status);
		}
		this.status = status;
	}

	public boolean isInChatGroup() {
		return roomId != null;
	}

	public void removeExtension(String key) {
		extensions.remove(key);
	}

	public void addExtension(String key, Object value) {
		extensions.put(key, value);
	}

	public Object getExtension(String key) {
		return extensions.get(key);
	}

	public boolean isFromOnwer() {
		return direction == Direction.SEND;
	}

	/**
	 * Hashes the id alone, matching equals, so copies of one packet compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Compares the participant with the server name; in a room the participant is room/nick, so
	 * the resource is checked as well.
	 */
	public boolean isFromServer() {
		boolean fromServer = participantId != null && participantId.equals(Constants.XMPP_SERVER_NAME);
		if (!fromServer && isInChatGroup()) {
			// in a group chat the server speaks with resource "100000"
			fromServer = participantId != null && "100000".equals(StringUtils.parseResource(participantId));
		}
		return fromServer;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChatMessage other = (ChatMessage) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public boolean isAt() {
		return this.contentType == ContentType.AT;
	}

	/**
	 * Fills the owner lazily from the current user when it was never set, such as after the
	 * no-argument constructor.
	 */
	String getOwerId() {
		if (owerId == null) {
			owerId = DateApplication.getInstance().getCurrentUser().getId();
		}
		return owerId;
	}

	void setOwerId(String owerId) {
		this.owerId = owerId;
	}

	/**
	 * AT messages are always hidden; hints are hidden only when received, so a hint the owner sent
	 * stays visible.
	 */
	public boolean invisible() {
		return this.contentType == ContentType.AT || (this.isHint() && !isFromOnwer());
	}

	public boolean isHint() {
		return this.contentType == ContentType.HINT;
	}

	/**
	 * The display text comes from the shared chat filter, given the content type and the raw body.
	 */
	public String getDisplyContent() {
		return MessageFilter.CHAT_FILTER.filter(contentType, body);
	}

	/**
	 * Shows a timestamp on the first message and after gaps of more than three minutes. With the
	 * previous message at 1,000,000 ms and this one at 1,180,000, the gap is exactly 180,000 and
	 * the timestamp stays hidden; at 1,180,001 it shows. A negative gap also hides it.
	 */
	public void setShowSendTimeByPrevious(ChatMessage previous) {
		boolean showSendTime;
		if (previous == null) {
			showSendTime = true;
		} else {
			showSendTime = sendTime - previous.getSendTime() > 3 * 60 * 1000;
		}
		setShowSendTime(showSendTime);
	}

	/**
	 * HINT and FLOWERS are the only content types that are not plain.
	 */
	public boolean isPlain() {
		return contentType == ContentType.TEXT || contentType == ContentType.AT || contentType == ContentType.IMAGE
		        || contentType == ContentType.VOICE;
	}

	public boolean isVoice() {
		return contentType == ContentType.VOICE;
	}

	public boolean isText() {
		return contentType == ContentType.TEXT;
	}
}
