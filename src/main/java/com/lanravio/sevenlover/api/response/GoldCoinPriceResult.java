/*
 * Pageable response body carrying a list of GoldCoinPrice items; the list stays null until
 * setItems is called.
 */
package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.GoldCoinPrice;

import java.util.List;

public class GoldCoinPriceResult extends PageableResponseBody {
	private List<GoldCoinPrice> items;

	public List<GoldCoinPrice> getItems() {
		return items;
	}

	public void setItems(List<GoldCoinPrice> items) {
		this.items = items;
	}
}
