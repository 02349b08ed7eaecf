/*
 * Pageable response body carrying a list of UserDynamic items, null until setItems is called.
 */
package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.UserDynamic;

import java.util.List;

public class UserDynamicResult extends PageableResponseBody {
	private List<UserDynamic> items;

	public List<UserDynamic> getItems() {
		return items;
	}

	public void setItems(List<UserDynamic> items) {
		this.items = items;
	}
}
