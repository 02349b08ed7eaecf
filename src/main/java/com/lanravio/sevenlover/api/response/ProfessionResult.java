/*
 * Response body wrapping a list of Profession entries without paging; items stays null until set.
 */
package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.Profession;

import java.util.List;

public class ProfessionResult implements ResponseBody {
    private List<Profession> items;

    public List<Profession> getItems() {
        return items;
    }

    public void setItems(List<Profession> items) {
        this.items = items;
    }
}
