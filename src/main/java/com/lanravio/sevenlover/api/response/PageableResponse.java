/*
 * Response whose body is pageable; getTotalCount reads the counts value from the body, so data
 * must be set before it is called.
 */
package com.lanravio.sevenlover.api.response;

public class PageableResponse<T extends PageableResponseBody> extends Response<T> implements org.fans.http.frame.packet.PageableResponse<T> {
    @Override
    public int getTotalCount() {
        return getData().getCounts();
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public boolean isReachEnd() {
        return false;
    }
}
