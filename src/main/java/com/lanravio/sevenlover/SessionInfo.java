package com.lanravio.sevenlover;

/**
 * What the chat screen knows about its conversation; curType is the session type
 * (ChatConstants.SESSION_TYPE_*).
 */
public class SessionInfo {

    public int curType = ChatConstants.SESSION_TYPE_FRIEND;
}
