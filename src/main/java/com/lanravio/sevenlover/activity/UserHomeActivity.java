/*
 * Shows one user's profile page: a list header with avatar, basic details, voice intro,
 * private-album thumbnails and a WeChat code, above a lazily paged list of that user's posts.
 * onCreate reads the target id and name from the launch intent, compares the id with the signed-in
 * user to set isMine, builds the views, then fires the user-info and private-album requests, whose
 * results come back through doStuffWithResult keyed by method name. A LazyLoadListViewFiller pages
 * the posts, calling fetch and onFilled, and for a non-VIP viewer of someone else's page paging is
 * stopped and a VIP prompt shown on later scrolls to the bottom. Change notifications from the
 * User singleton and three named application events reach update, which re-requests the matching
 * section.
 */
package com.lanravio.sevenlover.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.adapter.UserDynamicAdapter;
import com.lanravio.sevenlover.api.entity.UserPrivatePhoto;
import com.lanravio.sevenlover.api.request.PageableRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.request.TipOffRequest;
import com.lanravio.sevenlover.api.request.UserAlbumRequest;
import com.lanravio.sevenlover.api.request.UserDynamRequest;
import com.lanravio.sevenlover.api.request.UserInfoRequest;
import com.lanravio.sevenlover.api.response.PageableResponse;
import com.lanravio.sevenlover.api.response.UserDynamicResult;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.api.response.UserPrivateAlbumResult;
import com.lanravio.sevenlover.db.provider.Contact;
import com.lanravio.sevenlover.db.provider.ContactDbHelper;
import com.lanravio.sevenlover.image.CenterClipRoundImageProcessor;
import com.lanravio.sevenlover.media.PlayerEngineImpl;
import com.lanravio.sevenlover.media.PlayerEngineListener;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.utils.ViewUtils;
import com.lanravio.sevenlover.widget.BottomStyleDialog;
import com.lanravio.sevenlover.widget.ContentViewHolder;
import com.lanravio.sevenlover.widget.LazyloadListView;
import com.lanravio.sevenlover.widget.SimpleStyleDialog;
import com.melnykov.fab.RippleFloatingActionLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.HttpTaskExecutor;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

/**
 * Acts as its own ripple handler for the action buttons, as the filler's item fetcher and fill
 * listener, and as the Observer for both User changes and the app-wide refresh events.
 */
public class UserHomeActivity extends NetworkActivity implements OnRippleCompleteListener, LazyLoadListViewFiller.OnFilledListenr,
        CollectionFetcher, Observer {
    private static final int VIP_REQUEST = 0x11;

    private String nickName;
    private String otherUserId;
    private RemoteImageView userAvatarIv;
    private ImageView vipMarkIv;
    private TextView userAreaTv;
    private TextView userAgeTv;
    private TextView userGenderTv;
    private TextView userProfessionTv;
    private FrameLayout voicePlayLay;
    private ImageView voicePlayIv;
    private TextView signTv;
    private GridLayout privatePhotoLay;
    private TextView weChatCodeTv;
    private RippleButton checkWeChatBtn;
    private RippleButton dateWithTaBtn;
    private RippleButton talkWithTaBtn;
    private RippleFloatingActionLayout postDymicLay;
    private LazyloadListView userHomeList;
    private UserDynamicAdapter mAdapter;
    private LazyLoadListViewFiller filler;
    private ContentViewHolder userHomeAnimator;
    /**
     * True when the viewed user id equals the signed-in user's id; recomputed in update so that a
     * change of account while the page is open changes how the buttons behave.
     */
    private boolean isMine;
    private PlayerEngineImpl player;
    /**
     * Adapter index of the last visible post, written by the scroll callbacks and read when the
     * list comes to rest to decide whether the bottom was reached.
     */
    private int mLastVisiblePosition;
    /**
     * Last user-info result, assigned at the end of refreshUIheader; it stays null until the first
     * date007 response, which is why the chat callbacks return early on null.
     */
    private UserInfoResult userData;
    /**
     * Side length in pixels of each square album cell, read in initData before the album request
     * is sent; rightMargin below is the gap after each photo cell.
     */
    private int width;
    private int rightMargin;
    /**
     * Avatar URL from the last header refresh, opened full screen when the avatar is tapped.
     */
    private String userAvatar;
    /**
     * Set by onFilled when paging was stopped only because the viewer is not VIP while the server
     * still reported more pages.
     */
    protected boolean becaseOfNotVip;
    /**
     * Flipped by the scroll listener so the VIP prompt appears on every second rest at the bottom
     * rather than every one.
     */
    protected boolean shouldShowDialog;
    private boolean needRefresh;

    @Override
    protected void onStart() {
        super.onStart();
        User.get().addObserver(this);
        DateApplication.getInstance().registerChange("refresh_dynamic", this);
        DateApplication.getInstance().registerChange("refresh_private_album", this);
        DateApplication.getInstance().registerChange("refresh_header", this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        Intent data = getIntent();
        if (data != null) {
            otherUserId = data.getStringExtra("user_id");
            nickName = data.getStringExtra("user_name");
            // A null signed-in id counts as not mine, so equals is never called on null; if the id
            // is present and the user_id extra is missing, equals(null) also gives false.
            isMine = User.get().getId() != null ? User.get().getId().equals(otherUserId) : false;
        }
        setTitle(nickName);
        // The report action is only added on other users' pages; onActionBarItemClick handles it
        // as position 1.
        if (!isMine) {
            setRightActionText(R.string.title_tip_off);
        }
        // initView must run before initData: the requests set states on userHomeAnimator and the
        // filler attaches to userHomeList, both of which are looked up in initView.
        initView();
        initData();
    }

    private void initView() {
        userHomeAnimator = (ContentViewHolder) findViewById(R.id.user_home_animator);
        userHomeList = (LazyloadListView) findViewById(R.id.user_home_list);
        dateWithTaBtn = (RippleButton) findViewById(R.id.date_with_ta_btn);
        talkWithTaBtn = (RippleButton) findViewById(R.id.talk_with_ta_btn);
        postDymicLay = (RippleFloatingActionLayout) findViewById(R.id.post_dynamic_lay);

        userHomeAnimator.setRetryListener(new OnRippleCompleteListener() {

            @Override
            public void onComplete(View v) {
                // Tapping retry on the failure view reloads every section, not only the one that
                // failed.
                retry();
            }
        });
        userHomeList.setOnScrollPortraitListener(new LazyloadListView.OnScrollPortraitListener() {

            @Override
            public void scrollStateChange(int scrollState, boolean scrollUp) {
                // idle at the last item while scrolling up
                if (scrollState == 0 && scrollUp && mAdapter.getCount() > 4
                        && mLastVisiblePosition + 1 == mAdapter.getCount()) {
                    // For a non-VIP viewer whose paging onFilled stopped, the first rest at the
                    // bottom only arms shouldShowDialog, the next shows the VIP prompt and disarms
                    // it, and so the prompt alternates. The count must exceed four, which with a
                    // page size of 5 means at least a full first page is loaded.
                    if (becaseOfNotVip && shouldShowDialog) {
                        SimpleStyleDialog dialog = new SimpleStyleDialog(UserHomeActivity.this, "VIP用户才可以查看更多动态哦,现在就去开通VIP吧");
                        dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {

                            @Override
                            public void onClick(Dialog dialog) {
                                OpenVipActivity.launch(UserHomeActivity.this);
                            }
                        });
                        dialog.show();
                        shouldShowDialog = false;
                    } else if (User.get().isVip()) {
                        // Clearing reachEnd undoes the stop set in onFilled, so a viewer who
                        // became VIP while the page was open resumes loading further pages.
                        filler.getRequestProxy().setReachEnd(false);
                    } else {
                        shouldShowDialog = true;
                    }
                }
            }

            @Override
            public void scrollUp(int lastVisibleItemIndex) {
                // Scrolling up hides whichever floating buttons this page shows, owner's post
                // button or the date and talk buttons; scrolling down brings them back.
                if (isMine) {
                    postDymicLay.hide(true);
                } else {
                    dateWithTaBtn.hide(true);
                    talkWithTaBtn.hide(true);
                }
                // Subtracting one skips the header row: with five posts the list has six rows, the
                // last at index 5, stored as 4, and 4 + 1 matches the adapter count of 5.
                mLastVisiblePosition = lastVisibleItemIndex - 1;
            }

            @Override
            public void scrollDown(int lastVisibleItemIndex) {
                if (isMine) {
                    postDymicLay.show();
                } else {
                    dateWithTaBtn.show(true);
                    talkWithTaBtn.show(true);
                }
                mLastVisiblePosition = lastVisibleItemIndex - 1;
            }
        });
        // Inflated with no parent, so its layout params come from the list when it is added as a
        // header.
        View header = LayoutInflater.from(this).inflate(R.layout.header_user_home, null);
        initHeader(header);

        mAdapter = new UserDynamicAdapter(this);
        // Starting with an empty list gives the adapter a list to count before the first page
        // arrives; the scroll listener reads getCount at any time.
        mAdapter.setList(new ArrayList());

        // The header is added before setAdapter, which older ListView versions require.
        userHomeList.addHeaderView(header);
        userHomeList.setAdapter(mAdapter);

        // Owner pages show only the post button; other users' pages show only the date and talk
        // buttons, each routed to onComplete.
        if (isMine) {
            dateWithTaBtn.setVisibility(View.GONE);
            talkWithTaBtn.setVisibility(View.GONE);
            postDymicLay.setVisibility(View.VISIBLE);
            postDymicLay.setOnRippleCompleteListener(this);
        } else {
            postDymicLay.setVisibility(View.GONE);
            dateWithTaBtn.setVisibility(View.VISIBLE);
            talkWithTaBtn.setVisibility(View.VISIBLE);
            dateWithTaBtn.setOnRippleCompleteListener(this);
            talkWithTaBtn.setOnRippleCompleteListener(this);
        }
    }

    /**
     * Only a user-info failure switches to the retry view, so an album or post failure alone never
     * leads here.
     */
    private void retry() {
        requestUserInfo();
        requestPrivateAlbum();
        filler.reFillList();
    }

    private void initHeader(View header) {
        userAvatarIv = (RemoteImageView) header.findViewById(R.id.user_avatar_iv);
        vipMarkIv = (ImageView) header.findViewById(R.id.vip_mark_iv);
        userAreaTv = (TextView) header.findViewById(R.id.user_area_tv);
        userAgeTv = (TextView) header.findViewById(R.id.user_age_tv);
        userGenderTv = (TextView) header.findViewById(R.id.user_gender_tv);
        userProfessionTv = (TextView) header.findViewById(R.id.user_profession_tv);
        voicePlayLay = (FrameLayout) header.findViewById(R.id.voice_play_lay);
        voicePlayIv = (ImageView) header.findViewById(R.id.voice_play_iv);
        signTv = (TextView) header.findViewById(R.id.sign_tv);
        privatePhotoLay = (GridLayout) header.findViewById(R.id.private_photo_lay);
        weChatCodeTv = (TextView) header.findViewById(R.id.we_chat_code_tv);
        checkWeChatBtn = (RippleButton) header.findViewById(R.id.check_we_chat_btn);
        checkWeChatBtn.setOnRippleCompleteListener(this);

        // Avatar and voice use plain click listeners handled in onClick, while the ripple buttons
        // report through onComplete.
        userAvatarIv.setOnClickListener(this);
        voicePlayLay.setOnClickListener(this);
    }

    private void initData() {
        width = getResources().getDimensionPixelSize(R.dimen.w158);
        rightMargin = getResources().getDimensionPixelSize(R.dimen.w10);

        // The two header requests run independently; their responses may arrive in either order
        // and are told apart by method name in doStuffWithResult.
        requestUserInfo();
        requestPrivateAlbum();

        UserDynamRequest requestBody = new UserDynamRequest();
        requestBody.setOther_id(otherUserId);
        // Page size 5 is what the scroll listener's more-than-four check lines up with.
        requestBody.setPageSize(5);

        PageableRequest request = new PageableRequest(RequestHeader.create("date009"), requestBody);
        // The filler pages posts into userHomeList, using fetch to take the items out of each
        // response and calling onFilled after each page.
        filler = new LazyLoadListViewFiller(this, request, userHomeList);
        filler.setCollectionFetcher(this);
        filler.setOnFilledListenr(this);
        filler.startFillList();
    }

    private void requestPrivateAlbum() {
        UserAlbumRequest requestBody = new UserAlbumRequest();
        requestBody.setOther_id(otherUserId);
        // Asks for three photos; refreshPrivateAlbum renders however many come back, plus one
        // extra entry tile.
        requestBody.setPageSize(3);
        Request request = new Request(RequestHeader.create("date008"), requestBody);
        asynRequest(false, request);
    }

    private void requestUserInfo() {
        // The loading view replaces the whole content on every call, including refreshes triggered
        // from update, until success or failure switches it.
        userHomeAnimator.setDisplayedChild(ContentViewHolder.LOADING);
        UserInfoRequest requestBody = new UserInfoRequest();
        requestBody.setOther_id(otherUserId);
        Request request = new Request(RequestHeader.create("date007"), requestBody);
        asynRequest(false, request);
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
        // Only the user-info and album responses are handled here; the report request uses its own
        // listener.
        super.doStuffWithResult(request, result);
        if ("date007".equals(request.getMethod())) {
            userHomeAnimator.setDisplayedChild(ContentViewHolder.CONTENT);
            // The cast relies on the date007 response carrying a UserInfoResult.
            UserInfoResult userInfo = (UserInfoResult) result.getData();
            refreshUIheader(userInfo);
        } else if ("date008".equals(request.getMethod())) {
            UserPrivateAlbumResult resp = (UserPrivateAlbumResult) result.getData();
            refreshPrivateAlbum(resp);
        }
    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        super.onRequestFailed(request, error);
        // An album failure is ignored here, so the grid keeps whatever it showed before.
        if ("date007".equals(request.getMethod())) {
            userHomeAnimator.setDisplayedChild(ContentViewHolder.RETRY);
        }
    }

    /**
     * Rebuilds the grid from scratch each time, so a refresh never duplicates cells. With photos,
     * each becomes a square width-by-width thumbnail with rightMargin on its right, followed by an
     * entry tile of the same size with no margin; tapping the grid opens the album for VIP viewers
     * and the owner and shows the VIP prompt for others. With no photos the owner still gets the
     * entry tile, opening the album directly, while other viewers have the grid hidden.
     */
    private void refreshPrivateAlbum(UserPrivateAlbumResult resp) {
        List<UserPrivatePhoto> photoList = resp.getItems();
        if (photoList != null && photoList.size() > 0) {
            privatePhotoLay.setVisibility(View.VISIBLE);
            privatePhotoLay.removeAllViews();
            int size = photoList.size();
            for (int i = 0; i < size; i++) {
                RemoteImageView photoIv = new RemoteImageView(this);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = width;
                params.height = width;
                params.setMargins(0, 0, rightMargin, 0);
                photoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Corners are rounded with the w20 dimension, and img_empty shows until the small
                // album image loads.
                photoIv.setBitmapTransformation(new CenterClipRoundImageProcessor(this, ViewUtils.getDimenPx(R.dimen.w20), 1.0f));
                photoIv.setLayoutParams(params);
                photoIv.setImageUri(R.drawable.img_empty, photoList.get(i).getAlbum_s_url());
                privatePhotoLay.addView(photoIv);
            }
            View view = LayoutInflater.from(this).inflate(R.layout.view_private_album, null);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = width;
            params.height = width;
            view.setLayoutParams(params);
            // The listener sits on the grid container rather than on single cells, so no cell
            // opens a particular photo.
            privatePhotoLay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (User.get().isVip() || isMine) {
                        PrivateAlbumActivity.launch(UserHomeActivity.this, otherUserId);
                    } else {
                        SimpleStyleDialog dialog = new SimpleStyleDialog(UserHomeActivity.this, "VIP用户才可以查看私密照哦，现在就去开通VIP吧");
                        dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {

                            @Override
                            public void onClick(Dialog dialog) {
                                OpenVipActivity.launch(UserHomeActivity.this);
                            }
                        });
                        dialog.show();
                    }
                }
            });
            privatePhotoLay.addView(view);
        } else if (isMine) {
            privatePhotoLay.removeAllViews();
            View view = LayoutInflater.from(this).inflate(R.layout.view_private_album, null);
            GridLayout.LayoutParams paramsView = new GridLayout.LayoutParams();
            paramsView.width = width;
            paramsView.height = width;
            view.setLayoutParams(paramsView);
            privatePhotoLay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PrivateAlbumActivity.launch(UserHomeActivity.this, otherUserId);
                }
            });
            privatePhotoLay.addView(view);
        } else {
            privatePhotoLay.setVisibility(View.GONE);
        }
    }

    private void refreshUIheader(UserInfoResult userInfo) {
        // An empty nick name keeps the title taken from the launch intent.
        if (!TextUtils.isEmpty(userInfo.getNick_name())) {
            setTitle(userInfo.getNick_name());
        }
        userAvatar = userInfo.getUser_img();
        userAvatarIv.setBitmapTransformation(new RoundImageProcessor(this));
        userAvatarIv.setImageUri(R.mipmap.icon_avatar, userInfo.getUser_img());
        // Only an is_vip value of exactly 1 shows the VIP icon; any other value shows the off
        // icon.
        vipMarkIv.setImageResource(userInfo.getIs_vip() == 1 ? R.mipmap.icon_vip : R.mipmap.icon_vip_off);
        userAreaTv.setText(userInfo.getArea());
        userGenderTv.setText(userInfo.getGender() == User.MALE ? "男" : "女");
        userProfessionTv.setText(userInfo.getOccupation());
        // An empty age leaves the text untouched, so on a refresh the previous value stays.
        if (!TextUtils.isEmpty(userInfo.getAge())) {
            userAgeTv.setText(userInfo.getAge() + "岁");
        }
        // The voice button appears only when a voice URL is present, which onClick also relies on.
        voicePlayLay.setVisibility(TextUtils.isEmpty(userInfo.getVoice_url()) ? View.GONE : View.VISIBLE);

        // Only null falls back to the default signature; an empty string is shown as empty.
        if (userInfo.getSign() != null) {
            signTv.setText(userInfo.getSign());
        } else {
            signTv.setText(getString(R.string.default_sign));
        }
        final String wxCode = userInfo.getWx_code();

        // Visitors always see the partly hidden code with a view label, the owner always sees the
        // full code with a copy label, and other viewers wait for the chat check below.
        if (User.get().isVisitor()) {
            weChatCodeTv.setText("微信 " + Utils.hidePartCode(wxCode));
            checkWeChatBtn.setText("查看");
        } else if (isMine) {
            weChatCodeTv.setText("微信 " + (wxCode == null ? "" : wxCode));
            checkWeChatBtn.setText("复制");
        } else {
            // If chatting is allowed the full code is shown with a copy label and the date button
            // is hidden; otherwise the hidden code and the date button come back. The check runs
            // on every header refresh.
            Utils.asynGetIfCanChat(this, false, userInfo.getUser_id(), new Utils.OnIfCanChatListener() {

                @Override
                public void onResult(boolean chatWay, boolean canChat) {
                    if (canChat) {
                        dateWithTaBtn.setVisibility(View.GONE);
                        weChatCodeTv.setText("微信 " + (wxCode == null ? "" : wxCode));
                        checkWeChatBtn.setText("复制");
                        dateWithTaBtn.setText("约会中");
                    } else {
                        dateWithTaBtn.setVisibility(View.VISIBLE);
                        weChatCodeTv.setText("微信 " + Utils.hidePartCode(wxCode));
                        checkWeChatBtn.setText("查看");
                        dateWithTaBtn.setText("约会Ta");
                    }
                }
            });
        }
        // Button handlers and the voice player read the profile from userData, so it must hold the
        // latest result.
        userData = userInfo;
    }

    @Override
    protected void onActionBarItemClick(View view, int position) {
        super.onActionBarItemClick(view, position);
        // Position 1 is handled as the report action; visitors are sent to log in instead.
        if (position == 1) {
            if (User.get().isVisitor()) {
                LoginActivity.launch(this, false);
            } else {
                // The chosen label itself is sent as the remark, so rewording or reordering these
                // entries changes what the server receives.
                final String[] tipOffItems = new String[] { "广告推销", "骗子酒托", "传播色情信息" };
                BottomStyleDialog dialog = new BottomStyleDialog(this, tipOffItems);
                dialog.setOnItemClickListener(new BottomStyleDialog.OnItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        TipOffRequest request = new TipOffRequest();
                        request.setOther_id(otherUserId);
                        request.setRemark(tipOffItems[position]);
                        // Sent straight through HttpTaskExecutor with its own listener, so the
                        // result never reaches doStuffWithResult and a failure never switches the
                        // page to the retry view.
                        HttpTaskExecutor.getInstance().execute(new Request(RequestHeader.create("date030"), request),
                                new ResponseListener<ApiResponse<?>>() {

                                    @Override
                                    public void onResponse(ApiResponse<?> response) {
                                        ToastMaster.popToast(UserHomeActivity.this, "举报成功");
                                    }

                                    @Override
                                    public void onError(HttpError error) {
                                        ToastMaster.popToast(UserHomeActivity.this, error.getCauseMessage());
                                    }
                                });
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Dispatches ripple-finished taps by view id. Apart from the owner's own date button, which
     * only shows a toast, each path sends visitors to log in before doing anything else.
     */
    @Override
    public void onComplete(View v) {
        switch (v.getId()) {
        case R.id.date_with_ta_btn:
            if (isMine) {
                ToastMaster.shortToast("不能和自己约会哦...");
            } else {
                if (User.get().isVisitor()) {
                    LoginActivity.launch(this, false);
                } else {
                    // Chat permission is checked again on every tap. If allowed, the local contact
                    // is looked up by the JID built from the user id and created from userData
                    // when absent, then the chat opens; otherwise an analytics event carrying the
                    // nick name is logged and the date screen opens with userData.
                    Utils.asynGetIfCanChat(this, false, otherUserId, new Utils.OnIfCanChatListener() {

                        @Override
                        public void onResult(boolean chatWay, boolean canChat) {
                            // A tap before the first user-info response arrives does nothing once
                            // the check returns.
                            if (userData == null) return;
                            if (canChat) {
                                Contact contact = ContactDbHelper.DEFAULT_HELPER.query(Utils.complateUserJid(userData.getUser_id(), false));
                                if (contact == null) {
                                    contact = Utils.convertTo(userData);
                                    ContactDbHelper.DEFAULT_HELPER.updateWithoutRecentOrAdd(contact, true);
                                }
                                ChatActivity.launch(UserHomeActivity.this, contact);
                            } else {
                                Map<String, String> map = new HashMap<>();
                                map.put("and_yue_name", nickName);
                                MobclickAgent.onEvent(UserHomeActivity.this, "1_2", map);
                                FindDateActivity.launch(UserHomeActivity.this, userData);
                            }
                        }
                    });
                }
            }
            break;
        case R.id.talk_with_ta_btn:
            if (User.get().isVisitor()) {
                LoginActivity.launch(this, false);
            } else {
                // Same permission check as the date button, but a refusal shows a dialog whose
                // positive button logs the same event and opens the date screen.
                Utils.asynGetIfCanChat(this, false, otherUserId, new Utils.OnIfCanChatListener() {

                    @Override
                    public void onResult(boolean chatWay, boolean canChat) {
                        if (userData == null) return;
                        if (canChat) {
                            Contact contact = ContactDbHelper.DEFAULT_HELPER.query(Utils.complateUserJid(userData.getUser_id(), false));
                            if (contact == null) {
                                contact = Utils.convertTo(userData);
                                ContactDbHelper.DEFAULT_HELPER.updateWithoutRecentOrAdd(contact, true);
                            }
                            ChatActivity.launch(UserHomeActivity.this, contact);
                        } else {
                            SimpleStyleDialog dialog = new SimpleStyleDialog(UserHomeActivity.this, "约会Ta后，才可以跟Ta聊天");
                            dialog.setCancelButtonText("知道了");
                            dialog.setPositiveButtonText("约会Ta");
                            dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {

                                @Override
                                public void onClick(Dialog dialog) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("and_yue_name", nickName);
                                    MobclickAgent.onEvent(UserHomeActivity.this, "1_2", map);
                                    FindDateActivity.launch(UserHomeActivity.this, userData);
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
            break;
        case R.id.post_dynamic_lay:
            if (User.get().isVisitor()) {
                LoginActivity.launch(this, false);
            } else {
                PostDynamicActivity.launch(this);
            }
            break;
        case R.id.check_we_chat_btn:
            // Taps that isFastDoubleClick counts as fast repeats are dropped before any check or
            // copy runs.
            if (!com.lanravio.framework.utils.ViewUtils.isFastDoubleClick()) {
                if (User.get().isVisitor()) {
                    LoginActivity.launch(this, false);
                } else if (isMine) {
                    // The owner copies their own code with no permission check.
                    android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(userData.getWx_code());
                } else {
                    Utils.asynGetIfCanChat(this, false, otherUserId, new Utils.OnIfCanChatListener() {

                        @Override
                        public void onResult(boolean chatWay, boolean canChat) {
                            // Copying is allowed only after the chat check passes; a refusal
                            // offers the date screen through a dialog instead.
                            if (canChat) {
                                android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clip.setText(userData.getWx_code());
                            } else {
                                SimpleStyleDialog dialog = new SimpleStyleDialog(UserHomeActivity.this, "约会Ta后，才可以查看微信");
                                dialog.setCancelButtonText("知道了");
                                dialog.setPositiveButtonText("约会Ta");
                                dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {

                                    @Override
                                    public void onClick(Dialog dialog) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("and_yue_name", nickName);
                                        MobclickAgent.onEvent(UserHomeActivity.this, "1_2", map);
                                        FindDateActivity.launch(UserHomeActivity.this, userData);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base activity still sees every click.
        super.onClick(v);
        if (v.getId() == R.id.user_avatar_iv) {
            // The same avatar URL is passed as both arguments; nothing opens if no avatar URL has
            // arrived yet.
            if (!TextUtils.isEmpty(userAvatar)) {
                PhotoPagerActivity.launch(UserHomeActivity.this, userAvatar, userAvatar);
            }
        } else if (v.getId() == R.id.voice_play_lay && (userData.getVoice_url() != null)) {
            final AnimationDrawable voiceAnimi = (AnimationDrawable) voicePlayIv.getBackground();
            // The player is created once per page and reused; its listener drives the frame
            // animation behind voicePlayIv.
            if (player == null) {
                player = new PlayerEngineImpl();
                player.setListener(new PlayerEngineListener() {

                    @Override
                    public void onPlayerStop() {
                        voiceAnimi.stop();
                        // Stop and stream error rewind the animation to its first frame, while
                        // pause only stops it where it is.
                        voiceAnimi.selectDrawable(0);

                    }

                    @Override
                    public void onPlayerStreamError() {
                        voiceAnimi.stop();
                        voiceAnimi.selectDrawable(0);

                    }

                    @Override
                    public boolean onPlayerStart() {
                        voiceAnimi.start();
                        return false;
                    }

                    @Override
                    public void onPlayerProgress(int seconds) {

                    }

                    @Override
                    public void onPlayerPrepared(int seconds) {

                    }

                    @Override
                    public void onPlayerPause() {
                        voiceAnimi.stop();

                    }

                    @Override
                    public void onPlayerBuffering(int percent) {

                    }
                });
            }
            // open runs on every tap with the same URL before the play or pause toggle decides
            // what happens.
            player.open(userData.getVoice_url());
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
        }
    }

    /**
     * The extra keys must match the ones read in onCreate.
     */
    public static void launch(Context context, String userId, String nickName) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", nickName);
        context.startActivity(intent);
    }

    @Override
    public void onFilled(int size, boolean originHasNextPage, org.fans.http.frame.packet.PageableRequest request,
            ApiResponse<?> response) {
        // For a non-VIP viewer of someone else's page, any page the server says has more marks the
        // request as ended, so the filler stops loading, and records the reason for the scroll
        // listener. Owners and VIP viewers page normally.
        if (!User.get().isVip() && originHasNextPage) {
            if (!isMine) {
                filler.getRequestProxy().setReachEnd(true);
                becaseOfNotVip = true;
            }
        }
    }

    @Override
    public Collection<?> fetch(ApiResponse<?> response) {
        // The cast relies on the date009 responses being pageable UserDynamicResult pages; null
        // data yields null rather than an empty collection.
        PageableResponse<UserDynamicResult> resp = (PageableResponse<UserDynamicResult>) response;
        UserDynamicResult result = resp.getData();
        return result != null ? result.getItems() : null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the player here keeps playback from outliving the page.
        if (player != null) {
            player.stop();
        }
        User.get().deleteObserver(this);
        DateApplication.getInstance().unRegisterChange("refresh_dynamic", this);
        DateApplication.getInstance().unRegisterChange("refresh_private_album", this);
        DateApplication.getInstance().unRegisterChange("refresh_header", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Events arriving while the activity is finishing only set needRefresh. Otherwise isMine
        // is recomputed first, since a User change may mean another account, and then each section
        // named by the data is re-requested; a User notification matching none of the three names
        // only recomputes isMine.
        if (isFinishing()) {
            needRefresh = true;
        } else {
            isMine = User.get().getId() != null ? User.get().getId().equals(otherUserId) : false;
            if ("refresh_dynamic".equals(data)) {
                filler.reFillList();
            }
            if ("refresh_private_album".equals(data)) {
                requestPrivateAlbum();
            }
            if ("refresh_header".equals(data)) {
                requestUserInfo();
            }
        }
    }
}
