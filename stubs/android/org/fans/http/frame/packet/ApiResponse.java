// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// a parsed reply of the app's API.
package org.fans.http.frame.packet;

public interface ApiResponse<R> extends ApiPacket {

    R getData();

    /**
     * False turns the reply into an HttpError -2 with getMessage() as its cause.
     */
    boolean isSuccess();

    String getMessage();
}
