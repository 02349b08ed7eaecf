/*
 * Holds one roster contact of the signed-in user: profile fields, the follow relation and some
 * older recent-chat fields. A contact is built empty or from a Smack RosterEntry. Numeric fields
 * start at NULL (-1) to mark "not set". The getters turn that into 0, while the is...Null methods
 * report it, so callers can tell 0 from unset. Identity rests on userJid alone, and the owner id
 * is read lazily from the current user and cached.
 */
package com.lanravio.sevenlover.db.provider;

import android.text.TextUtils;

import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.db.entity.RecentMessage;
import com.lanravio.sevenlover.utils.Utils;

import java.io.Serializable;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.util.StringUtils;

public class Contact implements Serializable {
	/**
	 * Holds one of the AttentionTypy values, or NULL until known; the relation checks read this
	 * raw field, so NULL matches none of them.
	 */
	private int attentionType = NULL;
	/**
	 * TO and BOTH make isMyAttention true, FROM and BOTH make isAttentionToMe true, and only BOTH
	 * makes isAttentionBoth true.
	 */
	public interface AttentionTypy {
		int NONE = 0;
		int TO = 1;
		int FROM = 2;
		int BOTH = 3;
		int REMOVE = 4;
	}
	private String nickname;
	private String userJid;
	/**
	 * Transient, so online state is not serialized and a deserialized contact starts offline
	 * (false).
	 */
	private transient boolean isOnline;// 是否在线
	private String itemStatus;
	private int gender  = NULL;
	private String avatar;
	private String hdAvatar;
	public long updatedTime;
	private int age  = NULL;
	private String signature;
	
	@Deprecated
	private int unreadMessagesCount = NULL;
	@Deprecated
	private String recentMessage;
	@Deprecated
	private long lastActiveTime;
	
	private String owerId;
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
	 */
	public static final long EXPIRED_TIME_INTERVAL = 24 * 60 * 60 * 1000;
	private static final long serialVersionUID = 3431981377056717532L;
	
	public static final int NULL = -1;
	
	/**
	 * Package-private; the first call caches the current user's id, so a later account switch does
	 * not change it unless setOwerId is called. A current user must exist at that first call.
	 */
	String getOwerId() {
		if(owerId == null) {
			owerId = DateApplication.getInstance().getCurrentUser().getId();
		}
		return owerId;
	}

	void setOwerId(String owerId) {
		this.owerId = owerId;
	}

	private int level = NULL; //等级 

	public String getHdAvatar() {
		return hdAvatar;
	}
	public void setHdAvatar(String hdAvatar) {
		this.hdAvatar = hdAvatar;
	}
	public Contact() {
	}
	
	/**
	 * Keeps the bare JID, so "a@host/phone" becomes "a@host" and entries from different resources
	 * map to one contact; type and status are copied only when present.
	 */
	public Contact(RosterEntry entry) {
		this.nickname = entry.getName();
		this.userJid = StringUtils.parseBareAddress(entry.getUser());
		if(entry.getType() != null)
			this.attentionType = entry.getType().ordinal();
		if(entry.getStatus() != null)
			this.itemStatus = entry.getStatus().toString();
	}
	/**
	 * Falls back to the local part of the JID when nickname is null or empty, e.g. "alice@host"
	 * gives "alice".
	 */
	public String getDisplayNickname() {
		return TextUtils.isEmpty(nickname) ? StringUtils.parseName(userJid) : nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/**
	 * 
	 * @return userJid
	 */
	public String getUserJid() {
		return userJid;
	}
	/**
	 * 
	 * @return userId
	 */
	public String getId() {
		// Returns the part before '@' of the JID, or null when no JID is set.
		return TextUtils.isEmpty(userJid) ? null : StringUtils.parseName(userJid);
	}
	public void setId(String userId) {
		this.userJid = Utils.complateUserJid(userId, false);
	}
	public void setUserJid(String userJid) {
		this.userJid = userJid;
	}
	public boolean isOnline() {
		return isOnline;
	}
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	public int getAttentionType() {
		return escapseNull(attentionType);
	}
	public void setAttentionType(int tyep) {
		this.attentionType = tyep;
	}
	public String getItemStatus() {
		return itemStatus;
	}
	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}
	public int getGender() {
		return NULL == gender ? 0 : gender;
	}
	public boolean isFemale() {
		// Compares the raw field, so an unset gender (NULL) is neither female nor male.
		return gender == User.FEMALE;
	}
	public void setGender(int sex) {
		this.gender = sex;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getAge() {
		return NULL == age ? 0 : age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public boolean isMyAttention() {
		return attentionType == AttentionTypy.TO || attentionType == AttentionTypy.BOTH; 
	}
	public boolean isAttentionToMe() {
		return attentionType == AttentionTypy.FROM || attentionType == AttentionTypy.BOTH; 
	}
	public boolean isAttentionBoth() {
		return attentionType == AttentionTypy.BOTH; 
	}
	
	@Deprecated
	public int getUnreadMessagesCount() {
		return NULL == unreadMessagesCount ? 0 : unreadMessagesCount;
	}
	
	@Deprecated
	public void setUnreadMessagesCount(int unreadMessagesCount) {
		this.unreadMessagesCount = unreadMessagesCount;
	}
	@Deprecated
	public String getRecentMessage() {
		return recentMessage;
	}
	@Deprecated
	public void setRecentMessage(String lastMessage) {
		this.recentMessage = lastMessage;
	}
	@Deprecated
	public long getLastActiveTime() {
		return lastActiveTime;
	}
	@Deprecated
	public void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}
	public long getUpdatedTime() {
		return escapseNull(updatedTime);
	}
	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}
	public int getLevel() {
		return escapseNull(level);
	}
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Hashes only userJid, matching equals, so contacts with the same JID collapse in sets and
	 * maps whatever their other fields hold.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((userJid == null) ? 0 : userJid.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Contact other = (Contact) obj;
		if (userJid == null) {
			if (other.userJid != null)
				return false;
		} else if (!userJid.equals(other.userJid))
			return false;
		return true;
	}
	public boolean isMale() {
		return gender == User.MALE;
	}
	@Override
	public String toString() {
		// Leaves out level, updatedTime and the owner id.
		return "Contact [nickname=" + nickname + ", userJid=" + userJid + ", attentionType=" + attentionType + ", itemStatus=" + itemStatus + ", gender=" + gender
				+ ", avatar=" + avatar + ", hdAvatar=" + hdAvatar + ", age=" + age + ", signature=" + signature + ", unreadMessagesCount=" + unreadMessagesCount
				+ ", recentMessage=" + recentMessage + ", lastActiveTime=" + lastActiveTime + "]";
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public boolean hasVcard() {
		// True only when both avatar and nickname are non-empty.
		return  (!TextUtils.isEmpty(avatar) && !TextUtils.isEmpty(nickname));
	}
	
	public boolean isAgeNull() {
		return age == NULL;
	}
	
	public boolean isUnreadMessagesCountNUll() {
		return unreadMessagesCount == NULL; 
	}
	
	public boolean isLastActiveTimeNull() {
		return lastActiveTime == NULL; 
	}
	
	/**
	 * updatedTime has no NULL initializer, so this is true only after it is set to -1.
	 */
	public boolean isUpdatedTimeNull() {
		return updatedTime == NULL; 
	}
	
	public boolean isLevelNull() {
		return level == NULL; 
	}
	
	public boolean isAttentionTypeNull() {
		return attentionType == NULL; 
	}
	
	public boolean isGenderNull() {
		return gender == NULL; 
	}
	
	/**
	 * Maps the NULL marker to 0 for the getters; the long overload does the same for timestamps.
	 */
	private int escapseNull(int number) {
		return NULL == number ? 0 : number;
	}
	
	private long escapseNull(long l) {
		return NULL == l ? 0 : l;
	}
	
	public boolean isOfficalAccount() {
		// Compares the full stored JID with the official account id.
		return RecentMessage.OFFICAL_ACCOUNT_ID.equals(userJid);
	}
	
}
