/*
 * Pageable response body of VipItem entries, the same item type as VipList, but here the list is
 * null until set.
 */
package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.VipItem;

import java.util.List;

public class VipPriceResult extends PageableResponseBody {
    private List<VipItem> items;

    public List<VipItem> getItems() {
        return items;
    }

    public void setItems(List<VipItem> items) {
        this.items = items;
    }
}
