/*
 * Response body wrapping a list of Income items without paging; items stays null until set.
 */
package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.Income;

import java.util.List;

public class IncomeResult implements ResponseBody{
    private List<Income> items;

    public List<Income> getItems() {
        return items;
    }

    public void setItems(List<Income> items) {
        this.items = items;
    }
}
