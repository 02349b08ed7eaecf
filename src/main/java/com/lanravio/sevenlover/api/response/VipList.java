/*
 * Pageable response body of VipItem entries whose list starts as an empty ArrayList, so getItems
 * is non-null unless setItems passes null.
 */
package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.VipItem;

import java.util.ArrayList;
import java.util.List;

public class VipList extends PageableResponseBody {
    private List<VipItem> items = new ArrayList<>();

    public List<VipItem> getItems() {
        return items;
    }

    public void setItems(List<VipItem> items) {
        this.items = items;
    }
}
