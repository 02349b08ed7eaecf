/*
 * Pageable response body carrying a list of MainPageData items; the list is null until set.
 */
package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.MainPageData;

import java.util.List;

public class MainPageDataResult extends PageableResponseBody {
	private List<MainPageData> items;

	public List<MainPageData> getItems() {
		return items;
	}

	public void setItems(List<MainPageData> items) {
		this.items = items;
	}
}
