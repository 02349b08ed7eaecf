/*
 * Most tests make their people first, start a screen, then poll with Await, since loads finish off
 * the main thread. Two things are shared across a test. The system property "sevenlover.city" is
 * read by the location client on each report and is cleared after every test. serverDown swaps the
 * JVM-wide ProxySelector, so every HTTP request made inside its try block fails until it is
 * closed. serverDown and scrollPostsToEnd are static so other tests can reuse them.
 */
package com.lanravio.sevenlover;

import static com.lanravio.sevenlover.Fixtures.*;
import static com.lanravio.sevenlover.PeopleJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.sevenlover.activity.*;
import com.lanravio.sevenlover.adapter.DayMeetAdapter;
import com.lanravio.sevenlover.api.response.RegisterResultResponse;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.*;
import java.time.Duration;
import java.util.*;

/** The rules, branches and error paths the people jobs rest on: empty and failed loads, VIP gates, paging ends, refusals. */
@RunWith(RobolectricTestRunner.class)
public class PeopleRulesTest {

    @After
    public void forgetCity() {
        // Without this, a city set by one test would still be reported to later tests in the same
        // JVM and change which area their main screen shows.
        System.clearProperty("sevenlover.city");
    }

    /** Until closed, HTTP requests meet a server that hangs up at once, as when the API server is down. */
    static AutoCloseable serverDown() throws IOException {
        // Port 0 lets the system choose a free port, and binding to loopback keeps the socket on
        // this machine only.
        ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Each accepted connection is closed at once, so a request reaches the other end and then
        // reads an immediate end of stream. Once the socket is closed, accept throws and isClosed
        // ends the loop.
        Thread hangUp = new Thread(() -> {
            while (!down.isClosed()) {
                try {
                    down.accept().close();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        // As a daemon, a thread still blocked in accept cannot keep the JVM running if the closer
        // is never called.
        hangUp.setDaemon(true);
        hangUp.start();
        // Kept so the closer can put it back. Without that, later tests would still be routed to a
        // closed port.
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Every URI, whatever its host, is sent to the hang-up socket as an HTTP proxy.
                // This holds for any client that asks the default selector.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, down.getLocalSocketAddress()));
            }

            // Left empty, so the failure is reported only by the client that made the request.
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The selector is restored before the socket closes, so no new request can reach a socket
        // that is going away. Closing it also ends the accept loop.
        return () -> {
            ProxySelector.setDefault(normal);
            down.close();
        };
    }

    /** Scrolls the posts list to its last row and lets it settle there, as a finger does. */
    static void scrollPostsToEnd(LazyloadListView posts) {
        // The arguments mean first visible row 1, total minus one rows visible, total rows. For 5
        // rows that is rows 1 to 4, which ends at the last row. State 0 is the idle scroll state,
        // which is what makes the list act on reaching the end.
        DropDownListView list = posts.getListView();
        int total = list.getCount();
        list.onScroll(list, 1, total - 1, total);
        list.onScrollStateChanged(list, 0);
        idle();
    }

    static ContentViewHolder holder(Activity main) {
        // The view with this id is the ContentViewHolder that switches the main page between its
        // retry, content and no-data children.
        return (ContentViewHolder) main.findViewById(R.id.day_meet_animator);
    }

    @Test
    public void failedLoadAndNoPeopleBothOfferAReload() throws Exception {
        // The reported location is the viewer's fresh city plus "市". The woman is made only after
        // the first reload, so that reload finds nobody.
        String city = newCity();
        UserInfoResult viewer = person(User.MALE, city, null);
        System.setProperty("sevenlover.city", city + "市");
        MainActivity main;
        // The screen is started while the server is down, and the wait ends once the holder shows
        // its retry child. Leaving the try restores the network before retry is tapped.
        try (AutoCloseable down = serverDown()) {
            main = main(0);
            Await.until(() -> holder(main).getDisplayedChild() == ContentViewHolder.RETRY);
        }
        ContentViewHolder holder = holder(main);
        DayMeetAdapter adapter = cardAdapter(main);
        // With the server back, an empty city gives the adapter one no-data item and keeps the
        // holder on CONTENT rather than its own no-data page.
        click(holder.findViewById(R.id.retry_btn));
        Await.until(() -> adapter.getItemCount() == 1);
        assertEquals(ContentViewHolder.CONTENT, holder.getDisplayedChild());
        assertTrue(adapter.getItemList().get(0).isNoData());
        View card = cards(main).findViewHolderForAdapterPosition(0).itemView;
        // Child 1 of the card's animator is its no-data face, and the voice player stays hidden
        // because there is no one to play.
        assertEquals(1, ((ViewAnimator) card.findViewById(R.id.item_meet_animator)).getDisplayedChild());
        assertEquals(View.GONE, main.findViewById(R.id.play_voice_lay).getVisibility());

        UserInfoResult she = person(User.FEMALE, city, null);
        signIn(viewer);
        // Now that a woman exists in the city, tapping the no-data card reloads it, and its one
        // item becomes her card.
        click(card.findViewById(R.id.no_data_lay));
        Await.until(() -> !adapter.getItemList().get(0).isNoData());
        assertEquals(she.getUser_id(), adapter.getItemList().get(0).getUser_id());

        // An empty-list picture leaves the no-data text as it was, also where no-data shows as a retry
        holder.setDefaultEmptyImage(R.drawable.img_empty);
        holder.enableRetryInNoData(true);
        holder.showNoData();
        TextView prompt = holder.findViewById(R.id.error_prompt_view);
        assertEquals(((TextView) holder.findViewById(R.id.no_data)).getText().toString(), prompt.getText().toString());
    }

    @Test
    public void tagCloudMeasuresWithoutAddingViewsAndEachTapCounts() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TagCloudView line = new TagCloudView(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.tcvSingleLine, "true").build());
        line.setTags(Arrays.asList("a", "b"));
        for (int i = 0; i < 3; i++) {
            // A width spec of exactly 1080 with height 0, which is UNSPECIFIED. Measuring three
            // times checks that no pass adds views.
            line.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        }
        assertEquals(4, line.getChildCount()); // the two tags, the end text and the image

        List<String> taps = new ArrayList<>();
        // Without single-select, taps on "a" toggle it and give "atrue", "afalse", "atrue". With
        // single-select, a second tap on the chosen "a" adds nothing. After setTags, the tap on
        // "b" gives "btrue", so six taps make five entries.
        for (String single : new String[] {"false", "true"}) {
            TagCloudView cloud = new TagCloudView(screen, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.tcvCanTagClick, "true").addAttribute(R.attr.tcvSingleSelect, single).build());
            cloud.setOnTagClickListener((position, tag, selected) -> taps.add(tag + selected));
            cloud.setTags(new ArrayList<>(Arrays.asList("a")));
            click(cloud.getChildAt(0));
            click(cloud.getChildAt(0));
            if (single.equals("true")) {
                cloud.setTags(Arrays.asList("b"));
            }
            click(cloud.getChildAt(0));
        }
        assertEquals(Arrays.asList("atrue", "afalse", "atrue", "atrue", "btrue"), taps);
    }

    @Test
    public void locatedNowhereTheCardsAreOfTheDefaultCityAndKeepTheirPages() throws Exception {
        // No city property is set, so the screen falls back to 北京, where the five women live. The
        // man in another city is left out of these cards.
        for (int i = 0; i < 5; i++) {
            person(User.FEMALE, "北京", null);
        }
        person(User.MALE, newCity(), null);
        MainActivity main = main(0);
        assertEquals("北京", text(main, R.id.area_text));
        DayMeetAdapter adapter = cardAdapter(main);
        // The first load shows four cards, and the swipe then pages in more.
        Await.until(() -> adapter.getItemCount() == 4);
        swipeCards(main);
        Await.until(() -> adapter.getItemCount() > 4);
        int paged = adapter.getItemCount();
        // Eleven seconds of main-looper time pass. The unchanged count shows nothing run in that
        // time replaced the paged list with a first page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Await.settle();
        assertEquals(paged, adapter.getItemCount());
    }

    @Test
    public void othersPostsAndAlbumAreGatedForNonVipAndPageForVip() throws Exception {
        // Her 11 album photos and 7 posts are made with her, before the man whose view is checked.
        UserInfoResult she = person(User.FEMALE, newCity(), null);
        for (int i = 0; i < 11; i++) {
            addAlbumPhoto();
        }
        for (int i = 0; i < 7; i++) {
            post("动态" + i);
        }
        person(User.MALE, newCity(), null);
        UserHomeActivity home = home(she.getUser_id());
        LazyloadListView posts = posts(home);
        // Of her 7 posts the first page shows 5. The first scroll to the end raises no dialog. The
        // second raises the VIP prompt, and the count of 5 below shows nothing more was loaded.
        Await.until(() -> posts.getListAdapter().getCount() == 5);
        scrollPostsToEnd(posts);
        assertNull(dialogMessage());
        scrollPostsToEnd(posts);
        assertEquals("VIP用户才可以查看更多动态哦,现在就去开通VIP吧", dialogMessage());
        dialogPositive();
        nextIntent(home, OpenVipActivity.class);
        assertEquals(5, posts.getListAdapter().getCount());
        ViewGroup preview = (ViewGroup) home.findViewById(R.id.private_photo_lay);
        // The preview shows 4 thumbnails out of the 11 photos. For a non-VIP a tap brings a prompt
        // instead of the album.
        Await.until(() -> preview.getChildCount() == 4);
        click(preview);
        assertEquals("VIP用户才可以查看私密照哦，现在就去开通VIP吧", dialogMessage());

        User.get().storeIsVip(1); // VIP cannot be bought: a VIP's view by test-only means
        click(preview);
        PrivateAlbumActivity album = next(home, PrivateAlbumActivity.class);
        // The right action bar item is hidden on another member's album.
        assertEquals(View.GONE, album.getSupportedActionBar().getRightView().getVisibility());
        // All 11 photos arrive and paging reports no more. Tapping the first one passes all 11
        // urls to the pager.
        Await.until(() -> photoCount(album) == 11);
        assertFalse(((PagingGridView) album.findViewById(R.id.private_album_list)).hasMoreItems());
        click(((ViewGroup) album.findViewById(R.id.grid_view)).getChildAt(0).findViewById(R.id.private_photo_iv));
        assertEquals(11, nextIntent(album, PhotoPagerActivity.class).getStringArrayListExtra("photo_urls").size());

        // A fresh home for the VIP. One scroll to the end now loads the last 2 posts, so 5 becomes
        // 7.
        UserHomeActivity vipHome = home(she.getUser_id());
        Await.until(() -> posts(vipHome).getListAdapter().getCount() == 5);
        scrollPostsToEnd(posts(vipHome));
        Await.until(() -> posts(vipHome).getListAdapter().getCount() == 7);
    }

    @Test
    public void withoutADateNoChatAndTooFewCoinsAreRefused() throws Exception {
        UserInfoResult dated = person(User.FEMALE, newCity(), null);
        UserInfoResult other = person(User.FEMALE, newCity(), null);
        UserInfoResult third = person(User.FEMALE, newCity(), null);
        person(User.MALE, newCity(), null);
        // Paying coins to two women leaves the viewer's refreshed balance at 0.
        payCoins(dated.getUser_id());
        payCoins(other.getUser_id());
        signIn(myData());
        assertEquals(0, User.get().getCoin_number());

        UserHomeActivity home = home(third.getUser_id());
        // She has not been dated, so chatting is refused and the prompt leads to the date screen.
        click(home.findViewById(R.id.talk_with_ta_btn));
        Await.until(() -> "约会Ta后，才可以跟Ta聊天".equals(dialogMessage()));
        dialogPositive();
        FindDateActivity date = next(home, FindDateActivity.class);
        // With 0 coins the wallet option is disabled and the shortage tips show. Pressing sure
        // only toasts and starts no screen.
        Await.until(() -> text(date, R.id.coins_tips_tv).equals("金币余额不足"));
        assertFalse(date.findViewById(R.id.wallet_layout).isEnabled());
        assertEquals(View.VISIBLE, date.findViewById(R.id.coin_not_enough_tips_tv).getVisibility());
        click(date.findViewById(R.id.wallet_choice));
        click(date.findViewById(R.id.sure_btn));
        Await.toast("金币余额不足");
        assertNull(shadowOf(date).getNextStartedActivity());

        UserHomeActivity datedHome = home(dated.getUser_id());
        // Once the date is known, the date button is hidden and talk opens the chat.
        Await.until(() -> datedHome.findViewById(R.id.date_with_ta_btn).getVisibility() == View.GONE);
        click(datedHome.findViewById(R.id.talk_with_ta_btn));
        nextIntent(datedHome, ChatActivity.class);

        // before her profile has come, the tap opens nothing
        UserHomeActivity unloaded;
        // With the server down her profile never loads, so the home stays on retry. The tap
        // happens after the network is back.
        try (AutoCloseable down = serverDown()) {
            unloaded = start(UserHomeActivity.class, new Intent().putExtra("user_id", dated.getUser_id()));
            Await.until(() -> ((ContentViewHolder) unloaded.findViewById(R.id.user_home_animator)).getDisplayedChild() == ContentViewHolder.RETRY);
        }
        click(unloaded.findViewById(R.id.talk_with_ta_btn));
        Await.settle();
        assertNull(shadowOf(unloaded).getNextStartedActivity());
    }

    @Test
    public void aScreenGivenItsContentAsOneViewShowsIt() {
        ActionBarActivity screen = start(ActionBarActivity.class, new Intent());
        View content = new View(screen);
        // A single view given as content must end up inside the window's decor view tree.
        screen.setContentView(content);
        assertSame(screen.getWindow().getDecorView(), content.getRootView());
    }

    @Test
    public void aVisitorIsSentToLogIn() throws Exception {
        UserInfoResult she = person(User.FEMALE, newCity(), null);
        // After logging out, only an id taken from a registration response fixture is stored,
        // leaving a visitor.
        Utils.loginOut();
        User.get().storeId(((RegisterResultResponse) Fixtures.data("date035", null)).getUser_id());
        // Tab 1 shows the login prompt. The coins row, the right action and the date button each
        // lead to LoginActivity.
        MainActivity main = main(1);
        assertEquals("登录后立即体验约会吧", text(main, R.id.desp));
        click(main.findViewById(R.id.my_coins_layout));
        nextIntent(main, LoginActivity.class);
        UserHomeActivity home = home(she.getUser_id());
        rightAction(home);
        nextIntent(home, LoginActivity.class);
        click(home.findViewById(R.id.date_with_ta_btn));
        nextIntent(home, LoginActivity.class);
    }

    @Test
    public void postingKeepsTheKeyboardForTouchesInTheTextOnly() throws Exception {
        person(User.MALE, newCity(), null);
        PostDynamicActivity poster = start(PostDynamicActivity.class, new Intent());
        EditText input = (EditText) poster.findViewById(R.id.content_input);
        input.requestFocus();
        // Focus has to be set on the input and the keyboard shown before any touch is sent.
        shadowOf(poster).setCurrentFocus(input); // the shadow does not follow focus by itself
        InputMethodManager keyboard = (InputMethodManager) poster.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(input, 0);
        int[] at = new int[2];
        input.getLocationOnScreen(at);
        // A touch 5 px inside the input's top-left corner keeps the keyboard. One 300 px below its
        // bottom edge hides it.
        poster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        poster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + input.getHeight() + 300, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
