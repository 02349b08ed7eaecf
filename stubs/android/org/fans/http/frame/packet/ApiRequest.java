// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// a request to the app's API.
package org.fans.http.frame.packet;

import org.fans.http.frame.ParamsBuilder;

public interface ApiRequest extends ApiPacket {

    /**
     * The API method code. The executor hands this same request object back with the result.
     */
    String getMethod();

    /**
     * Reads the server's reply into the response type of this request's method.
     */
    <R> ApiResponse<R> parse(String body);

    /**
     * Says where and how the request is sent. Called once per sending, on the calling thread.
     */
    ParamsBuilder getParamsBuilder();
}
