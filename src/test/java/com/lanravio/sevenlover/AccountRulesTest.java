/*
 * Robolectric tests of the checks the account screens make on input, the screens they lead to
 * next, and how server refusals reach the user. They reuse AccountJobsTest's helpers and clear the
 * static SMS-code timestamp before each test, and again partway through a test where a second code
 * must be asked for at once. askCode ends its wait on either a new toast or the code button
 * turning disabled, since a refused request shows a toast while a successful one starts the
 * countdown.
 */
package com.lanravio.sevenlover;

import static com.lanravio.sevenlover.AccountJobsTest.click;
import static com.lanravio.sevenlover.AccountJobsTest.input;
import static com.lanravio.sevenlover.AccountJobsTest.tap;
import static com.lanravio.sevenlover.AccountJobsTest.toast;
import static com.lanravio.sevenlover.AccountJobsTest.type;
import static com.lanravio.sevenlover.Fixtures.myData;
import static com.lanravio.sevenlover.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanravio.sevenlover.activity.ChooseGenderActivity;
import com.lanravio.sevenlover.activity.FindPasswordActivity;
import com.lanravio.sevenlover.activity.InputActivity;
import com.lanravio.sevenlover.activity.LoginActivity;
import com.lanravio.sevenlover.activity.ProfileActivity;
import com.lanravio.sevenlover.activity.RegisterActivity;
import com.lanravio.sevenlover.api.response.UserInfoResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** The checks the account screens make, their routes, and the server's refusals as the user meets them. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() throws Exception {
        AccountJobsTest.forgetLastCode();
    }

    private static <T extends Activity> T start(Class<T> screen, boolean launchHome) {
        // launch_home decides where success leads: with true, login goes straight on to
        // ChooseGenderActivity; with false, registration is started for a result instead.
        return Robolectric.buildActivity(screen, new Intent().putExtra("launch_home", launchHome)).setup().get();
    }

    private static String string(int id) {
        // Resolves app resource text, so the checks follow the app's current wording.
        return DateApplication.getInstance().getString(id);
    }

    /** Asks the code with the screen's button and waits for the answer. */
    private static void askCode(Activity screen) {
        View button = screen.findViewById(R.id.get_verification_code_btn);
        // The previous toast is captured first so that an older toast showing again does not
        // count. By Java precedence, the condition reads as (a new toast) or (button disabled).
        String before = toast();
        button.performClick();
        Await.until(() -> toast() != null && !toast().equals(before) || !button.isEnabled());
    }

    @Test
    public void registerChecksAndRefusals() throws Exception {
        RegisterActivity screen = start(RegisterActivity.class, true);
        View register = screen.findViewById(R.id.reg_btn);
        // Ten digits is refused on the screen itself, before any request is made.
        type(screen, R.id.reg_phone_number_et, "1380013800");
        askCode(screen);
        assertEquals(string(R.string.enter_right_phone_num), toast());

        String phone = Fixtures.newPhone();
        type(screen, R.id.reg_phone_number_et, phone);
        // A 2-digit code and a 5-character password still enable the button; their lengths are
        // only judged on the tap.
        type(screen, R.id.reg_verification_code_et, "12");
        type(screen, R.id.reg_password_et, "12345");
        assertTrue(register.isEnabled());
        // checkbox_lay toggles agreement. Unticking disables registering, and ticking it again
        // enables it.
        click(screen, R.id.checkbox_lay);
        assertFalse(register.isEnabled());
        click(screen, R.id.checkbox_lay);
        assertTrue(register.isEnabled());
        tap(screen, R.id.reg_btn);
        // Password length is checked before the code: 5 characters fail first, and once the
        // password is valid the 2-digit code fails next.
        assertEquals(string(R.string.incorrect_passowrd_length), toast());
        type(screen, R.id.reg_password_et, Fixtures.PASSWORD);
        tap(screen, R.id.reg_btn);
        assertEquals(string(R.string.enter_right_validate_code), toast());

        askCode(screen);
        assertEquals(string(R.string.get_validate_code_success), toast());
        String code = Fixtures.smsCode(phone);
        // Picks whichever of 1234 and 4321 differs from the real code, so the code sent is surely
        // wrong.
        type(screen, R.id.reg_verification_code_et, code.equals("1234") ? "4321" : "1234");
        tap(screen, R.id.reg_btn);
        Await.toast("验证码错误，请重新输入");
        assertFalse(screen.isFinishing());

        // the 60 s between two codes holds for every screen that asks one
        RegisterActivity again = start(RegisterActivity.class, true);
        type(again, R.id.reg_phone_number_et, Fixtures.newPhone());
        // A plain click with the refusal read at once: the limit shows on a brand-new screen with
        // no server round trip.
        click(again, R.id.get_verification_code_btn);
        assertEquals("请求验证码过于频繁，请稍后再试", toast());

        AccountJobsTest.forgetLastCode();
        // With the limit cleared, a number that is already registered is refused by the server,
        // and the button stays enabled, so no countdown starts.
        type(again, R.id.reg_phone_number_et, Fixtures.signedInUser(1).getPhone_number());
        askCode(again);
        assertEquals("该手机号已注册，请直接登录", toast());
        assertTrue(again.findViewById(R.id.get_verification_code_btn).isEnabled());
    }

    @Test
    public void loginChecksAndRoutes() throws Exception {
        LoginActivity screen = start(LoginActivity.class, true);
        // Login checks in the same order: the phone first, then password length, and only then the
        // server, which refuses an unknown number.
        type(screen, R.id.phone_number_et, "1380013800");
        type(screen, R.id.password_et, Fixtures.PASSWORD);
        tap(screen, R.id.login_btn);
        assertEquals(string(R.string.enter_right_phone_num), toast());
        type(screen, R.id.phone_number_et, Fixtures.newPhone());
        type(screen, R.id.password_et, "12345");
        tap(screen, R.id.login_btn);
        assertEquals(string(R.string.incorrect_passowrd_length), toast());
        type(screen, R.id.password_et, Fixtures.PASSWORD);
        tap(screen, R.id.login_btn);
        Await.toast("该手机号尚未注册");
        assertFalse(screen.isFinishing());

        // a user without the basic profile goes on to fill it in
        type(screen, R.id.phone_number_et, AccountJobsTest.registeredUser());
        tap(screen, R.id.login_btn);
        Await.until(screen::isFinishing);
        Intent next = Fixtures.nextIntent(screen, ChooseGenderActivity.class);
        // launch_home is passed on to the basic profile screen as true.
        assertTrue(next.getBooleanExtra("launch_home", false));
        assertFalse(User.get().isUpdate());

        // registering from inside the log-in screen also goes on to the basic profile
        LoginActivity inside = start(LoginActivity.class, false);
        click(inside, R.id.register_btn);
        ShadowActivity.IntentForResult register = shadowOf(inside).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        // Hands back RESULT_OK with no data, as RegisterActivity would on finishing successfully.
        shadowOf(inside).receiveResult(register.intent, Activity.RESULT_OK, null);
        assertTrue(inside.isFinishing());
        Fixtures.nextIntent(inside, ChooseGenderActivity.class);
    }

    @Test
    public void observersMayLeaveWhileNotified() {
        DateApplication app = DateApplication.getInstance();
        List<Object> got = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each observer removes itself inside its own update. The count of 2 requires
            // notifyChange to still call both even though the set of observers changes while it is
            // notifying.
            app.registerChange("refresh_header", new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    got.add(data);
                    app.unRegisterChange("refresh_header", this);
                }
            });
        }
        app.notifyChange("refresh_header", "refresh_header");
        assertEquals(2, got.size());
    }

    @Test
    public void resetPasswordRefusals() throws Exception {
        FindPasswordActivity screen = start(FindPasswordActivity.class, false);
        type(screen, R.id.find_phone_et, Fixtures.newPhone());
        // The commit reveals the code section; the code request is then refused because the number
        // is not registered.
        click(screen, R.id.commit_btn);
        askCode(screen);
        assertEquals("该手机号尚未注册", toast());

        String phone = AccountJobsTest.registeredUser();
        FindPasswordActivity again = start(FindPasswordActivity.class, false);
        type(again, R.id.find_phone_et, phone);
        click(again, R.id.commit_btn);
        askCode(again);
        String code = Fixtures.smsCode(phone);
        type(again, R.id.find_verification_code_et, code.equals("1234") ? "4321" : "1234");
        type(again, R.id.find_password_et, "newpass99");
        click(again, R.id.commit_btn);
        // The test waits for the server to log a refused date031 for this user. The screen stays
        // open and the old password still logs in.
        Await.until(() -> Fixtures.serverLogged("date031 user=" + User.get().getId() + " refused"));
        assertFalse(again.isFinishing());
        assertTrue(AccountJobsTest.login(phone, Fixtures.PASSWORD) instanceof UserInfoResult);
    }

    @Test
    public void basicProfileChecks() throws Exception {
        AccountJobsTest.registeredUser();
        ChooseGenderActivity screen = start(ChooseGenderActivity.class, true);
        View commit = screen.findViewById(R.id.commit_btn);
        type(screen, R.id.nick_name_et, "小雨");
        // Commit needs both a nickname and an age: the nickname alone leaves it disabled, and
        // emptying the nickname disables it again.
        assertFalse(commit.isEnabled());
        click(screen, R.id.age_tv);
        AccountJobsTest.pickBirthday(20);
        assertTrue(commit.isEnabled());
        type(screen, R.id.nick_name_et, "");
        assertFalse(commit.isEnabled());
        type(screen, R.id.nick_name_et, "小雨");
        commit.performClick();
        // With no avatar, commit is refused with a toast, and back is refused as well while the
        // screen stays open.
        assertEquals("请上传你的个人真实头像", toast());
        Await.pastDoubleClick();
        screen.onBackPressed();
        assertEquals("请完善你的基本信息哦", toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void profileNumberChecks() throws Exception {
        Fixtures.signedInUser(1);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        String height = text(profile, R.id.height);
        // 250 is over the 200 cm limit and 120 over the 100 kg limit; both are refused with toasts
        // and the shown height stays as it was.
        input(profile, R.id.height_lay, "250");
        assertEquals("身高不能超过200CM", toast());
        input(profile, R.id.weight_lay, "120");
        assertEquals("体重不能超过100KG", toast());
        assertEquals(height, text(profile, R.id.height));

        // a QQ number above 2^31 is a number too
        AccountJobsTest.answer(profile, R.id.qq_lay, InputActivity.class, input -> {
            Await.pastDoubleClick();
            type(input, R.id.input, "3012345678");
            // 3012345678 is larger than the int maximum of 2147483647, yet the field must neither
            // flag it nor disable confirm.
            assertNull(((EditText) input.findViewById(R.id.input)).getError());
            assertTrue(input.findViewById(R.id.confirm).isEnabled());
            click(input, R.id.confirm);
        });
        assertEquals("3012345678", text(profile, R.id.qq));
        Await.until(() -> "3012345678".equals(myData().getQq_code()));
        // Height and weight on the server are still 0, so the refused values were never sent.
        assertEquals(0, myData().getHeight());
        assertEquals(0, myData().getWeight());

        click(profile, R.id.height_lay);
        // Built by hand from the started intent rather than through answer, because this screen is
        // left unfinished.
        InputActivity input = Robolectric.buildActivity(InputActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        Await.pastDoubleClick();
        type(input, R.id.input, "17");
        type(input, R.id.input, "17a"); // typed at once after the digits
        // A letter after the digits sets an error on the field and disables confirm.
        assertEquals("请输入数字", ((EditText) input.findViewById(R.id.input)).getError().toString());
        assertFalse(input.findViewById(R.id.confirm).isEnabled());
    }
}
