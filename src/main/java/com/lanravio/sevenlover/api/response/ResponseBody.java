/*
 * Marker interface tying every response body to ApiPacket.
 */
package com.lanravio.sevenlover.api.response;

import org.fans.http.frame.packet.ApiPacket;

public interface ResponseBody extends ApiPacket {
}
