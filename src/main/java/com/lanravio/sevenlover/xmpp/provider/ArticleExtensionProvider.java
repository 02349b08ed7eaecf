/*
 * Turns a baby:article query into a generic DefaultPacketExtension, storing the text of each child
 * element under the element's name.
 */
package com.lanravio.sevenlover.xmpp.provider;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the baby:article notice (&lt;query xmlns="baby:article"&gt;), one value per child element.
 */
public class ArticleExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        DefaultPacketExtension extension = new DefaultPacketExtension("query", "baby:article");
        // Reads until the closing query tag. nextText consumes each child, so a repeated element
        // name overwrites the earlier value, and a child holding nested elements makes nextText
        // throw.
        while (!(parser.next() == XmlPullParser.END_TAG && "query".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                extension.setValue(name, parser.nextText());
            }
        }
        return extension;
    }
}
