package com.lanravio.sevenlover;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.sevenlover.api.request.ProfileRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestBody;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.request.UserLoginRequest;
import com.lanravio.sevenlover.api.request.UserRegisterRequest;
import com.lanravio.sevenlover.api.request.VerificationCodeRequest;
import com.lanravio.sevenlover.api.response.RegisterResult;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.utils.Utils;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Users and calls against the stand-in API server (started by stubs/test.sh), made with the app's own
 * request classes and executor.
 */
public final class Fixtures {

    public static final String PASSWORD = "secret123";

    private Fixtures() {
    }

    /** A phone number the server has not seen yet. */
    public static String newPhone() {
        return "13" + String.format("%09d", new Random().nextInt(1000000000));
    }

    /** The code the SMS stand-in printed to the server's log for this phone. */
    public static String smsCode(String phone) throws Exception {
        String port = System.getProperty("sevenlover.server").split(":")[1];
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/run/server-" + port + ".log"), StandardCharsets.UTF_8);
        Pattern pattern = Pattern.compile("SMS code for " + phone + ": (\\d+)");
        String code = null;
        for (String line : lines) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        return code;
    }

    /** Sends a request through the app's executor and waits for the answer; an HttpError comes back as it is. */
    public static Object call(String code, RequestBody body) {
        final Object[] answer = new Object[1];
        HttpTaskExecutor.getInstance().execute(new Request(RequestHeader.create(code), body),
                new ResponseListener<ApiResponse<?>>() {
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

    /**
     * Registers a phone user with a complete basic profile of the given gender (1 male, 0 female) and stores
     * it as the app does after logging in; returns the stored user info.
     */
    public static UserInfoResult signedInUser(int gender) throws Exception {
        Await.until(() -> User.get().getId() != null);
        String phone = newPhone();
        UserRegisterRequest register = new UserRegisterRequest();
        register.setReg_type(0);
        register.setReg_num(phone);
        register.setValid_code(requestCode(phone, 1));
        register.setPassword(Utils.md5(PASSWORD));
        RegisterResult registered = data("date001", register);
        User.get().storeId(registered.getUser_id());
        ProfileRequest profile = new ProfileRequest();
        profile.setNick_name("user" + registered.getUser_id());
        profile.setGender(String.valueOf(gender));
        profile.setAge("25");
        profile.setUser_img("http://" + System.getProperty("sevenlover.server") + "/dateExp/files/none.jpg");
        data("date004", profile);
        UserLoginRequest login = new UserLoginRequest();
        login.setLogin_type(0);
        login.setLogin_num(phone);
        login.setPassword(Utils.md5(PASSWORD));
        UserInfoResult info = data("date002", login);
        User.get().storeFromUserInfo(info);
        User.get().markAppFirstStarted();
        return info;
    }
}
