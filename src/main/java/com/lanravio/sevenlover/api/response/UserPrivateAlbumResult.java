/*
 * Pageable response body carrying a list of UserPrivatePhoto items, which stays null until set.
 */
package com.lanravio.sevenlover.api.response;

import com.lanravio.sevenlover.api.entity.UserPrivatePhoto;

import java.util.List;

public class UserPrivateAlbumResult extends PageableResponseBody {
	private List<UserPrivatePhoto> items;

	public List<UserPrivatePhoto> getItems() {
		return items;
	}

	public void setItems(List<UserPrivatePhoto> items) {
		this.items = items;
	}
}
