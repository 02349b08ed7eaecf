/*
 * An XMPP ping request of type get with a fixed child element. The provider ignores the incoming
 * content and returns a fresh Ping, which is also of type get.
 */
package com.lanravio.sevenlover.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Ping (XEP-0199): an IQ get carrying &lt;ping xmlns="urn:xmpp:ping"/&gt;.
 */
public class Ping extends IQ {

    public Ping() {
        setType(Type.GET);
    }

    @Override
    public String getChildElementXML() {
        return "<ping xmlns=\"urn:xmpp:ping\"/>";
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            return new Ping();
        }
    }
}
