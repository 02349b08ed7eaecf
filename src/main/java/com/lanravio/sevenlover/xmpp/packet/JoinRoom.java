/*
 * Builds the join:room set IQ that ChatRoom.joinedPersistently sends; its provider parses an IQ of
 * the same shape back into a JoinRoom. The name is XML-escaped on output and left out when null,
 * which gives an empty query.
 */
package com.lanravio.sevenlover.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Asks the server to keep the user as a lasting member of a room:
 * &lt;query xmlns="join:room"&gt;&lt;name&gt;room jid&lt;/name&gt;&lt;/query&gt;.
 */
public class JoinRoom extends IQ {

    private String name;

    public JoinRoom() {
        setType(Type.SET);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"join:room\">");
        if (name != null) {
            buf.append("<name>").append(StringUtils.escapeForXML(name)).append("</name>");
        }
        return buf.append("</query>").toString();
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            JoinRoom joinRoom = new JoinRoom();
            // Reads until the closing query tag. Each name element's text replaces the one before,
            // so the last name wins; other elements are skipped.
            while (!(parser.next() == XmlPullParser.END_TAG && "query".equals(parser.getName()))) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "name".equals(parser.getName())) {
                    joinRoom.setName(parser.nextText());
                }
            }
            return joinRoom;
        }
    }
}
