// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// a request for one page of a list. Pages count from 1.
package org.fans.http.frame.packet;

public interface PageableRequest extends ApiRequest {

    int getCurrentPage();

    int getPageSize();

    void setCurrentPage(int currentPage);

    void setPageSize(int pageSize);
}
