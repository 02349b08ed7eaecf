/*
 * Reads the server's registration answer one parser event at a time until the closing query tag,
 * filling a single RegisterExtend from the child elements it knows and skipping any others.
 */
package com.lanravio.sevenlover.xmpp.provider;

import com.lanravio.sevenlover.xmpp.packet.RegisterExtend;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the server's registration answer &lt;query xmlns="im:extend:register"&gt; into a RegisterExtend.
 */
public class RegisterExtendProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        RegisterExtend extend = new RegisterExtend();
        // The parser advances before each test, so the opening query tag is never looked at, and
        // the loop stops on the first end tag named query, leaving the parser on it.
        while (!(parser.next() == XmlPullParser.END_TAG && "query".equals(parser.getName()))) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("conflict".equals(name)) {
                extend.setConflict(true);
            } else if ("username".equals(name)) {
                extend.setUsername(parser.nextText());
            } else if ("user_id".equals(name)) {
                extend.setUserId(parser.nextText());
            } else if ("union_id".equals(name)) {
                extend.setUnion_id(parser.nextText());
            } else if ("is_up".equals(name)) {
                // is_up counts as true only for the exact text 1; any other value, including
                // empty, gives false.
                extend.setComplate("1".equals(parser.nextText()));
            }
        }
        return extend;
    }
}
