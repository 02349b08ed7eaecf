/*
 * Shows the cities as a single-choice list with a check mark on the selected row. The choice lives
 * in each City's shouldShowChoosed flag, and lastPosition tracks which row holds it. A click
 * clears the old row's flag and check mark, sets the new ones, and forwards the click to the
 * listener with the position as both position and id.
 */
package com.lanravio.sevenlover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.response.City;

public class CityListAdapter extends ListAdapter<City> {
	
	/**
	 * Starts at 0. It is updated whenever a flagged row is bound and on every click, so it points
	 * at the row to un-check next.
	 */
	private int lastPosition;
	
	public CityListAdapter(Context context) {
		super(context);

	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final City city = mList.get(position);

		if(convertView == null) {
			convertView = inflatView(R.layout.item_city);
		}
		
		TextView cityTv = ViewHolder.get(convertView, R.id.name);
		final ImageView chooseIv = ViewHolder.get(convertView, R.id.choose_iv);
		cityTv.setText(city.getCitys());
		
		// The flag is the lasting state; each bind shows or hides the check from it, so recycled
		// rows never keep a stale mark.
		if(city.isShouldShowChoosed()) {
			lastPosition = position;
			chooseIv.setVisibility(View.VISIBLE);
		} else {
			chooseIv.setVisibility(View.GONE);
		}
		
		final View view = convertView;
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the old check mark directly on its on-screen row, without rebinding, and moves
				// the City flag, so rows bound later show the new choice.
				markUnChoosed(lastPosition);
				mList.get(lastPosition).setShouldShowChoosed(false);
				city.setShouldShowChoosed(true);
				chooseIv.setVisibility(View.VISIBLE);
				lastPosition = position;
				if(listener != null) {
					// The parent is cast to AdapterView, and the position is passed again as the
					// id.
					listener.onItemClick((AdapterView<?>) parent, view, position, position);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Maps the list index to a visible child as index - first, and hides its check mark without
	 * rebinding. Any exception in that lookup is printed, and the click still goes on to move the
	 * flag.
	 */
	private void markUnChoosed(int index) {
		try {
			int first = mListView.getFirstVisiblePosition();
			View view = mListView.getChildAt(index - first);
			ImageView chooseIv = ViewHolder.get(view, R.id.choose_iv);
			chooseIv.setVisibility(View.GONE);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
