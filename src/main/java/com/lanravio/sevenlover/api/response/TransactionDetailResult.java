package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.TransactionDetail;

import java.util.List;

/**
 * Paged body of TransactionDetail items; items stays null until set.
 */
public class TransactionDetailResult extends PageableResponseBody {
    private List<TransactionDetail> items;

    public List<TransactionDetail> getItems() {
        return items;
    }
}
