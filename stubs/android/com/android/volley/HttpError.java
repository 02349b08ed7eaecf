// Stand-in for the HttpError of the modified volley the app was built on (no registry serves it):
// why a request failed, as the HTTP task framework (org.fans.http.frame) reports it.
package com.android.volley;

/**
 * Error code -2: the server answered with a head code other than 0, and the cause message is the
 * server's head msg. Error code -1: no answer, or a reply that could not be read.
 */
public class HttpError extends Exception {

    public static final int ERROR_NO_RESPONSE = -1;
    public static final int ERROR_SERVER_RESPONDED = -2;

    private final int errorCode;

    public HttpError(int errorCode, String causeMessage) {
        super(causeMessage);
        this.errorCode = errorCode;
    }

    public HttpError(Throwable cause) {
        super(cause);
        this.errorCode = ERROR_NO_RESPONSE;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCauseMessage() {
        return getMessage();
    }

    public boolean isServerRespondedError() {
        return errorCode == ERROR_SERVER_RESPONDED;
    }
}
