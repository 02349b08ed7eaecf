package com.lanravio.sevenlover.xmpp.packet;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/**
 * Server notice about a follow: &lt;query xmlns="baby:attention"&gt; with a child element type.
 */
public class FollowExtension extends DefaultPacketExtension {

    public FollowExtension() {
        super("query", "baby:attention");
    }

    public int getType() {
        try {
            return Integer.parseInt(getValue("type"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
