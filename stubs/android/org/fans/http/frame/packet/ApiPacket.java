// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// the common type of what goes to and comes from the server.
package org.fans.http.frame.packet;

public interface ApiPacket {
}
