package com.lanravio.sevenlover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.sevenlover.activity.MainActivity;
import com.lanravio.sevenlover.api.request.PayCoinRequest;
import com.lanravio.sevenlover.api.request.ProfileRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestBody;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.request.UserInfoRequest;
import com.lanravio.sevenlover.api.request.UserLoginRequest;
import com.lanravio.sevenlover.api.request.UserRegisterRequest;
import com.lanravio.sevenlover.api.request.VerificationCodeRequest;
import com.lanravio.sevenlover.api.response.RegisterResult;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.api.response.WalletResult;
import com.lanravio.sevenlover.service.XmppService;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.xmpp.XmppClient;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Users and calls against the stand-in API server (started by stubs/test.sh), made with the app's own
 * request classes and executor; the chat service as the app starts it; and the screen helpers the
 * job tests share.
 */
public final class Fixtures {

    public static final String PASSWORD = "secret123";

    private Fixtures() {
    }

    /** A phone number the server has not seen yet. */
    public static String newPhone() {
        return "13" + String.format("%09d", new Random().nextInt(1000000000));
    }

    /** The lines the API server has logged so far. */
    public static List<String> serverLog() throws IOException {
        String port = System.getProperty("sevenlover.server").split(":")[1];
        return Files.readAllLines(Paths.get("stubs/server/run/server-" + port + ".log"), StandardCharsets.UTF_8);
    }

    public static boolean serverLogged(String text) throws IOException {
        return serverLog().stream().anyMatch(line -> line.contains(text));
    }

    /** Group 1 of the last line of the server's log that matches the regex, or null. */
    public static String lastLogged(String regex) throws IOException {
        Pattern pattern = Pattern.compile(regex);
        String found = null;
        for (String line : serverLog()) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                found = matcher.group(1);
            }
        }
        return found;
    }

    /** The code the SMS stand-in printed to the server's log for this phone. */
    public static String smsCode(String phone) throws Exception {
        return lastLogged("SMS code for " + phone + ": (\\d+)");
    }

    /** Sends a request through the app's executor and waits for the answer; an HttpError comes back as it is. */
    public static Object call(Request request) {
        final Object[] answer = new Object[1];
        HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {
            @Override
            public void onResponse(ApiResponse<?> response) {
                answer[0] = response;
            }

            @Override
            public void onError(HttpError error) {
                answer[0] = error;
            }
        });
        Await.until(() -> answer[0] != null);
        return answer[0];
    }

    public static Object call(String code, RequestBody body) {
        return call(new Request(RequestHeader.create(code), body));
    }

    @SuppressWarnings("unchecked")
    public static <T> T data(String code, RequestBody body) {
        Object answer = call(code, body);
        if (answer instanceof HttpError) {
            throw new AssertionError(code + ": " + ((HttpError) answer).getCauseMessage());
        }
        return ((ApiResponse<T>) answer).getData();
    }

    /** Asks the SMS code for a phone (type 1 register, 2 find password) and returns it. */
    public static String requestCode(String phone, int type) throws Exception {
        VerificationCodeRequest body = new VerificationCodeRequest();
        body.setPhone_number(phone);
        body.setType(type);
        data("date003", body);
        return smsCode(phone);
    }

    /** Waits for the visitor account the application makes at its start. */
    public static void visitorAccount() {
        Await.until(() -> User.get().getId() != null);
    }

    /** Registers the phone with the app's own date001 (the visitor's account becomes the user); stores nothing. */
    public static RegisterResult register(String phone) throws Exception {
        visitorAccount();
        UserRegisterRequest register = new UserRegisterRequest();
        register.setReg_type(0);
        register.setReg_num(phone);
        register.setValid_code(requestCode(phone, 1));
        register.setPassword(Utils.md5(PASSWORD));
        return data("date001", register);
    }

    public static UserLoginRequest loginRequest(String phone, String password) {
        UserLoginRequest login = new UserLoginRequest();
        login.setLogin_type(0);
        login.setLogin_num(phone);
        login.setPassword(Utils.md5(password));
        return login;
    }

    /**
     * Registers a phone user with a complete basic profile of the given gender (1 male, 0 female) and stores
     * it as the app does after logging in; returns the stored user info.
     */
    public static UserInfoResult signedInUser(int gender) throws Exception {
        String phone = newPhone();
        RegisterResult registered = register(phone);
        User.get().storeId(registered.getUser_id());
        ProfileRequest profile = new ProfileRequest();
        profile.setNick_name("user" + registered.getUser_id());
        profile.setGender(String.valueOf(gender));
        profile.setAge("25");
        profile.setUser_img("http://" + System.getProperty("sevenlover.server") + "/dateExp/files/none.jpg");
        data("date004", profile);
        UserInfoResult info = data("date002", loginRequest(phone, PASSWORD));
        User.get().storeFromUserInfo(info);
        User.get().markAppFirstStarted();
        return info;
    }

    /** The signed-in user's data on the server (date012). */
    public static UserInfoResult myData() {
        return data("date012", new UserInfoRequest());
    }

    /** The signed-in user's coins on the server (date017). */
    public static int serverCoins() {
        return Fixtures.<WalletResult>data("date017", null).getCoin_number();
    }

    /** The signed-in user dates the other with 100 coins (date010). */
    public static void payCoins(String otherId) {
        PayCoinRequest pay = new PayCoinRequest();
        pay.setOther_id(otherId);
        pay.setCoin_number(100);
        data("date010", pay);
    }

    /** XmppService started as the app starts it; waits for its client's login. */
    public static XmppClient startXmppService() {
        DateApplication.getInstance().startXmppService();
        return xmppServiceStarted();
    }

    /** Creates XmppService from the intent the app or a receiver started it with; waits for the login. */
    public static XmppClient xmppServiceStarted() {
        Intent intent = shadowOf(DateApplication.getInstance()).getNextStartedService();
        assertEquals(XmppService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(XmppService.class, intent).create().startCommand(0, 1);
        XmppClient client = DateApplication.getInstance().getXmppClient();
        Await.until(client::isAuthenticated);
        return client;
    }

    /** Logs the app's chat client out, if a test started one. */
    public static void stopXmpp() {
        XmppClient client = DateApplication.getInstance().getXmppClient();
        if (client != null) {
            client.loginOut();
        }
    }

    /** A small JPEG file. */
    public static File picture() throws IOException {
        File file = File.createTempFile("picture", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    // ---- screens ----

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The main screen on a tab: 0 home, 1 my page, 2 messages. */
    public static MainActivity main(int tab) {
        Intent intent = new Intent(DateApplication.getInstance(), MainActivity.class).putExtra("check_position", tab);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The screen the activity has started (once an answer it waits for has come). */
    public static Intent nextIntent(Activity from, Class<?> type) {
        Await.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the screen the activity has started, from its intent passed through a Parcel as the system does. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Parcel parcel = Parcel.obtain();
        nextIntent(from, type).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /** The message of the SimpleStyleDialog showing, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.simple_dialog_message)).getText().toString() : null;
    }

    /** Clicks the positive button of the SimpleStyleDialog shown last. */
    public static void dialogPositive() {
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps item i of the BottomStyleDialog shown last. */
    public static void bottomItem(int i) {
        ShadowDialog.getLatestDialog().findViewById((1 << 20) + i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
