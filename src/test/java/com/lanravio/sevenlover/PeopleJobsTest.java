/*
 * Runs the people screens end to end under Robolectric: home cards by city and gender, city
 * picking, filtering, the user's own page, user homes with album, posts, voice and WeChat,
 * reporting, paying for a date, the private album, posting, visitors and the detailed profile.
 * Each test makes its people through person(), which signs a new user up, saves a profile on the
 * server and leaves that user signed in, so the last one created is the viewer unless a test signs
 * another in. Clicks drain the main looper, and Await covers results that come later. The
 * sevenlover.city property gives the city MainActivity treats as located and is cleared after each
 * test.
 */
package com.lanravio.sevenlover;

import static com.lanravio.sevenlover.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.*;

import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.sevenlover.activity.*;
import com.lanravio.sevenlover.adapter.DayMeetAdapter;
import com.lanravio.sevenlover.api.entity.FileItem;
import com.lanravio.sevenlover.api.entity.UserDynamic;
import com.lanravio.sevenlover.api.request.*;
import com.lanravio.sevenlover.api.response.*;
import com.lanravio.sevenlover.fragment.MyHomeFragment;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.vo.Photo;
import com.lanravio.sevenlover.widget.*;

import org.fans.http.frame.packet.ApiResponse;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.Consumer;

/** The people jobs (issue 9), each from its start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    @After
    public void forgetCity() {
        // The property is JVM-wide, so without clearing it one test's city would carry over into
        // the next.
        System.clearProperty("sevenlover.city");
    }

    // ---- helpers, also used by PeopleRulesTest ----

    /** A city of its own, so only this test's people live there. */
    static String newCity() {
        // A random number below 100000000 gives each call a fresh city, so cards and filters only
        // meet people made by the current test; two calls can collide, though rarely.
        return "城" + new Random().nextInt(100000000);
    }

    /** A registered user with a complete profile (job 医生) in the city, signed in as after logging in. */
    static UserInfoResult person(int gender, String city, Consumer<ProfileRequest> more) throws Exception {
        // Sets the area as 某省 + city + 市 and the occupation 医生 before the caller's changes run, so
        // `more` can override either; `more` may be null. The profile is saved with date004, read
        // back with myData and stored in User, so User holds what the server keeps rather than
        // what was sent.
        Fixtures.signedInUser(gender);
        ProfileRequest profile = new ProfileRequest();
        profile.setArea("某省" + city + "市");
        profile.setOccupation("医生");
        if (more != null) {
            more.accept(profile);
        }
        Fixtures.data("date004", profile);
        UserInfoResult info = myData();
        signIn(info);
        return info;
    }

    static void signIn(UserInfoResult info) {
        User.get().storeFromUserInfo(info);
    }

    static void idle() {
        // Runs whatever is already queued on the main looper so posted UI updates land before the
        // next assertion; it does not move the clock on, which is why timed steps use idleFor
        // instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void rightAction(Activity activity) {
        // Only works on screens extending ActionBarActivity; for any other activity the cast
        // throws.
        click(((ActionBarActivity) activity).getSupportedActionBar().getRightView());
    }

    static Photo photo() throws Exception {
        // One picture file fills every path field and its name is the id, so whichever path a
        // screen reads points at the same file.
        File file = picture();
        Photo photo = new Photo();
        photo.id = file.getName();
        photo.imgPath = photo.thumbPath = photo.compressedPath = file.getPath();
        return photo;
    }

    /** Chooses "from the album" in the screen's photo dialog and answers the picker with one photo. */
    static void pickPhoto(Activity screen) throws Exception {
        // bottomItem(1) takes the second entry of the photo dialog; the picker's answer is then
        // delivered by hand under the res_photo_list key with a single photo.
        bottomItem(1);
        Intent picker = nextIntent(screen, PhotoGridActivity.class);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("res_photo_list", photos));
        idle();
    }

    /** Uploads a photo to the signed-in user's private album (date025_6), as the album screen does. */
    static void addAlbumPhoto() throws Exception {
        // Goes straight to the upload request instead of through a screen; the instanceof check
        // only shows the call came back as an ApiResponse.
        UploadFileList files = new UploadFileList();
        FileItem item = new FileItem();
        item.setPath(photo().compressedPath);
        item.setFix("jpg");
        files.addFile(item);
        assertTrue(call(new RequestForUpload(new RequestHeader("date025_6", User.get().getId()), files)) instanceof ApiResponse);
    }

    static void post(String content) {
        PostDynamicRequest body = new PostDynamicRequest();
        // The picture URL points at the test server named by the sevenlover.server property;
        // date014 saves the post for whoever is signed in.
        body.setP_b_url("http://" + System.getProperty("sevenlover.server") + "/dateExp/files/p.jpg");
        body.setD_content(content);
        Fixtures.data("date014", body);
    }

    /** A voice intro URL the media player stand-in knows, 3 s long. */
    static String voice() {
        // nanoTime keeps each URL distinct, and registering it with ShadowMediaPlayer (3000 ms
        // long, no preparation delay) gives MediaPlayer a known source to prepare and play.
        String url = "http://" + System.getProperty("sevenlover.server") + "/dateExp/files/" + System.nanoTime() + ".amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return url;
    }

    static int albumCount(String userId) {
        UserAlbumRequest body = new UserAlbumRequest();
        body.setOther_id(userId);
        // Asks the server directly (date008), so the count does not depend on what any screen has
        // shown.
        return ((UserPrivateAlbumResult) Fixtures.data("date008", body)).getItems().size();
    }

    static int photoCount(Activity album) {
        // Counts adapter items rather than child views, so photos not laid out on screen still
        // count.
        return ((PagingGridView) album.findViewById(R.id.private_album_list)).getListAdapter().getCount();
    }

    static UserHomeActivity home(String userId) {
        UserHomeActivity home = start(UserHomeActivity.class, new Intent().putExtra("user_id", userId));
        // A non-empty gender text is taken as the sign that the profile has loaded before the test
        // reads other fields.
        Await.until(() -> text(home, R.id.user_gender_tv).length() > 0);
        return home;
    }

    static LazyloadListView posts(Activity home) {
        return (LazyloadListView) home.findViewById(R.id.user_home_list);
    }

    static RecyclerViewPager cards(Activity main) {
        return (RecyclerViewPager) main.findViewById(R.id.girls_list);
    }

    static DayMeetAdapter cardAdapter(Activity main) {
        return (DayMeetAdapter) cards(main).getAdapter();
    }

    /** Swipes the cards on by three card widths. */
    static void swipeCards(Activity main) {
        // Each step scrolls by the width of the first visible card and drains the looper; in the
        // card test this is what brings the fifth card in.
        for (int i = 0; i < 3; i++) {
            cards(main).scrollBy(cards(main).getChildAt(0).getWidth(), 0);
            idle();
        }
    }

    static boolean firstCardIs(Activity main, UserInfoResult user) {
        // The count is checked first so an empty list yields false instead of failing on get(0).
        return cardAdapter(main).getItemCount() > 0 && user.getUser_id().equals(cardAdapter(main).getItemList().get(0).getUser_id());
    }

    // ---- the jobs ----

    @Test
    public void homeCardsShowTheOtherGenderInTheLocatedCityFourAPage() throws Exception {
        // Five women and two men share a fresh city, and the last man is signed in, so the cards
        // show women four to a page: the first page has 4 and swiping brings the fifth. `first`,
        // made earliest with an empty age, ends up at position 4 with an empty age label while the
        // others show 25岁.
        String city = newCity();
        Consumer<ProfileRequest> tags = p -> {
            p.setType("清纯");
            p.setFeature("长发");
        };
        UserInfoResult first = person(User.FEMALE, city, tags.andThen(p -> p.setAge("")));
        for (int i = 0; i < 4; i++) {
            person(User.FEMALE, city, tags);
        }
        person(User.MALE, city, null);
        person(User.MALE, city, null);
        // The located city is set with 市, and the area label is expected to show it without.
        System.setProperty("sevenlover.city", city + "市");
        MainActivity main = main(0);
        RecyclerViewPager pager = cards(main);
        DayMeetAdapter adapter = cardAdapter(main);
        Await.until(() -> adapter.getItemCount() == 4);
        assertEquals(city, text(main, R.id.area_text));
        View card = pager.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) card.findViewById(R.id.nick_name_tv)).getText().toString().startsWith("user"));
        assertEquals("25岁", ((TextView) card.findViewById(R.id.age_tv)).getText().toString());
        // The tag cloud lists the occupation first, then the type and feature set in `tags`.
        ViewGroup cloud = (ViewGroup) card.findViewById(R.id.girls_tag_view);
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[] {"医生", "清纯", "长发"}[i], ((TextView) cloud.getChildAt(i)).getText().toString());
        }

        swipeCards(main);
        Await.until(() -> adapter.getItemCount() == 5);
        pager.scrollToPosition(4);
        idle();
        View last = pager.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("", ((TextView) last.findViewById(R.id.age_tv)).getText().toString());
        click(last.findViewById(R.id.item_meet_animator));
        assertEquals(first.getUser_id(), nextIntent(main, UserHomeActivity.class).getStringExtra("user_id"));
        // A card removed before it: the row, not rebound, still opens its own user
        adapter.removeItem(0);
        idle();
        click(last.findViewById(R.id.item_meet_animator));
        assertEquals(first.getUser_id(), nextIntent(main, UserHomeActivity.class).getStringExtra("user_id"));
    }

    @Test
    public void cardVoiceIntroPlays() throws Exception {
        // Two men share the city with a signed-in woman; the man with the voice URL is made first
        // and sits at position 1, so once the two-second idle lets the smooth scroll finish his
        // voice button shows, and a tap turns its icon to the pause image.
        String city = newCity();
        String voice = voice();
        person(User.MALE, city, p -> p.setVoice_url(voice));
        person(User.MALE, city, null);
        person(User.FEMALE, city, null);
        System.setProperty("sevenlover.city", city + "市");
        MainActivity main = main(0);
        Await.until(() -> cardAdapter(main).getItemCount() == 2);
        View voiceButton = main.findViewById(R.id.play_voice_lay);
        cards(main).smoothScrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, voiceButton.getVisibility());
        click(voiceButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.mipmap.icon_voice_pause, shadowOf(main.findViewById(R.id.paly_voice_iv).getBackground()).getCreatedFromResId());
    }

    @Test
    public void pickACityAndTheCardsReloadForIt() throws Exception {
        // No one lives in the located 深圳, while a woman lives in 上海; row 3 is 深圳 and starts
        // checked, and tapping row 1 returns 上海, after which the cards reload with her first.
        UserInfoResult inShanghai = person(User.FEMALE, "上海", null);
        person(User.MALE, newCity(), null);
        System.setProperty("sevenlover.city", "深圳市");
        MainActivity main = main(0);
        assertEquals("深圳", text(main, R.id.area_text));
        click(main.findViewById(R.id.action_bar_left_lay));
        Intent pick = nextIntent(main, FindDateInCityActivity.class);
        FindDateInCityActivity cities = start(FindDateInCityActivity.class, pick);
        ListView list = (ListView) cities.findViewById(R.id.city_list);
        Await.until(() -> list.getChildCount() > 3);
        assertEquals("深圳", ((TextView) list.getChildAt(3).findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.choose_iv).getVisibility());
        click(list.getChildAt(1));
        assertEquals("上海", shadowOf(cities).getResultIntent().getStringExtra("city_name"));
        // Rows bound again (as on a scroll) keep the tapped city checked, and it alone
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        list.layout(0, 0, 1080, 1920);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.choose_iv).getVisibility());
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.choose_iv).getVisibility());
        // The picker's result is handed to MainActivity by hand, taking the place of the system
        // returning it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        Await.until(() -> firstCardIs(main, inShanghai));
        assertEquals("上海", text(main, R.id.area_text));
    }

    @Test
    public void filterPeopleByGenderAndAsVipByType() throws Exception {
        // A woman elsewhere, two men in the city (one typed 阳光) and two women there, the last of
        // whom is signed in, so the cards first show the 2 men. As a non-VIP the type filter is
        // refused with a dialog; reverting to the first tag and picking female leaves the other
        // woman alone; as a VIP the type filter leaves only the 阳光 man.
        String city = newCity();
        person(User.FEMALE, newCity(), null);
        UserInfoResult sunny = person(User.MALE, city, p -> p.setType("阳光"));
        person(User.MALE, city, null);
        UserInfoResult woman = person(User.FEMALE, city, null);
        person(User.FEMALE, city, null);
        System.setProperty("sevenlover.city", city + "市");
        MainActivity main = main(0);
        DayMeetAdapter adapter = cardAdapter(main);
        Await.until(() -> adapter.getItemCount() == 2);

        click(main.findViewById(R.id.search_lay));
        Intent filterIntent = nextIntent(main, FilterGirlsActivity.class);
        FilterGirlsActivity filter = start(FilterGirlsActivity.class, filterIntent);
        ViewGroup types = (ViewGroup) filter.findViewById(R.id.type_tag);
        Await.until(() -> types.getChildCount() > 1);
        assertEquals("阳光", ((TextView) types.getChildAt(1)).getText().toString());
        assertFalse(Utils.queryTypeMale().isEmpty());
        click(types.getChildAt(1));
        rightAction(filter);
        assertEquals("VIP用户才可以查看高级筛选条件的搜索结果,现在就去开通VIP吧", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        click(types.getChildAt(0));
        // The female choice is made by dispatching an ACTION_DOWN at (1,1) to the radio layout
        // rather than by a click.
        filter.findViewById(R.id.female_radio_lay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        rightAction(filter);
        shadowOf(main).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        Await.until(() -> adapter.getItemCount() == 1 && firstCardIs(main, woman));

        User.get().storeIsVip(1); // VIP cannot be bought: a VIP's view by test-only means
        click(main.findViewById(R.id.search_lay));
        filterIntent = nextIntent(main, FilterGirlsActivity.class);
        filter = start(FilterGirlsActivity.class, filterIntent);
        click(((ViewGroup) filter.findViewById(R.id.type_tag)).getChildAt(1));
        rightAction(filter);
        shadowOf(main).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        Await.until(() -> adapter.getItemCount() == 1 && firstCardIs(main, sunny));
    }

    @Test
    public void myPageShowsTheUserRefreshesAndAppliesToBeListed() throws Exception {
        UserInfoResult me = person(User.MALE, newCity(), null);
        MainActivity main = main(1);
        MyHomeFragment page = (MyHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("user" + me.getUser_id(), ((TextView) page.getSupportedActionBar().getMiddleView()).getText().toString());
        assertEquals("医生", text(main, R.id.job));
        assertEquals(main.getString(R.string.default_sign), text(main, R.id.desp));
        assertEquals("200", text(main, R.id.gold_num));
        assertEquals("立即开通", text(main, R.id.vip_desp));

        click(main.findViewById(R.id.find_me_layout));
        assertEquals("微信和QQ必须填写一个，以便我们工作人员联系您", dialogMessage());
        dialogPositive();
        nextIntent(main, ProfileActivity.class);

        ProfileRequest profile = new ProfileRequest();
        profile.setSign("今天天气好");
        profile.setWechat("wx_me");
        Fixtures.data("date004", profile);
        // The refresh listener is taken from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, which runs the page's reload without a swipe gesture; if
        // the support library renamed that field, this lookup would throw.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(main.findViewById(R.id.refresh_lay))).onRefresh();
        Await.until(() -> text(main, R.id.desp).equals("今天天气好"));
        click(main.findViewById(R.id.find_me_layout));
        dialogPositive();
        Await.toast("提交成功！");

        // links and screens are parallel arrays: the view at each index must open the screen at
        // the same index.
        int[] links = {R.id.profile_layout, R.id.my_coins_layout, R.id.vip_layout, R.id.mall_layout, R.id.task_layout};
        Class<?>[] screens = {ProfileActivity.class, MyCoinActivity.class, OpenVipActivity.class, MallActivity.class,
                TaskListActivity.class};
        for (int i = 0; i < links.length; i++) {
            click(main.findViewById(links[i]));
            nextIntent(main, screens[i]);
        }
        click(main.findViewById(R.id.my_home_layout));
        assertEquals(me.getUser_id(), nextIntent(main, UserHomeActivity.class).getStringExtra("user_id"));
        click(main.findViewById(R.id.read_me_layout));
        assertEquals("VIP用户才可以查看谁看过我哦，现在就去开通VIP吧", dialogMessage());
    }

    @Test
    public void userHomeShowsProfileAlbumPostsAvatarAndVoice() throws Exception {
        // Two album photos make 3 preview children, and of the 7 posts only the first page of 5 is
        // loaded; a second user then signs in so the home is seen by someone other than its owner.
        String voice = voice();
        UserInfoResult she = person(User.FEMALE, newCity(), p -> {
            p.setSign("你好");
            p.setVoice_url(voice);
        });
        addAlbumPhoto();
        addAlbumPhoto();
        for (int i = 0; i < 7; i++) {
            post("第" + i + "条");
        }
        person(User.MALE, newCity(), null);
        UserHomeActivity home = home(she.getUser_id());
        assertEquals("user" + she.getUser_id(), ((TextView) home.getSupportedActionBar().getMiddleView()).getText().toString());
        assertEquals("女", text(home, R.id.user_gender_tv));
        assertEquals("25岁", text(home, R.id.user_age_tv));
        assertEquals("医生", text(home, R.id.user_profession_tv));
        assertEquals("你好", text(home, R.id.sign_tv));
        ViewGroup album = (ViewGroup) home.findViewById(R.id.private_photo_lay);
        Await.until(() -> album.getChildCount() == 3);
        Await.until(() -> posts(home).getListAdapter().getCount() == 5);

        click(home.findViewById(R.id.user_avatar_iv));
        // The avatar opens the photo pager with the user's own image as the first URL.
        assertEquals(she.getUser_img(), nextIntent(home, PhotoPagerActivity.class).getStringArrayListExtra("photo_urls").get(0));
        click(home.findViewById(R.id.voice_play_lay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A 100 ms idle gives playback time to start, after which the voice icon's animation is
        // running.
        assertTrue(((AnimationDrawable) home.findViewById(R.id.voice_play_iv).getBackground()).isRunning());
    }

    @Test
    public void reportAUser() throws Exception {
        // The right action opens the menu, and bottomItem(1) picks the entry that leads to the
        // report toast.
        UserInfoResult she = person(User.FEMALE, newCity(), null);
        person(User.MALE, newCity(), null);
        UserHomeActivity home = home(she.getUser_id());
        rightAction(home);
        bottomItem(1);
        Await.toast("举报成功");
    }

    @Test
    public void dateSomeoneWithCoinsAfterThirdPartyPaymentFails() throws Exception {
        // Alipay gives the cancel toast and WeChat the not-installed toast, and the server balance
        // stays 200. Paying from the wallet then takes 100, leaving 100, opens the chat and closes
        // the screen; the server now allows chat (can_chat 1), and its newest transaction remark
        // names the date.
        UserInfoResult she = person(User.FEMALE, newCity(), null);
        person(User.MALE, newCity(), null);
        UserHomeActivity home = home(she.getUser_id());
        click(home.findViewById(R.id.date_with_ta_btn));
        FindDateActivity date = next(home, FindDateActivity.class);
        Await.until(() -> text(date, R.id.coins_tips_tv).equals("剩余金币200"));

        click(date.findViewById(R.id.sure_btn));
        Await.toast("支付已取消");
        click(date.findViewById(R.id.wechat_layout));
        click(date.findViewById(R.id.sure_btn));
        Await.toast("请先安装微信");
        assertEquals(200, serverCoins());

        click(date.findViewById(R.id.wallet_layout));
        click(date.findViewById(R.id.sure_btn));
        Await.toast("支付成功!");
        assertEquals(100, User.get().getCoin_number());
        nextIntent(date, ChatActivity.class);
        assertTrue(date.isFinishing());
        ChatStatusRequest status = new ChatStatusRequest();
        status.setOther_id(she.getUser_id());
        assertEquals(1, ((ChatStatusResponse) Fixtures.data("date036", status)).getCan_chat());
        assertEquals("约会user" + she.getUser_id(),
                ((TransactionDetailResult) Fixtures.data("date019", new PageableRequestBody())).getItems().get(0).getRemark());
    }

    @Test
    public void weChatIsMaskedUntilADateThenCopied() throws Exception {
        UserInfoResult she = person(User.FEMALE, newCity(), p -> p.setWechat("wx_abc123"));
        person(User.MALE, newCity(), null);
        UserHomeActivity home = home(she.getUser_id());
        // The 9-character WeChat id is masked as its first character, seven stars and its last
        // character: w, 7 stars, 3.
        Await.until(() -> text(home, R.id.we_chat_code_tv).equals("微信 w*******3"));
        click(home.findViewById(R.id.check_we_chat_btn));
        Await.until(() -> "约会Ta后，才可以查看微信".equals(dialogMessage()));

        payCoins(she.getUser_id());
        UserHomeActivity again = home(she.getUser_id());
        Await.until(() -> text(again, R.id.we_chat_code_tv).equals("微信 wx_abc123"));
        assertEquals("复制", text(again, R.id.check_we_chat_btn));
        // Waits past the double-click interval before tapping the copy button, so the tap is not
        // treated as a repeat.
        Await.pastDoubleClick();
        click(again.findViewById(R.id.check_we_chat_btn));
        ClipboardManager clipboard = (ClipboardManager) again.getSystemService(Context.CLIPBOARD_SERVICE);
        Await.until(() -> clipboard.getPrimaryClip() != null
                && "wx_abc123".equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
    }

    @Test
    public void privateAlbumAddByUploadAndDelete() throws Exception {
        // The owner's preview holds 1 child with an empty album and one more per photo, so it goes
        // from 1 to 2 after the upload; the server count agrees at each step.
        UserInfoResult me = person(User.MALE, newCity(), null);
        UserHomeActivity home = home(me.getUser_id());
        ViewGroup preview = (ViewGroup) home.findViewById(R.id.private_photo_lay);
        Await.until(() -> preview.getChildCount() == 1);
        click(preview);
        PrivateAlbumActivity album = next(home, PrivateAlbumActivity.class);
        rightAction(album);
        pickPhoto(album);
        Await.toast("添加成功！");
        Await.until(() -> photoCount(album) == 1);
        assertEquals(1, albumCount(me.getUser_id()));
        album.onBackPressed();
        Await.until(() -> preview.getChildCount() == 2);

        click(preview);
        PrivateAlbumActivity again = next(home, PrivateAlbumActivity.class);
        Await.until(() -> photoCount(again) == 1);
        ((ViewGroup) again.findViewById(R.id.grid_view)).getChildAt(0).findViewById(R.id.private_photo_iv).performLongClick();
        // A long press on the photo asks for confirmation, and only the positive button deletes
        // it, taking both the screen and the server count to 0.
        assertEquals("确定删除该照片吗", dialogMessage());
        dialogPositive();
        Await.until(() -> photoCount(again) == 0);
        assertEquals(0, albumCount(me.getUser_id()));
    }

    @Test
    public void postADynamicWithAPhoto() throws Exception {
        UserInfoResult me = person(User.MALE, newCity(), null);
        UserHomeActivity home = home(me.getUser_id());
        click(home.findViewById(R.id.post_dynamic_lay));
        PostDynamicActivity poster = next(home, PostDynamicActivity.class);
        ((TextView) poster.findViewById(R.id.content_input)).setText("周末去爬山");
        rightAction(poster);
        // Submitting without a photo is refused first; the last child of the photo grid is the
        // tile that opens the photo dialog.
        Await.toast("请选择照片");
        ViewGroup photos = (ViewGroup) poster.findViewById(R.id.photo_grid);
        click(photos.getChildAt(photos.getChildCount() - 1));
        pickPhoto(poster);
        rightAction(poster);
        Await.toast("发布成功");
        assertTrue(poster.isFinishing());
        Await.until(() -> posts(home).getListAdapter().getCount() == 1);
        UserDynamic dynamic = (UserDynamic) posts(home).getListAdapter().getItem(0);
        assertEquals("周末去爬山", dynamic.getD_content());
        // The new post is checked on the home's list, whose first item carries the text and a URL
        // under the server's files path.
        assertTrue(dynamic.getP_b_url().contains("/dateExp/files/"));
    }

    @Test
    public void vipSeesWhoVisited() throws Exception {
        UserInfoResult me = person(User.FEMALE, newCity(), null);
        UserInfoResult visitor = person(User.MALE, newCity(), null);
        // The visitor, signed in last, opens `me`'s home; `me` is then signed in again and
        // refreshed through myData so the visit count reaches the page.
        home(me.getUser_id());
        signIn(me);
        signIn(myData());
        MainActivity main = main(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.read_me_count).getVisibility());
        User.get().storeIsVip(1); // VIP cannot be bought: a VIP's view by test-only means
        click(main.findViewById(R.id.read_me_layout));
        VisitorListActivity visitors = next(main, VisitorListActivity.class);
        ListView list = ((LazyloadListView) visitors.findViewById(R.id.visitor_list)).getListView();
        Await.until(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.nickname) != null);
        View row = list.getChildAt(0);
        assertEquals("user" + visitor.getUser_id(), ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        assertEquals("25岁", ((TextView) row.findViewById(R.id.age)).getText().toString());
        click(row);
        assertEquals(visitor.getUser_id(), nextIntent(visitors, UserHomeActivity.class).getStringExtra("user_id"));
    }

    @Test
    public void moreUserDataShowsContactAndBody() throws Exception {
        UserInfoResult me = person(User.MALE, newCity(), p -> {
            p.setQq("123456");
            p.setWechat("wx_more");
            p.setHeight("175");
            p.setWeight("65");
            p.setType("阳光");
            p.setFeature("健身");
        });
        MoreUserDataActivity more = start(MoreUserDataActivity.class, new Intent().putExtra("user_info", me));
        int[] views = {R.id.phone_number_tv, R.id.qq_tv, R.id.wx_tv, R.id.type_tv, R.id.feature_tv, R.id.height_tv, R.id.weight_tv};
        // Height and weight gain units, e.g. 175 shows as 175 cm and 65 as 65 kg, while the phone
        // number is the one the signed-up user got.
        String[] shown = {me.getPhone_number(), "123456", "wx_more", "阳光", "健身", "175 cm", "65 kg"};
        for (int i = 0; i < views.length; i++) {
            assertEquals(shown[i], text(more, views[i]));
        }
    }
}
