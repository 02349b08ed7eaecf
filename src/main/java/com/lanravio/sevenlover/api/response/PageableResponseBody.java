package com.lanravio.sevenlover.api.response;

/**
 * Paged body; counts is the number of items over all pages. Subclasses add the page's items.
 */
public class PageableResponseBody implements ResponseBody {
    private int counts;

    public int getCounts() {
        return counts;
    }
}
