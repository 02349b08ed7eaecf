package com.lanravio.sevenlover.xmpp.packet;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/**
 * What the server knows of a chat message's sender, added by the server to each message:
 * &lt;usr xmlns="usr:info"&gt; with child elements user_id, nick_name, user_img (avatar url), gender
 * (1 male, 0 female), age and time (when the server took the message, "yyyy-MM-dd HH:mm:ss").
 * Elements the server leaves out read as null, or -1 for the numbers.
 */
public class MessageSenderExtention extends DefaultPacketExtension {

    public MessageSenderExtention() {
        super("usr", "usr:info");
    }

    public String getUser_id() {
        return getValue("user_id");
    }

    public String getNick_name() {
        return getValue("nick_name");
    }

    public String getUser_img() {
        return getValue("user_img");
    }

    public int getGender() {
        return toInt(getValue("gender"));
    }

    public int getAge() {
        return toInt(getValue("age"));
    }

    public String getTime() {
        return getValue("time");
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
