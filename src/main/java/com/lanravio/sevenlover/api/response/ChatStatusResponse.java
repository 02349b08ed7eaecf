package com.lanravio.sevenlover.api.response;

/**
 * 能否聊天: 1 means yes for both flags, any other value no.
 */
public class ChatStatusResponse implements ResponseBody {
    // 聊天方式
    private int chat_way;
    // 是否可以聊天
    private int can_chat;

    public int getChat_way() {
        return chat_way;
    }

    public int getCan_chat() {
        return can_chat;
    }
}
