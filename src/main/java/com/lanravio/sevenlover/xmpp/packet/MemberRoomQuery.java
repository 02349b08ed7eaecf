/*
 * Writes the room list as one escaped name element per jid, so an empty list gives an empty query.
 * The provider fills the list from each name element of a reply, keeping duplicates and order.
 */
package com.lanravio.sevenlover.xmpp.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * The rooms the user is a lasting member of:
 * &lt;query xmlns="query:mem:rooms"&gt;&lt;name&gt;room jid&lt;/name&gt;...&lt;/query&gt;.
 */
public class MemberRoomQuery extends IQ {

    /**
     * getRooms returns this live list, so callers add rooms to it directly, as the provider does.
     */
    private List<String> rooms = new ArrayList<String>();

    public List<String> getRooms() {
        return rooms;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"query:mem:rooms\">");
        for (String room : rooms) {
            buf.append("<name>").append(StringUtils.escapeForXML(room)).append("</name>");
        }
        return buf.append("</query>").toString();
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            MemberRoomQuery query = new MemberRoomQuery();
            // Stops at the closing query tag; elements other than name are passed over.
            while (!(parser.next() == XmlPullParser.END_TAG && "query".equals(parser.getName()))) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "name".equals(parser.getName())) {
                    query.getRooms().add(parser.nextText());
                }
            }
            return query;
        }
    }
}
