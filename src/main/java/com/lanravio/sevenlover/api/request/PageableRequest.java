/*
 * Request wrapper that adds paging. The body is held both by the parent and here, typed as
 * PageableRequestBody, and each paging getter or setter forwards to it.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 分页请求
 */
public class PageableRequest extends Request implements org.fans.http.frame.packet.PageableRequest {
    /**
     * Transient, so this second reference is left out of Java serialization. If svccont is null,
     * every paging call throws.
     */
    private transient PageableRequestBody body;

    public PageableRequest(RequestHeader rh, PageableRequestBody svccont) {
        super(rh, svccont);
        this.body = svccont;
    }

    @Override
    public int getCurrentPage() {
        return body.getCurrentPage();
    }

    @Override
    public int getPageSize() {
        return body.getPageSize();
    }

    @Override
    public void setCurrentPage(int currentPage) {
        body.setCurrentPage(currentPage);
    }

    @Override
    public void setPageSize(int pageSize) {
        body.setPageSize(pageSize);
    }
}
