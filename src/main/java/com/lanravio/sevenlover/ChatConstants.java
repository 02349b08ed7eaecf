package com.lanravio.sevenlover;

/**
 * Constants shared by the chat screens (the chat activity implements this interface).
 */
public interface ChatConstants {

    /**
     * SessionInfo.curType of a one-to-one chat.
     */
    int SESSION_TYPE_FRIEND = 0;
}
