/*
 * Entity for one row of the RECENT_MESSAGE table, read and written by GDRecentMessageDao through
 * the full constructor and the setters in column order. Besides plain accessors it offers two
 * static helpers. makeType packs a content type and a direction into one int, and
 * getContentType(int) takes the content type back out of such a packed value.
 */
package com.lanravio.sevenlover.db.greendao;

/**
 * One recent-conversation row: the last message exchanged with a participant, per owner.
 */
public class GDRecentMessage {

    /**
     * Null before the first insert; the DAO sets it to the SQLite row id afterwards.
     */
    private Long id;
    protected String participantId;
    private String nickname;
    private String body;
    private int contentType;
    private int direction;
    private long sendTime;
    private String avatar;
    private String hdAvatar;
    private int unReadCount;
    protected String owerId;
    private String extra;
    private int msgType;
    private int state;
    private int gender;

    public GDRecentMessage() {
    }

    public GDRecentMessage(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the table's column order, which GDRecentMessageDao.readEntity relies
     * on when it passes cursor values positionally.
     */
    public GDRecentMessage(Long id, String participantId, String nickname, String body, int contentType, int direction, long sendTime, String avatar, String hdAvatar, int unReadCount, String owerId, String extra, int msgType, int state, int gender) {
        this.id = id;
        this.participantId = participantId;
        this.nickname = nickname;
        this.body = body;
        this.contentType = contentType;
        this.direction = direction;
        this.sendTime = sendTime;
        this.avatar = avatar;
        this.hdAvatar = hdAvatar;
        this.unReadCount = unReadCount;
        this.owerId = owerId;
        this.extra = extra;
        this.msgType = msgType;
        this.state = state;
        this.gender = gender;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHdAvatar() {
        return hdAvatar;
    }

    public void setHdAvatar(String hdAvatar) {
        this.hdAvatar = hdAvatar;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getOwerId() {
        return owerId;
    }

    public void setOwerId(String owerId) {
        this.owerId = owerId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Packs a content type and a direction into one int: the direction in the high 16 bits, the
     * content type in the low 16 bits (negative types such as HINT survive the round trip).
     */
    public static int makeType(int contentType, int direction) {
        // The mask keeps only the low 16 bits, so a negative type does not spread sign bits over
        // the direction. For example, contentType -1 with direction 1 gives 0x0001FFFF (131071),
        // and contentType 3 with direction 2 gives 0x00020003 (131075). Types outside
        // -32768..32767 lose their high bits.
        return (direction << 16) | (contentType & 0xFFFF);
    }

    /**
     * The content type of a value made by makeType.
     */
    public static int getContentType(int type) {
        // The short cast keeps the low 16 bits and sign-extends them: 131071 becomes -1 and 131075
        // becomes 3, undoing makeType for in-range types. The direction half is discarded.
        return (short) type;
    }
}
