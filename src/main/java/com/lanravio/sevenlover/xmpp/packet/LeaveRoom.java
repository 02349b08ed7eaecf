/*
 * Builds the leave:room set IQ, and its provider reads the server's reply back into a LeaveRoom
 * whose getName gives the room named. A null name produces an empty query element; names are
 * XML-escaped on output.
 */
package com.lanravio.sevenlover.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Asks the server to drop the user's lasting membership of a room:
 * &lt;query xmlns="leave:room"&gt;&lt;name&gt;room jid&lt;/name&gt;&lt;/query&gt;. The server answers with the same
 * query naming the room it left.
 */
public class LeaveRoom extends IQ {

    private String name;

    public LeaveRoom() {
        setType(Type.SET);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"leave:room\">");
        if (name != null) {
            buf.append("<name>").append(StringUtils.escapeForXML(name)).append("</name>");
        }
        return buf.append("</query>").toString();
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            LeaveRoom leaveRoom = new LeaveRoom();
            // Loops until the end tag named query. nextText consumes each name element, and if
            // there are several names only the last is kept. A reply with no name element yields a
            // LeaveRoom whose getName is null.
            while (!(parser.next() == XmlPullParser.END_TAG && "query".equals(parser.getName()))) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "name".equals(parser.getName())) {
                    leaveRoom.setName(parser.nextText());
                }
            }
            return leaveRoom;
        }
    }
}
