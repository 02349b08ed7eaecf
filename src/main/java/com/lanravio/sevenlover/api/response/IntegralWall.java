/*
 * Pageable response body carrying a list of IntegralItem entries; the list is null until setItems
 * assigns one.
 */
package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.IntegralItem;

import java.util.List;

public class IntegralWall extends PageableResponseBody {
    private List<IntegralItem> items;

    public List<IntegralItem> getItems() {
        return items;
    }

    public void setItems(List<IntegralItem> items) {
        this.items = items;
    }
}
