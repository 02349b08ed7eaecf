/*
 * Fills a FollowExtension, whose getType reads the type value, with the text of every child of the
 * query element, stored by element name.
 */
package com.lanravio.sevenlover.xmpp.provider;

import com.lanravio.sevenlover.xmpp.packet.FollowExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the baby:attention follow notice into a FollowExtension, one value per child element.
 */
public class FollowExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        FollowExtension extension = new FollowExtension();
        // Stops at the closing query tag; a later element with the same name replaces the earlier
        // value.
        while (!(parser.next() == XmlPullParser.END_TAG && "query".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                extension.setValue(name, parser.nextText());
            }
        }
        return extension;
    }
}
