/*
 * Fills a MessageSenderExtention from the usr element, storing each child's text under its element
 * name so the extension's getters can read it.
 */
package com.lanravio.sevenlover.xmpp.provider;

import com.lanravio.sevenlover.xmpp.packet.MessageSenderExtention;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the usr:info sender extension into a MessageSenderExtention, one value per child element.
 */
public class MessageSenderExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        MessageSenderExtention extension = new MessageSenderExtention();
        // Unlike the query-based providers, this loop ends at the closing usr tag, the element
        // name MessageSenderExtention declares.
        while (!(parser.next() == XmlPullParser.END_TAG && "usr".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                extension.setValue(name, parser.nextText());
            }
        }
        return extension;
    }
}
