/*
 * Robolectric tests that drive each account task through the app's real activities, from the first
 * guide screen to logout, and then check both the local User state and the account as the server
 * holds it through Fixtures. They wait on background work with Await and advance the main looper
 * with idle. Two kinds of state outlive a single test: the static SMS-code timestamp, which is
 * cleared before each test, and the chat client, which is handed to Fixtures to stop after each
 * one. The static helpers for typing, clicking, picking and round-tripping screens are reused by
 * AccountRulesTest.
 */
package com.lanravio.sevenlover;

import static com.lanravio.sevenlover.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.volley.HttpError;
import com.lanravio.sevenlover.activity.ChooseGenderActivity;
import com.lanravio.sevenlover.activity.FindPasswordActivity;
import com.lanravio.sevenlover.activity.GuideActivity;
import com.lanravio.sevenlover.activity.InputActivity;
import com.lanravio.sevenlover.activity.LoginActivity;
import com.lanravio.sevenlover.activity.MainActivity;
import com.lanravio.sevenlover.activity.ProfessionListActivity;
import com.lanravio.sevenlover.activity.ProfileActivity;
import com.lanravio.sevenlover.activity.RegisterActivity;
import com.lanravio.sevenlover.activity.SetProvinceAdressActivity;
import com.lanravio.sevenlover.activity.ValidateActivity;
import com.lanravio.sevenlover.api.response.RegisterResult;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.db.entity.RecentMessage;
import com.lanravio.sevenlover.db.greendao.GDRecentMessage;
import com.lanravio.sevenlover.fragment.HomeFragment;
import com.lanravio.sevenlover.fragment.MyHomeFragment;
import com.lanravio.sevenlover.fragment.RecentMessagesFragment;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.widget.RecordingView;
import com.lanravio.sevenlover.widget.SimpleStyleDialog;
import com.lanravio.sevenlover.xmpp.XmppClient;

import org.fans.http.frame.packet.ApiResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.Consumer;

/** The account jobs, each from its start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        // Clearing the timestamp here keeps a code asked for in an earlier test from making this
        // test's code request hit the 60 s limit.
        forgetLastCode();
    }

    /**
     * Static so AccountRulesTest can also call it partway through a test when a second code must
     * be asked for at once.
     */
    static void forgetLastCode() throws Exception {
        // The 60 s limit between SMS codes is kept in a static field, across tests too.
        Field last = ValidateActivity.class.getDeclaredField("lastGetValidateCodeTime");
        last.setAccessible(true);
        // The target is null because the field is static.
        last.setLong(null, -1);
    }

    @After
    public void stopXmpp() {
        // Runs after every test, failed ones included, so a chat client started by one test is not
        // still around in the next.
        Fixtures.stopXmpp();
    }

    // ---- helpers shared with AccountRulesTest ----

    static void click(Activity activity, int id) {
        // Clicks at once with no wait. For a button guarded against double clicks, use tap, which
        // first waits out the guard window.
        activity.findViewById(id).performClick();
    }

    /**
     * setText replaces the whole text and fires the field's text watchers, so screens that enable
     * buttons from their input react as they would to typing.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A click on a button that ignores a second click within 500 ms (ViewUtils.isFastDoubleClick, real time). */
    static void tap(Activity activity, int id) {
        // Waiting first keeps a click that comes soon after an earlier one from being dropped as a
        // double click.
        Await.pastDoubleClick();
        click(activity, id);
    }

    static void idle(long millis) {
        // Moves the Robolectric main-looper clock forward by the span and runs the tasks that fall
        // due, so idle(0) runs only what is due now. Work on other threads is not covered, which
        // is why server answers are waited for with Await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String toast() {
        // Null if no toast has been shown yet. The checks read it straight after the action that
        // should show it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks a birthday in the date picker shown last, years ago today. */
    static void pickBirthday(int yearsAgo) {
        // The cast assumes the last dialog shown is the date picker, so this must be called right
        // after the click that opens it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Only the year is moved and today's month and day are kept, so the age comes out as
        // exactly yearsAgo: 24 gives an age of 24, not 23, because the birthday falls today.
        picker.updateDate(day.get(Calendar.YEAR) - yearsAgo, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the screen's age field is updated before
        // the caller reads it.
        idle(0);
    }

    /** Answers the photo choice the screen offers (album) with a fresh picture file. */
    static void pickPhoto(Activity screen) throws Exception {
        // Item 1 of the bottom sheet is the entry that must start an ACTION_PICK, as the assertion
        // below requires.
        Fixtures.bottomItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands the pick back as RESULT_OK with a file Uri, the way a gallery would, so the screen
        // goes on to use that file.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Fixtures.picture())));
    }

    /** A phone user registered by the app's own date001, stored as RegisterActivity stores it; no profile yet. */
    static String registeredUser() throws Exception {
        String phone = Fixtures.newPhone();
        // The server registers the account first; the id stored below comes from its answer, so
        // User.get().getId() matches the account just created.
        RegisterResult registered = Fixtures.register(phone);
        User.get().storePhoneNumber(phone);
        User.get().storeLoginType(0);
        User.get().storeId(registered.getUser_id());
        return phone;
    }

    /** date002 through the app's executor: the user info, or the HttpError. */
    static Object login(String phone, String password) {
        Object answer = Fixtures.call("date002", Fixtures.loginRequest(phone, password));
        // A successful ApiResponse is unwrapped to its data, a UserInfoResult in these tests.
        // Anything else, such as an HttpError, is returned unchanged so callers can test its type.
        return answer instanceof ApiResponse ? ((ApiResponse<?>) answer).getData() : answer;
    }

    static void touch(Activity activity, int id) {
        // Sends only ACTION_DOWN at point 0,0. The main menu switches tab on this alone, as
        // mainTabs checks.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static Fragment shownTab(MainActivity main) {
        // Lets the pending fragment transaction commit first, so findFragmentById sees the tab
        // just selected.
        idle(0);
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    // ---- the jobs ----

    @Test
    public void intro() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View lookAround = guide.findViewById(R.id.look_around_tv);
        // The look-around link is hidden on page 0 and must show once the pager reaches page 1.
        // idle(100) lets the page change and the visibility update run.
        assertEquals(View.GONE, lookAround.getVisibility());
        ((ViewPager) guide.findViewById(R.id.contentPager)).setCurrentItem(1);
        idle(100);
        assertEquals(View.VISIBLE, lookAround.getVisibility());
        click(guide, R.id.guide_register_btn);
        Fixtures.nextIntent(guide, RegisterActivity.class);
        click(guide, R.id.guide_login_btn);
        Fixtures.nextIntent(guide, LoginActivity.class);
        // Look-around finishes the guide, opens MainActivity, marks the app as past its first
        // launch and leaves the user a visitor.
        lookAround.performClick();
        Fixtures.nextIntent(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
        assertFalse(User.get().isFirstIn());
        assertTrue(User.get().isVisitor());
    }

    @Test
    public void register() throws Exception {
        // A visitor account and a running chat client come first, so the test can check below that
        // the client ends up logged in under the newly registered id.
        Fixtures.visitorAccount();
        XmppClient client = Fixtures.startXmppService();
        String phone = Fixtures.newPhone();
        // A guide screen is left open underneath so the test can check that finishing registration
        // closes it as well.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("launch_home", true)).setup().get();
        TextView codeButton = screen.findViewById(R.id.get_verification_code_btn);
        type(screen, R.id.reg_phone_number_et, phone);
        codeButton.performClick();
        // The button is disabled once the code request has been answered. idle(1000) then runs the
        // first countdown update, whose label is checked next.
        Await.until(() -> !codeButton.isEnabled());
        idle(1000);
        assertEquals("60秒后重新获取", codeButton.getText().toString());
        type(screen, R.id.reg_verification_code_et, Fixtures.smsCode(phone));
        // Phone and code alone leave the register button disabled; it enables once a password is
        // typed too.
        assertFalse(screen.findViewById(R.id.reg_btn).isEnabled());
        type(screen, R.id.reg_password_et, Fixtures.PASSWORD);
        assertTrue(screen.findViewById(R.id.reg_btn).isEnabled());
        tap(screen, R.id.reg_btn);
        // Registration runs in the background, so the test waits for the screen to finish instead
        // of checking at once.
        Await.until(screen::isFinishing);
        Fixtures.nextIntent(screen, MainActivity.class);
        assertTrue(guide.isFinishing());
        assertEquals(phone, User.get().getPhoneNumber());
        assertFalse(User.get().isVisitor());
        assertEquals(User.get().getId(), client.getUsername());
        assertTrue(client.isAuthenticated());
        // The chat login uses the password the server gave the visitor's account, not a shared one.
        Field password = XmppClient.class.getDeclaredField("password");
        password.setAccessible(true);
        assertNotNull(password.get(client));
        assertNotEquals(Constants.DEFAULT_PASSWORD, password.get(client));
        // A fresh login with the chosen password shows the server stored the account, and its id
        // and nickname must match what registration put on User.
        UserInfoResult stored = (UserInfoResult) login(phone, Fixtures.PASSWORD);
        assertEquals(stored.getUser_id(), User.get().getId());
        assertEquals(stored.getNick_name(), User.get().getNick_name());
    }

    @Test
    public void logIn() throws Exception {
        // Starts from an existing account, then clears User and its id so the app sees nobody
        // signed in while the server account stays.
        UserInfoResult user = Fixtures.signedInUser(1);
        User.get().clear();
        User.get().storeId(null);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("launch_home", true)).setup().get();
        type(screen, R.id.phone_number_et, user.getPhone_number());
        type(screen, R.id.password_et, "wrong-" + Fixtures.PASSWORD);
        tap(screen, R.id.login_btn);
        // The first attempt with a wrong password must show the server's refusal text and keep the
        // screen open.
        Await.toast("密码错误，请重新输入");
        assertFalse(screen.isFinishing());
        type(screen, R.id.password_et, Fixtures.PASSWORD);
        tap(screen, R.id.login_btn);
        Await.until(screen::isFinishing);
        Fixtures.nextIntent(screen, MainActivity.class);
        assertEquals(user.getUser_id(), User.get().getId());
        assertEquals(user.getNick_name(), User.get().getNick_name());
        // isUpdate is true after this login, so the user goes straight to MainActivity rather than
        // to the basic profile screen that loginChecksAndRoutes reaches.
        assertTrue(User.get().isUpdate());
        assertFalse(User.get().isVisitor());
    }

    @Test
    public void resetPassword() throws Exception {
        String phone = Fixtures.signedInUser(0).getPhone_number();
        FindPasswordActivity screen = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(screen, R.id.find_phone_et, phone);
        // The same commit button does two jobs. The first press checks the phone and reveals the
        // change-password section; the second press, after the code and new password are in,
        // submits the change.
        click(screen, R.id.commit_btn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.change_password_lay).getVisibility());
        click(screen, R.id.get_verification_code_btn);
        Await.until(() -> !screen.findViewById(R.id.get_verification_code_btn).isEnabled());
        type(screen, R.id.find_verification_code_et, Fixtures.smsCode(phone));
        type(screen, R.id.find_password_et, "newpass99");
        click(screen, R.id.commit_btn);
        Await.until(screen::isFinishing);
        assertEquals("修改密码成功！", toast());
        // The new password logs in and the old one is refused with the server's wrong-password
        // text.
        assertTrue(login(phone, "newpass99") instanceof UserInfoResult);
        assertEquals("密码错误，请重新输入", ((HttpError) login(phone, Fixtures.PASSWORD)).getCauseMessage());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked photo is decoded from its file
    public void basicProfile() throws Exception {
        // A registered user with no profile is the state this screen expects.
        registeredUser();
        ChooseGenderActivity screen = Robolectric.buildActivity(ChooseGenderActivity.class,
                new Intent().putExtra("launch_home", true)).setup().get();
        // The avatar click opens the photo choice, which pickPhoto answers with a picked file.
        click(screen, R.id.avatar_iv);
        pickPhoto(screen);
        type(screen, R.id.nick_name_et, "小雨");
        click(screen, R.id.age_tv);
        pickBirthday(24);
        // A birthday 24 years before today reads as 24岁.
        assertEquals("24岁", text(screen, R.id.age_tv));
        click(screen, R.id.female_radio_lay);
        // Committing waits until the avatar url has reached User, since basicProfileChecks shows
        // that commit is refused without an avatar.
        Await.until(() -> User.get().getUser_img() != null);
        click(screen, R.id.commit_btn);
        // Commit asks for confirmation first; the positive button sends the profile.
        Fixtures.dialogPositive();
        Await.until(screen::isFinishing);
        Fixtures.nextIntent(screen, MainActivity.class);
        assertTrue(User.get().isUpdate());
        assertTrue(User.get().isFemale());
        UserInfoResult stored = Fixtures.myData();
        assertEquals("小雨", stored.getNick_name());
        assertEquals("24", stored.getAge());
        // Choosing female_radio_lay is stored on the server as gender 0, while User reports
        // isFemale.
        assertEquals(0, stored.getGender());
        assertEquals(User.get().getUser_img(), stored.getUser_img());
        assertEquals(1, stored.getIs_update());
    }

    /** Starts the screen the row opens for a result, lets the user act on it and hands its result back. */
    static <T extends Activity> T answer(Activity caller, int row, Class<T> screenClass, Consumer<T> act) {
        // Clicks the row and checks that the intent targets screenClass. It then builds that
        // activity from the same intent so its extras arrive, lets act drive it, and feeds the
        // screen's result code and data back to caller as onActivityResult would receive them. act
        // must finish the screen, or the assertion fails.
        click(caller, row);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screenClass.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        act.accept(screen);
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    static void input(Activity caller, int row, String value) {
        // Fills InputActivity's single field and confirms with a plain click, with no double-click
        // wait.
        answer(caller, row, InputActivity.class, input -> {
            type(input, R.id.input, value);
            click(input, R.id.confirm);
        });
    }

    static TextView tag(ProfileActivity profile, int cloud, int position) {
        ViewGroup tags = profile.findViewById(cloud);
        // The tag clouds fill in after loading, so the test waits until the wanted child exists
        // before reading it.
        Await.until(() -> tags.getChildCount() > position);
        return (TextView) tags.getChildAt(position);
    }

    @Test
    public void editProfile() throws Exception {
        Fixtures.signedInUser(0);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Each row makes a round trip through InputActivity; every value is checked on screen and
        // on the server at the end.
        input(profile, R.id.nick_lay, "阿敏");
        input(profile, R.id.sign_layout, "周末爬山");
        input(profile, R.id.height_lay, "168");
        input(profile, R.id.weight_lay, "52");
        input(profile, R.id.qq_lay, "12345678");
        input(profile, R.id.wechat_lay, "amin_wx");
        click(profile, R.id.age_lay);
        pickBirthday(30);
        answer(profile, R.id.area_lay, SetProvinceAdressActivity.class, area -> {
            ListView list = area.findViewById(R.id.province_list);
            // Position 19 of the province list, then position 1 of the list shown next; the checks
            // at the end expect these to give the area 广东省深圳市.
            list.performItemClick(null, 19, 19);
            list.performItemClick(null, 1, 1);
        });
        // A one-element array lets the lambda hand the chosen job name back out.
        String[] job = new String[1];
        answer(profile, R.id.job_lay, ProfessionListActivity.class, jobs -> {
            ListView list = jobs.findViewById(R.id.profession_list);
            // Waits for at least three rows to load, builds the view for row 2 through the adapter
            // and clicks its text, which picks that job and must finish the screen.
            Await.until(() -> list.getAdapter().getCount() > 2);
            View row = list.getAdapter().getView(2, null, list);
            job[0] = ((TextView) row.findViewById(R.id.profession_tv)).getText().toString();
            row.findViewById(R.id.profession_tv).performClick();
        });
        // Each tag's text is read before it is clicked, so the values stored on the server can be
        // compared afterwards.
        String type = tag(profile, R.id.type_tag, 1).getText().toString();
        tag(profile, R.id.type_tag, 1).performClick();
        String feature = tag(profile, R.id.feature_tag, 2).getText().toString();
        tag(profile, R.id.feature_tag, 2).performClick();
        click(profile, R.id.avatar_lay);
        pickPhoto(profile);
        // Recording needs external storage to report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View record = profile.findViewById(R.id.record_btn);
        // Holds the record button for 3000 ms of looper time; the stored voice length is expected
        // to be 3 as a result.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(3000);
        Field rings = RecordingView.class.getDeclaredField("animThread");
        rings.setAccessible(true);
        // The animation thread is taken while recording is still under way, from the RecordingView
        // that is the first child of recording_view, so it can be checked to stop after release.
        Thread animation = (Thread) rings.get(((ViewGroup) profile.findViewById(R.id.recording_view)).getChildAt(0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(100);
        // The join has a time limit so a thread that keeps running fails the assertion instead of
        // hanging the test.
        animation.join(1000);
        assertFalse(animation.isAlive()); // the recording banner's animation ends with it
        // Waits for both uploads to land, shown by a voice url and an avatar that is no longer the
        // default none.jpg, and then for the server to hold the voice url.
        Await.until(() -> User.get().getVoice_url() != null && !User.get().getUser_img().endsWith("none.jpg"));
        Await.until(() -> Fixtures.myData().getVoice_url() != null);

        assertEquals("阿敏", text(profile, R.id.nickname));
        assertEquals("周末爬山", text(profile, R.id.sign));
        assertEquals("12345678", text(profile, R.id.qq));
        assertEquals("amin_wx", text(profile, R.id.wechat));
        // On screen, height and weight carry unit suffixes; on the server they are plain numbers.
        assertEquals("168(CM)", text(profile, R.id.height));
        assertEquals("52(KG)", text(profile, R.id.weight));
        assertEquals("30岁", text(profile, R.id.age));
        assertEquals("广东省深圳市", text(profile, R.id.area));
        assertEquals(job[0], text(profile, R.id.job));
        UserInfoResult stored = Fixtures.myData();
        assertEquals("阿敏", stored.getNick_name());
        assertEquals("周末爬山", stored.getSign());
        assertEquals(168, stored.getHeight());
        assertEquals(52, stored.getWeight());
        assertEquals("12345678", stored.getQq_code());
        assertEquals("amin_wx", stored.getWx_code());
        assertEquals("30", stored.getAge());
        assertEquals("广东省深圳市", stored.getArea());
        assertEquals(job[0], stored.getOccupation());
        assertEquals(type, stored.getType());
        assertEquals(feature, stored.getFeature());
        assertEquals(User.get().getUser_img(), stored.getUser_img());
        assertEquals(User.get().getVoice_url(), stored.getVoice_url());
        assertEquals(3, stored.getVoice_length());
        assertTrue(User.get().isUpdate());
    }

    @Test
    public void mainTabs() throws Exception {
        Fixtures.signedInUser(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab shows at start, and each touch swaps the fragment in content_frame.
        assertTrue(shownTab(main) instanceof HomeFragment);
        touch(main, R.id.main_menu_chat_layout);
        assertTrue(shownTab(main) instanceof RecentMessagesFragment);
        touch(main, R.id.main_menu_profile_layout);
        assertTrue(shownTab(main) instanceof MyHomeFragment);
        touch(main, R.id.main_menu_home_layout);
        assertTrue(shownTab(main) instanceof HomeFragment);

        View chatDot = main.findViewById(R.id.unread_message_count_chat);
        View notifyDot = main.findViewById(R.id.unread_message_count_notify);
        assertEquals(View.GONE, chatDot.getVisibility());
        // A recent-message row with 2 unread for this user turns the chat dot on. The notify dot
        // stays hidden because this row is not a server notice.
        GDRecentMessage message = new GDRecentMessage();
        message.setOwerId(User.get().getId());
        message.setParticipantId("100001@redrose");
        message.setUnReadCount(2);
        message.setSendTime(System.currentTimeMillis());
        Utils.insertOrUpdateRecentMessage(message);
        idle(0);
        assertEquals(View.VISIBLE, chatDot.getVisibility());
        assertEquals(View.GONE, notifyDot.getVisibility());
        // The chat row's unread count is set to 0 and a server notice with 1 unread is added, so
        // the two dots swap: each dot counts only its own kind of message.
        message.setUnReadCount(0);
        Utils.update(message);
        GDRecentMessage notice = new GDRecentMessage();
        notice.setOwerId(User.get().getId());
        notice.setParticipantId("admin@redrose");
        notice.setMsgType(RecentMessage.NOTIFY_FROM_SERVER);
        notice.setUnReadCount(1);
        Utils.insertOrUpdateRecentMessage(notice);
        idle(0);
        assertEquals(View.GONE, chatDot.getVisibility());
        assertEquals(View.VISIBLE, notifyDot.getVisibility());

        // Runs the main screen's delayed work before waiting for the server's log line.
        idle(1000);
        // the update check (date032) answers the app's own version: nothing shows
        Await.until(() -> Fixtures.serverLogged("date032 user=" + User.get().getId() + " ok"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SimpleStyleDialog);

        // The first back press shows the exit toast and keeps the screen; a second press straight
        // after finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateOfferedWhenTheServerHoldsANewerVersion() throws Exception {
        Fixtures.signedInUser(1);
        // the running app one version behind the newest that the server holds (seed.json: 111, "1.1.1")
        Application app = DateApplication.getInstance();
        // Set before MainActivity is built, so the version the update check compares is already
        // 110 when the check runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 110;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof SimpleStyleDialog);
        // Accepting the dialog starts a VIEW intent on the download url, and fetching that url
        // through ChatJobsTest.get must return 2048 bytes.
        assertTrue(Fixtures.dialogMessage().startsWith("发现新版本 1.1.1"));
        Fixtures.dialogPositive();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(2048, ChatJobsTest.get(download.getDataString()).length);
    }

    @Test
    public void logOut() throws Exception {
        String userId = Fixtures.signedInUser(1).getUser_id();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        touch(main, R.id.main_menu_profile_layout);
        View page = shownTab(main).getView();
        ViewAnimator state = page.findViewById(R.id.state_animator);
        // The profile tab's state animator shows child 1 while a user is signed in and child 0
        // after logout.
        assertEquals(1, state.getDisplayedChild());
        page.findViewById(R.id.login_out_btn).performClick();
        Fixtures.dialogPositive();
        // Logout leaves a new visitor id on User, different from the old one, so the test waits
        // for that rather than for an empty id.
        Await.until(() -> User.get().getId() != null && !userId.equals(User.get().getId()));
        assertTrue(User.get().isVisitor());
        assertNull(User.get().getNick_name());
        assertEquals(0, state.getDisplayedChild());
        assertEquals(View.GONE, page.findViewById(R.id.login_out_btn).getVisibility());
        // After logout, myData reports a login type of -1.
        assertEquals(-1, Fixtures.myData().getLogin_type());
    }
}
