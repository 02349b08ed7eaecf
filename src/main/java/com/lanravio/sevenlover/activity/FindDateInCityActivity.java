/*
 * Shows a list of cities for picking one and returns the choice to the fragment that opened the
 * screen. The list comes from a "date042" request, as one string that is split on '&' into City
 * rows, with the city passed in marked as chosen. Tapping a row sets RESULT_OK with the
 * "city_name" extra and finishes. A failed load shows a retry view that repeats the request.
 * Opening and closing use matching slide and fade transitions.
 */
package com.lanravio.sevenlover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.adapter.CityListAdapter;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.City;
import com.lanravio.sevenlover.widget.ContentViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

public class FindDateInCityActivity extends ActionBarActivity {

    private CityListAdapter mAdapter;
    private ContentViewHolder viewHolder;
    private ListView cityList;
    /**
     * The previously chosen city from the launching intent; it may be null, and then no row is
     * marked.
     */
    private String lastCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_date_incity);
        lastCity = getIntent().getStringExtra("city_name");
        setTitle("选择城市");
        initView();
        setData();
    }

    private void initView() {
        viewHolder = (ContentViewHolder) findViewById(R.id.viewHolder);
        cityList = (ListView) findViewById(R.id.city_list);
        mAdapter = new CityListAdapter(this);
        cityList.setAdapter(mAdapter);
        mAdapter.setListView(cityList);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, which setData replaces after
                // each successful load.
                String chooseCity = mAdapter.getList().get(position).getCitys();
                Intent intent = new Intent();
                intent.putExtra("city_name", chooseCity);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Retry reloads the whole list through setData.
        viewHolder.setRetryListener(new OnRippleCompleteListener() {
            @Override
            public void onComplete(View v) {
                setData();
            }
        });
    }

    private void setData() {
        Request request = new Request(RequestHeader.create("date042"), null);
        HttpTaskExecutor.getInstance().execute(this, true, request, null, new ResponseListener<ApiResponse<?>>() {
            @Override
            public void onResponse(ApiResponse<?> response) {
                viewHolder.showContent();
                City cities = (City) response.getData();
                // For example, "a&b" becomes two rows, a and b.
                String[] cityStrings = cities.getCitys().split("&");
                List<City> cityList = fixData(cityStrings);
                mAdapter.setList(cityList);
            }

            @Override
            public void onError(HttpError error) {
                viewHolder.showRetry();
            }
        });
    }

    private List<City> fixData(String[] cityStrings) {
        List<City> cityList;
        if (cityStrings == null) {
            cityList = null;
        } else {
            cityList = new ArrayList<City>();
            for (int i = 0, len = cityStrings.length; i < len; i++) {
                City city = new City();
                city.setCitys(cityStrings[i]);
                // Marks only the row whose text exactly equals the previous choice.
                if (lastCity != null && lastCity.equals(cityStrings[i])) {
                    city.setShouldShowChoosed(true);
                }
                cityList.add(city);
            }
        }
        return cityList;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including after a choice, so every exit uses the same closing
        // animation.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.activity_top_out);
    }

    /**
     * The result goes to the fragment's onActivityResult under requestCode; the activity is used
     * only to build the intent and to set the entry animation.
     */
    public static void luanchForResult(Activity context, Fragment fragment, String cityName, int requestCode) {
        Intent intent = new Intent(context, FindDateInCityActivity.class);
        intent.putExtra("city_name", cityName);
        fragment.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.activity_top_in, R.anim.abc_fade_out);
    }
}
