package com.lanravio.sevenlover.xmpp.packet;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/**
 * Server notice about a reply to a post: &lt;query xmlns="baby:post_to"&gt;; its child elements are kept
 * as name/value pairs.
 */
public class PostReplyExtension extends DefaultPacketExtension {

    public PostReplyExtension() {
        super("query", "baby:post_to");
    }
}
