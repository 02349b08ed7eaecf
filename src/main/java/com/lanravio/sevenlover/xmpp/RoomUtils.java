/*
 * A single lookup helper: it fetches a room's information from the server by its full room jid and
 * passes Smack's XMPPException on to the caller.
 */
package com.lanravio.sevenlover.xmpp;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;

/**
 * Room lookups on the conference service.
 */
public class RoomUtils {

    public static RoomInfo findRoomById(XMPPConnection connection, String roomJid) throws XMPPException {
        return MultiUserChat.getRoomInfo(connection, roomJid);
    }
}
