// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// the reply to a PageableRequest.
package org.fans.http.frame.packet;

public interface PageableResponse<T> extends ApiResponse<T> {

    /**
     * Number of items over all pages.
     */
    int getTotalCount();

    /**
     * Number of pages, or 0 when the reply does not say.
     */
    int getPageCount();

    boolean isReachEnd();
}
