/*
 * Pageable response body carrying a list of Vistor items, null until setItems is called.
 */
package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.Vistor;

import java.util.List;

public class VistorResult extends PageableResponseBody {
	private List<Vistor> items;

	public List<Vistor> getItems() {
		return items;
	}

	public void setItems(List<Vistor> items) {
		this.items = items;
	}
}
