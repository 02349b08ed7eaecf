/*
 * Shows a horizontal, card-by-card pager of people for a city, loads the cards page by page
 * through a LazyLoadRecyclerViewFiller, and plays the voice clip of the centered card. On inflate
 * the location client starts; its result sets currentCity and calls initRequest, which builds the
 * filler that later reloads (search, reFresh, retry) all reuse. The filter and city screens return
 * through onActivityResult, which rewrites the fields of the shared request body and reloads.
 * Scroll callbacks scale the cards, show or hide the voice button, refresh after repeated idle
 * stops at the first card, and fetch the next page near the end.
 */
package com.lanravio.sevenlover.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lanravio.framework.widget.LoadingDialog;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleView;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.activity.FilterGirlsActivity;
import com.lanravio.sevenlover.activity.FindDateInCityActivity;
import com.lanravio.sevenlover.activity.UserHomeActivity;
import com.lanravio.sevenlover.adapter.DayMeetAdapter;
import com.lanravio.sevenlover.api.entity.MainPageData;
import com.lanravio.sevenlover.api.request.MainPageDateRequest;
import com.lanravio.sevenlover.api.request.PageableRequest;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.MainPageDataResult;
import com.lanravio.sevenlover.api.response.PageableResponse;
import com.lanravio.sevenlover.media.PlayerEngineImpl;
import com.lanravio.sevenlover.media.PlayerEngineListener;
import com.lanravio.sevenlover.utils.LazyLoadRecyclerViewFiller;
import com.lanravio.sevenlover.widget.ContentViewHolder;
import com.lanravio.sevenlover.widget.RecyclerViewPager;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;

public class HomeFragment extends NetworkFragment implements
        CollectionFetcher, LazyLoadRecyclerViewFiller.OnFilledListenr, View.OnClickListener,
        PlayerEngineListener, Observer, OnRippleCompleteListener {

    /**
     * Message code that makes mHandler dismiss the loading dialog.
     */
    private static final int REFRESH_DELAYER = 18;
    
    /**
     * Null until the first location result reaches initRequest; search, requestGirlsData and
     * updateFiller all read it, so they need a location result to have arrived first.
     */
    private LazyLoadRecyclerViewFiller filler;

    private RippleView actionBarLeftLay;

    private TextView areaText;

    private RippleView searchLay;

    /**
     * Pager whose getCurrentPosition gives the centered card's index; the scroll listener also
     * reads its isLoading and hasMore flags.
     */
    private RecyclerViewPager mRecyclerView;

    private ContentViewHolder viewAnimator;

    private LinearLayout playVoiceLay;

    private View playIv;

    /**
     * Created on the first tap of the voice button and reused afterwards; its listener callbacks
     * swap the play icon.
     */
    private PlayerEngineImpl player;

    private DayMeetAdapter mAdapter;

    private List<MainPageData> mainPageDataList;

    /**
     * Request code for the filter screen, matched in onActivityResult.
     */
    private int FILTER_GIRLS = 11;

    /**
     * Together with feature, the value "0" in both marks the default search in onActivityResult;
     * the filter screen's extras replace it.
     */
    private String type = "0";

    private String feature = "0";
    
    /**
     * 1 for a female user and 0 otherwise, set in onPrepareData for non-visitors; a filter result
     * can overwrite it.
     */
    private int gender;

    /**
     * Two-step flag for the refresh at card 0: an idle stop at card 0 arms it, and the next idle
     * stop there fires reFresh.
     */
    private boolean shouldRefresh;

    /**
     * Direction of the last onScrolled call: true when dx was positive, toward later cards.
     */
    private boolean isSlidingToLast;

    /**
     * Set when the user changes while the fragment is not attached; onRefreshData then applies the
     * header update it deferred.
     */
    private boolean change;

    private LocationClient mLocationClient;

    /**
     * Located city, keeping this fixed default until a location result replaces it; search uses it
     * as the area while no city has been picked.
     */
    private String currentCity = "北京";

    private static final int VIP_REQUEST = 16;

    /**
     * Request code for the city screen.
     */
    private static final int GET_CITY = 305;

    private LoadingDialog loadingDialog;
    
    /**
     * City picked in the city screen, null until then; once set it overrides currentCity as the
     * area sent by search.
     */
    private String city;
    
    /**
     * Returns false, so the message is not consumed and the Handler's own handleMessage still runs
     * after the dialog is dismissed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DELAYER:
                    dismissLoadingView();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onPreInflate(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onPreInflate(inflater, container, savedInstanceState);
        setActionBarSurrported(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // java.util.Observable ignores an observer it already holds, so repeated onStart calls
        // register this fragment only once; onDestroy removes it.
        User.get().addObserver(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        actionBarLeftLay = (RippleView) contentView
                .findViewById(R.id.action_bar_left_lay);
        areaText = (TextView) contentView.findViewById(R.id.area_text);
        searchLay = (RippleView) contentView.findViewById(R.id.search_lay);
        mRecyclerView = (RecyclerViewPager) contentView
                .findViewById(R.id.girls_list);
        viewAnimator = (ContentViewHolder) contentView
                .findViewById(R.id.day_meet_animator);
        playVoiceLay = (LinearLayout) contentView
                .findViewById(R.id.play_voice_lay);
        playIv = contentView.findViewById(R.id.paly_voice_iv);

        // Both ripple views report to onComplete, which tells them apart by view id.
        actionBarLeftLay.setOnRippleCompleteListener(this);
        searchLay.setOnRippleCompleteListener(this);

        // Must run before locationCity, which shows this dialog.
        initLoadingDialog();
        
        // 百度定位
        locationCity();
        
        LinearLayoutManager layout = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layout);
        mAdapter = new DayMeetAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLongClickable(true);
        
        // Starts with an empty list, so the pager shows no cards until the first page arrives.
        mAdapter.setItemList(new ArrayList<MainPageData>());
        
        playVoiceLay.setOnClickListener(this);

        // The retry view reloads with the filler's current request.
        viewAnimator.setRetryListener(new OnRippleCompleteListener() {
            @Override
            public void onComplete(View v) {
                requestGirlsData();
            }
        });

        // Opening a user's page logs an analytics event carrying the card's nick name, then
        // launches the user's home screen with that card's id and name.
        mAdapter.setOnUserPageClickListener(new DayMeetAdapter.OnUserPageClickListener() {
            @Override
            public void onGoUserPageClick(int position) {
                List<MainPageData> items = mAdapter.getItemList();
                Map<String, String> map = new HashMap<String, String>();
                map.put("and_home_name", items.get(position)
                        .getNick_name());
                MobclickAgent.onEvent(getActivity(),
                        "1_2",
                        map);
                UserHomeActivity.launch(getActivity(), items.get(position)
                        .getUser_id(), items.get(position).getNick_name());
            }

            @Override
            public void reTryLoadClick() {
                requestGirlsData();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                    int newState) {
                // When scrolling settles, playback stops, the voice button follows the centered
                // card, and the refresh flag is checked.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (player != null && player.isPlaying()) {
                        player.stop();
                    }

                    int currentPosition = mRecyclerView.getCurrentPosition();
                    List<MainPageData> items = mAdapter.getItemList();
                    
                    // Guards the item lookup when the list is empty or the position lies past the
                    // loaded items.
                    if (items.size() != 0 && items.size() > currentPosition) {
                        String voiceUrl = items.get(
                                currentPosition).getVoice_url();
                        if (TextUtils.isEmpty(voiceUrl)) {
                            playVoiceLay.setVisibility(View.GONE);
                        } else {
                            playVoiceLay.setVisibility(View.VISIBLE);
                        }
                    }

                    // Refresh fires only at card 0 while not loading: the first idle stop arms
                    // shouldRefresh and the next idle stop calls reFresh, unless an onScrolled
                    // call with dx of zero or less cleared the flag in between.
                    if (!isSlidingToLast && !mRecyclerView.isLoading
                            && currentPosition == 0) {
                        if (shouldRefresh) {
                            reFresh();
                            shouldRefresh = false;
                        } else {
                            shouldRefresh = true;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scaling and prefetching are skipped while a page is loading.
                if (!mRecyclerView.isLoading) {
                    int currentPosition = mRecyclerView.getCurrentPosition();
                    int totalCount = mAdapter.getItemCount();
                    int childCount = mRecyclerView.getChildCount();

                    // With no children there is nothing to scale, and getChildAt(0) below would
                    // have no view.
                    if (childCount == 0) {
                        return;
                    }

                    // padding is the gap on each side of a centered card; a pager 1080 wide with
                    // cards 900 wide gives padding 90.
                    int width = mRecyclerView.getChildAt(0).getWidth();
                    int padding = (mRecyclerView.getWidth() - width) / 2;

                    List<MainPageData> items = mAdapter.getItemList();
                    String voiceUrl = null;
                    if (currentPosition < items.size()) {
                        voiceUrl = items.get(currentPosition).getVoice_url();
                    }

                    if (TextUtils.isEmpty(voiceUrl)
                            && playVoiceLay.isShown()) {
                        playVoiceLay.setVisibility(View.GONE);
                    }

                    // Left of the center slot, rate = (padding - left) / width, so a card shrinks
                    // from 1.0 to 0.9 as it moves one card width out: with padding 90 and width
                    // 900, left -360 gives rate 0.5 and scale 0.95.
                    for (int j = 0; j < childCount; j++) {
                        View v = recyclerView.getChildAt(j);
                        float rate = 0;
                        if (v.getLeft() <= padding) {
                            if (v.getLeft() >= padding - v.getWidth()) {
                                rate = (padding - v.getLeft()) * 1f
                                        / v.getWidth();
                            } else {
                                rate = 1;
                            }
                            ViewHelper.setScaleX(v, 1 - 0.1f * rate);
                            ViewHelper.setScaleY(v, 1 - 0.1f * rate);
                        } else {
                            if (v.getLeft() <= recyclerView.getWidth()
                                    - padding) {
                                rate = (recyclerView.getWidth() - padding - v
                                        .getLeft())
                                        * 1f / v.getWidth();
                            }
                            ViewHelper.setScaleX(v, 0.9f + 0.1f * rate);
                            ViewHelper.setScaleY(v, 0.9f + 0.1f * rate);
                        }
                    }

                    if (dx > 0) {
                        isSlidingToLast = true;
                    } else {
                        // Any scroll with dx of zero or less also disarms the refresh at card 0.
                        isSlidingToLast = false;
                        shouldRefresh = false;
                    }

                    // Asks for the next page while moving forward within two cards of the end:
                    // with 4 cards loaded, reaching position 2 calls the right-refresh listener.
                    if (isSlidingToLast && mRecyclerView.hasMore
                            && currentPosition >= totalCount - 2
                            && mRecyclerView.getOnRightRefreshListener() != null) {
                        mRecyclerView.getOnRightRefreshListener().onRefresh(
                                mRecyclerView);
                    }
                }
            }
        });

        // API 11 and up sets scale directly and reapplies it on every layout change; older
        // versions use ViewHelper in a global-layout listener that runs once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mRecyclerView
                    .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onLayoutChange(View v, int left, int top,
                                int right, int bottom, int oldLeft, int oldTop,
                                int oldRight, int oldBottom) {
                            // With fewer than three children only the card beside the centered one
                            // is shrunk: child 1 when at card 0, otherwise child 0. With three
                            // children both outer cards are shrunk and the middle one is left as
                            // is.
                            if (mRecyclerView.getChildCount() < 3) {
                                if (mRecyclerView.getChildAt(1) != null) {
                                    if (mRecyclerView.getCurrentPosition() == 0) {
                                        View v1 = mRecyclerView.getChildAt(1);
                                        v1.setScaleY(0.9f);
                                        v1.setScaleX(0.9f);
                                    } else {
                                        View v1 = mRecyclerView.getChildAt(0);
                                        v1.setScaleY(0.9f);
                                        v1.setScaleX(0.9f);
                                    }
                                }
                            } else {
                                if (mRecyclerView.getChildAt(0) != null) {
                                    View v0 = mRecyclerView.getChildAt(0);
                                    v0.setScaleY(0.9f);
                                    v0.setScaleX(0.9f);
                                }

                                if (mRecyclerView.getChildAt(2) != null) {
                                    View v2 = mRecyclerView.getChildAt(2);
                                    v2.setScaleY(0.9f);
                                    v2.setScaleX(0.9f);
                                }
                            }
                        }
                    });
        } else {
            mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Removed on its first call, so the initial scaling is applied only
                            // once on older versions.
                            mRecyclerView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            if (mRecyclerView.getChildCount() < 3) {
                                if (mRecyclerView.getChildAt(1) != null) {
                                    if (mRecyclerView.getCurrentPosition() == 0) {
                                        View v1 = mRecyclerView.getChildAt(1);
                                        ViewHelper.setScaleY(v1, 0.9f);
                                        ViewHelper.setScaleX(v1, 0.9f);
                                    } else {
                                        View v1 = mRecyclerView.getChildAt(0);
                                        ViewHelper.setScaleY(v1, 0.9f);
                                        ViewHelper.setScaleX(v1, 0.9f);
                                    }
                                }
                            } else {
                                if (mRecyclerView.getChildAt(0) != null) {
                                    View v0 = mRecyclerView.getChildAt(0);
                                    ViewHelper.setScaleY(v0, 0.9f);
                                    ViewHelper.setScaleX(v0, 0.9f);
                                }

                                if (mRecyclerView.getChildAt(2) != null) {
                                    View v2 = mRecyclerView.getChildAt(2);
                                    ViewHelper.setScaleY(v2, 0.9f);
                                    ViewHelper.setScaleX(v2, 0.9f);
                                }
                            }
                        }
                    });
        }
    }
    
    /**
     * Creates the dialog only once, however often it is called.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }
    
    /**
     * Does nothing when the dialog was never created or is hidden, so every load outcome can call
     * it.
     */
    private void dismissLoadingView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    
    /**
     * The dialog shown here is dismissed by onFilled or onLoadingFailed once the reload finishes.
     */
    private void reFresh() {
        // Relies on initLoadingDialog() having run in onInflateView.
        loadingDialog.show();
        search();
    }

    /**
     * Reloads from the first page with the request as it stands, changing no fields.
     */
    private void requestGirlsData() {
        filler.reFillList();
    }

    @Override
    public void onPrepareData() {
        super.onPrepareData();
        // 确定当前性别
        if (!User.get().isVisitor()) {
            // Visitors keep gender's previous value, 0 unless a filter result changed it.
            gender = User.get().isFemale() ? 1 : 0;
        }
    }

    /**
     * Builds a new filler with page size 4, the "date005" header and is_default "0", then starts
     * loading; each location result calls this and replaces any earlier filler.
     */
    private void initRequest() {
        MainPageDateRequest requestBody = new MainPageDateRequest();
        requestBody.setFeature(feature);
        requestBody.setType(type);
        requestBody.setGender(String.valueOf(gender));
        requestBody.setArea(currentCity);
        requestBody.setIs_default("0");

        requestBody.setPageSize(4);
        PageableRequest request = new PageableRequest(
                RequestHeader.create("date005"), requestBody);

        filler = new LazyLoadRecyclerViewFiller(getActivity(), request,
                mRecyclerView);
        filler.setCollectionFetcher(this);
        filler.setOnFilledListenr(this);

        filler.startFillList();
    }

    /**
     * Edits the filler's request body in place, so this reload and later page fetches send the new
     * filter and area.
     */
    private void search() {
        PageableRequest request = (PageableRequest) filler.getRequest();
        MainPageDateRequest requestBody = (MainPageDateRequest) request
                .getRequestBody();
        requestBody.setFeature(feature);
        requestBody.setType(type);
        requestBody.setGender(String.valueOf(gender));
        requestBody.setArea(city != null ? city : currentCity);
        
        // is_default becomes "1" only when the city picked in the city screen differs from the
        // located city. search() sends the picked city, or currentCity before any pick.
        if (currentCity != null && city != null && !currentCity.equals(city)) {
            requestBody.setIs_default("1");
        } else {
            requestBody.setIs_default("0");
        }
        
        filler.reFillList();
    }

    @Override
    public void onPause() {
        // Playback stops when the fragment leaves the foreground.
        super.onPause();

        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public void onActionBarItemClick(View item, int position) {
        super.onActionBarItemClick(item, position);
        // Item 1 opens the same filter screen as search_lay.
        if (position == 1) {
            FilterGirlsActivity.launchForResult(getActivity(), this,
                    FILTER_GIRLS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A filter result always takes the returned gender. Only when type and feature are
            // both "0" does the reload go through reFresh with the loading dialog; for example
            // type "0" with feature "2" calls search directly and shows no dialog.
            if (requestCode == FILTER_GIRLS && data != null) {
                type = data.getStringExtra("type");
                feature = data.getStringExtra("feature");
                int searchGender = data.getIntExtra("gender", 0);
                
                if (type.equals("0") && feature.equals("0")) { // 默认搜索							
					// A gender change in the default search also drops mainPageDataList.
					if (gender != searchGender) {
					    gender = searchGender;
					    mainPageDataList = null;
					}
					
					reFresh();
                } else {
                	gender = searchGender;
                	search();
                }              
            } else if (requestCode == GET_CITY && data != null) {
                // An empty or missing city name is ignored; otherwise the label changes and
                // reFresh sends that city, with is_default "1" when it differs from the located
                // city.
                city = data.getStringExtra("city_name");
                if (!TextUtils.isEmpty(city)) {
                    areaText.setText(city);
                    reFresh();
                }
            }
        }
    }

    @Override
    public void onRefreshData() {
        // Applies the user-id update deferred by update while the fragment was detached.
        super.onRefreshData();
        if (change) {
            updateFiller();
            change = false;
        }
    }

    @SuppressWarnings({
            "rawtypes", "unchecked"
    })
    @Override
    public Collection<?> fetch(ApiResponse<?> response) {
        PageableResponse<MainPageDataResult> resp = (PageableResponse<MainPageDataResult>) response;
        MainPageDataResult result = resp.getData();
        List<MainPageData> items = null;
        if (result != null) {
            viewAnimator.showContent();
            items = result.getItems();
            if (items.size() == 0) {
                MainPageData item = new MainPageData();
                item.setIsNoData(true);
                items.add(item);
                playVoiceLay.setVisibility(View.GONE);
            } else {
                items = result.getItems();
            }
        }
        return items;
    }

    @Override
    public void onFilled(int currentPage, boolean hasNextPage,
            org.fans.http.frame.packet.PageableRequest currentRequest,
            ApiResponse<?> response) {
        // A finished page also ends the refresh started by reFresh or locationCity.
        dismissLoadingView();
    }

    @Override
    public void onLoadingFailed(HttpError error) {
        // On failure the retry view replaces the content; its retry listener reloads the same
        // request.
        dismissLoadingView();
        viewAnimator.showRetry();
    }

    @Override
    public void onClick(View v) {
        // Each tap on the voice button opens the centered card's clip URL, then pauses if the
        // player reports playing and plays otherwise; cards with a null URL are ignored.
        if (v.getId() == R.id.play_voice_lay) {
            int currentPosition = mRecyclerView.getCurrentPosition();
            List<MainPageData> items = mAdapter.getItemList();
            String voiceUrl = items.get(currentPosition).getVoice_url();
            if (voiceUrl != null) {
                if (player == null) {
                    player = new PlayerEngineImpl();
                    player.setListener(this);
                }
                player.open(voiceUrl);
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        }
    }

    @Override
    public boolean onPlayerStart() {
        // Shows the pause icon while a clip plays; stop, pause and stream error all restore the
        // record icon.
        playIv.setBackgroundResource(R.mipmap.icon_voice_pause);
        return false;
    }

    @Override
    public void onPlayerProgress(int seconds) {
    }

    @Override
    public void onPlayerBuffering(int percent) {
    }

    @Override
    public void onPlayerStop() {
        playIv.setBackgroundResource(R.mipmap.icon_record_feed);
    }

    @Override
    public void onPlayerPause() {
        playIv.setBackgroundResource(R.mipmap.icon_record_feed);
    }

    @Override
    public void onPlayerStreamError() {
        playIv.setBackgroundResource(R.mipmap.icon_record_feed);
    }

    @Override
    public void onPlayerPrepared(int duration) {
    }

    /**
     * Called when User notifies a change: a detached fragment defers the header update through
     * change, an attached one applies it at once.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!isAdded()) {
            change = true;
        } else {
            updateFiller();
        }
    }

    /**
     * Writes the current user id into the filler's request header so the next fetch carries it.
     */
    private void updateFiller() {
        PageableRequest request = (PageableRequest) filler.getRequest();
        RequestHeader header = request.getHeader();
        header.setUserId(User.get().getUser_id());
    }

    @Override
    public void onDestroy() {
        // Stops the location client and unregisters from User before the base class tears down.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        User.get().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onComplete(View v) {
        switch (v.getId()) {
            // The city screen opens with the label's current text and returns its choice under
            // GET_CITY.
            case R.id.action_bar_left_lay:
                FindDateInCityActivity.luanchForResult(getActivity(), this, areaText
                        .getText().toString(), GET_CITY);
                break;
            case R.id.search_lay:
                FilterGirlsActivity.launchForResult(getActivity(), this,
                        FILTER_GIRLS);
                break;
        }
    }
    
    private void locationCity() {
        // Shows the loading dialog until the first page loads or fails; it needs initLoadingDialog
        // to have run.
        loadingDialog.show();
        BDLocationListener myListener = new MyLocationListener();
        mLocationClient = new LocationClient(getActivity());
        // 设置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 是否打开GPS
        option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
        // A span of 5000 ms requests a location every five seconds; the listener stops the client
        // at the first result.
        option.setScanSpan(5000); // 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
        option.setIsNeedAddress(true); // 返回的定位结果是否包含地址信息
        mLocationClient.setLocOption(option); // 设置定位参数

        // 注册位置监听器
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start(); // 开启定位
    }

    /**
     * Handles a location result by fixing currentCity and building the filler through initRequest.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // One result is enough: each result rebuilds the filler and reloads the cards.
            mLocationClient.stop();
            // Without a location the request uses currentCity as it stands.
            if (location == null) {
                initRequest();
            } else {
                String city = location.getCity();
                // A city name ending in the checked character is stored without it; any other
                // name, or none, falls back to the label's text.
                if (city != null && city.length() > 0
                        && String.valueOf(city.charAt(city.length() - 1)).equals(
                                "\u5e02")) {
                    // Keeps the located city without its trailing character.
                    currentCity = city.substring(0, city.length() - 1);
                    mLocationClient.stop();
                } else {
                    currentCity = areaText.getText().toString();
                }

                initRequest();

                // The label changes only when a city name came back; when it is null or empty,
                // currentCity was copied from the label, so the label already shows it.
                if (!TextUtils.isEmpty(city)) {
                    areaText.setText(currentCity);
                }
            }
        }
    }
}
