package com.lanravio.sevenlover.api.request;

/**
 * 可分页的 Request体. Pages count from 1; a new body asks for the first page of 10 items.
 */
public class PageableRequestBody extends RequestBody {
    // 当前页
    private int currentPage = 1;
    // 每页条数
    private int pageSize = 10;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
