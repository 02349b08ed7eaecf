package com.lanravio.sevenlover.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.Session;
import com.lanravio.framework.download.DownloadInfo;
import com.lanravio.framework.download.DownloadManager;
import com.lanravio.framework.download.DownloadProvider;
import com.lanravio.framework.download.Helper;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.sevenlover.Constants;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.api.entity.GoldCoinPrice;
import com.lanravio.sevenlover.api.entity.VipItem;
import com.lanravio.sevenlover.api.request.ChatStatusRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.ChatStatusResponse;
import com.lanravio.sevenlover.api.response.GoldCoinPriceResult;
import com.lanravio.sevenlover.api.response.RegisterResultResponse;
import com.lanravio.sevenlover.api.response.Response;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.api.response.VipPriceResult;
import com.lanravio.sevenlover.db.provider.ChatMessage;
import com.lanravio.sevenlover.db.provider.Contact;
import com.lanravio.sevenlover.xmpp.XmppClient;
import com.lanravio.sevenlover.xmpp.packet.MessageSenderExtention;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;
import org.jivesoftware.smack.util.StringUtils;

import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.api.entity.Feature;
import com.lanravio.sevenlover.api.entity.Type;
import com.lanravio.sevenlover.db.DaoFactory;
import com.lanravio.sevenlover.db.entity.RecentMessage;
import com.lanravio.sevenlover.db.greendao.GDDraft;
import com.lanravio.sevenlover.db.greendao.GDDraftDao;
import com.lanravio.sevenlover.db.greendao.GDFeature;
import com.lanravio.sevenlover.db.greendao.GDFeatureDao;
import com.lanravio.sevenlover.db.greendao.GDRecentMessage;
import com.lanravio.sevenlover.db.greendao.GDRecentMessageDao;
import com.lanravio.sevenlover.db.greendao.GDType;
import com.lanravio.sevenlover.db.greendao.GDTypeDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

public class Utils {

    // ---- store methods (recent messages, drafts, types, features, unread counts) ----

    /**
     * Rows of the current user only; a user without id owns the rows whose owner is null.
     */
    private static WhereCondition ownedByCurrentUser(Property owerId) {
        String id = User.get().getId();
        return id == null ? owerId.isNull() : owerId.eq(id);
    }

    /**
     * The current user's recent-conversation row with this participant (bare JID), or null.
     */
    public static GDRecentMessage queryRencentMessage(String participantId) {
        List<GDRecentMessage> list = DaoFactory.getDaoSession().getGDRecentMessageDao().queryBuilder()
                .where(ownedByCurrentUser(GDRecentMessageDao.Properties.OwerId),
                        GDRecentMessageDao.Properties.ParticipantId.eq(participantId))
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The current user's conversation rows, newest first. Notification rows (message type
     * RecentMessage.NOTIFY_FROM_SERVER) are left out.
     */
    public static List<GDRecentMessage> queryRecentChatMessages() {
        return DaoFactory.getDaoSession().getGDRecentMessageDao().queryBuilder()
                .where(ownedByCurrentUser(GDRecentMessageDao.Properties.OwerId),
                        GDRecentMessageDao.Properties.MsgType.notEq(RecentMessage.NOTIFY_FROM_SERVER))
                .orderDesc(GDRecentMessageDao.Properties.SendTime).list();
    }

    public static List<RecentMessage> convertToRecentMessages(List<GDRecentMessage> messages) {
        if (messages == null) {
            return null;
        }
        List<RecentMessage> list = new ArrayList<RecentMessage>(messages.size());
        for (GDRecentMessage message : messages) {
            list.add(new RecentMessage(message));
        }
        return list;
    }

    /**
     * Inserts the row, or updates the stored row of the same owner and participant (the row then
     * takes its id).
     */
    public static void insertOrUpdateRecentMessage(GDRecentMessage message) {
        if (message.getId() == null) {
            GDRecentMessage stored = queryRencentMessage(message.getParticipantId());
            if (stored == null) {
                DaoFactory.getDaoSession().getGDRecentMessageDao().insert(message);
                DaoFactory.notifyDataChanged(GDRecentMessage.class, DaoFactory.EVENT_INSERT,
                        Collections.singletonList(message));
                return;
            }
            message.setId(stored.getId());
        }
        update(message);
    }

    public static void update(GDRecentMessage message) {
        DaoFactory.getDaoSession().getGDRecentMessageDao().update(message);
        DaoFactory.notifyDataChanged(GDRecentMessage.class, DaoFactory.EVENT_UPDATE, Collections.singletonList(message));
    }

    public static void delete(GDRecentMessage message) {
        DaoFactory.getDaoSession().getGDRecentMessageDao().delete(message);
        DaoFactory.notifyDataChanged(GDRecentMessage.class, DaoFactory.EVENT_DELETE, Collections.singletonList(message));
    }

    /**
     * Sum of the unread counts of the current user's conversation rows.
     */
    public static int queryUnreadMessageCount() {
        int count = 0;
        for (GDRecentMessage message : queryRecentChatMessages()) {
            count += message.getUnReadCount();
        }
        return count;
    }

    /**
     * Number of the current user's notification rows (message type
     * RecentMessage.NOTIFY_FROM_SERVER) with something unread.
     */
    public static long queryNewNotificationsCounts() {
        return DaoFactory.getDaoSession().getGDRecentMessageDao().queryBuilder()
                .where(ownedByCurrentUser(GDRecentMessageDao.Properties.OwerId),
                        GDRecentMessageDao.Properties.MsgType.eq(RecentMessage.NOTIFY_FROM_SERVER),
                        GDRecentMessageDao.Properties.UnReadCount.gt(0))
                .count();
    }

    /**
     * The current user's draft of the module (a chat: the contact JID), or null.
     */
    public static GDDraft queryDraft(String moduleId) {
        List<GDDraft> list = DaoFactory.getDaoSession().getGDDraftDao().queryBuilder()
                .where(ownedByCurrentUser(GDDraftDao.Properties.OwerId), GDDraftDao.Properties.ModuleId.eq(moduleId))
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Stores the draft: a new one is inserted, a stored one (with id) replaced.
     */
    public static void updateDraft(GDDraft draft) {
        DaoFactory.getDaoSession().getGDDraftDao().insertOrReplace(draft);
    }

    public static List<GDType> convertToGDTypeList(List<Type> types) {
        return new ArrayList<GDType>(types);
    }

    public static List<GDFeature> convertToGDFeatureList(List<Feature> features) {
        return new ArrayList<GDFeature>(features);
    }

    /**
     * Replaces the stored types with the given (complete) list.
     */
    public static void insertAllType(List<? extends GDType> types) {
        GDTypeDao dao = DaoFactory.getDaoSession().getGDTypeDao();
        dao.deleteAll();
        dao.insertOrReplaceInTx(new ArrayList<GDType>(types));
    }

    /**
     * Replaces the stored features with the given (complete) list.
     */
    public static void insertAllFeature(List<? extends GDFeature> features) {
        GDFeatureDao dao = DaoFactory.getDaoSession().getGDFeatureDao();
        dao.deleteAll();
        dao.insertOrReplaceInTx(new ArrayList<GDFeature>(features));
    }

    /**
     * Types of gender 0 (female), in stored order.
     */
    public static List<GDType> queryTypeFemale() {
        return DaoFactory.getDaoSession().getGDTypeDao().queryBuilder().where(GDTypeDao.Properties.Gender.eq(User.FEMALE)).list();
    }

    /**
     * Types of gender 1 (male), in stored order.
     */
    public static List<GDType> queryTypeMale() {
        return DaoFactory.getDaoSession().getGDTypeDao().queryBuilder().where(GDTypeDao.Properties.Gender.eq(User.MALE)).list();
    }

    public static List<GDFeature> queryFeatureFemale() {
        return DaoFactory.getDaoSession().getGDFeatureDao().queryBuilder().where(GDFeatureDao.Properties.Gender.eq(User.FEMALE)).list();
    }

    public static List<GDFeature> queryFeatureMale() {
        return DaoFactory.getDaoSession().getGDFeatureDao().queryBuilder().where(GDFeatureDao.Properties.Gender.eq(User.MALE)).list();
    }

    // ---- end of store methods ----

    // ---- account, chat, money and other helpers ----

    /**
     * Resource of every JID the app builds: the one Smack logs in with (Connection.login).
     */
    private static final String XMPP_RESOURCE = "Smack";

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when any of the fields holds nothing but blanks.
     */
    public static boolean hasEmpty(TextView... views) {
        for (TextView view : views) {
            if (TextUtils.isEmpty(view.getText().toString().trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNum(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 6 to 16 characters.
     */
    public static boolean validatePassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    /**
     * The application meta-data value under key (from the manifest), or defValue.
     */
    public static String getMetaDataValue(String key, String defValue) {
        Context context = DateApplication.getInstance();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * Where an image message's picture is shown from: its local file while that exists (the
     * sender's copy), else the uploaded file's URL in the body.
     */
    public static String getImageUri(ChatMessage message) {
        String localPath = message.getLocalPath();
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            return localPath;
        }
        return message.getBody();
    }

    /**
     * Path of a voice message's file once it is downloaded. Otherwise the download (from the URL in
     * the body, titled "&lt;id&gt;.amr", package name "record_&lt;id&gt;.amr") is started or left
     * running, and null is returned.
     */
    public static String downloadRecord(ChatMessage message) {
        String name = message.getId() + ".amr";
        String mimeType = "audio/amr";
        DownloadManager downloadManager = Session.getInstance().getDownloadManager();
        DownloadInfo info = downloadManager.getDownloadingAmr().get(name);
        String saveFile;
        try {
            saveFile = Helper.generateSaveFile(name, mimeType, 0, 0L, 0);
        } catch (Helper.GenerateSaveFileError e) {
            e.printStackTrace();
            return null;
        }
        if (info == null || DownloadProvider.DownloadTableMetaData.isStatusSuccess(info.mStatus)) {
            if (new File(saveFile).exists()) {
                return saveFile;
            }
        } else if (info.mStatus != DownloadProvider.DownloadTableMetaData.STATUS_FAILED) {
            return null;
        }
        if (info != null) {
            downloadManager.remove(info.mId);
        }
        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(Uri.parse(message.getBody()));
        request.setPackageName("record_" + name);
        request.setTitle(name);
        request.setMimeType(mimeType);
        request.setDestination(0);
        request.setSourceType(0);
        request.setShowRunningNotification(false);
        downloadManager.enqueue(request);
        return null;
    }

    /**
     * "id@redrose" (with "/Smack" when withResource) from a user id or a JID.
     */
    public static String complateUserJid(String id, boolean withResource) {
        if (id == null) {
            return null;
        }
        String bareJid = id.indexOf('@') < 0 ? id + "@" + Constants.XMPP_SERVER_NAME : StringUtils.parseBareAddress(id);
        return withResource ? bareJid + "/" + XMPP_RESOURCE : bareJid;
    }

    public static Contact convertTo(UserInfoResult userInfo) {
        Contact contact = new Contact();
        contact.setId(userInfo.getUser_id());
        contact.setNickname(userInfo.getNick_name());
        contact.setAvatar(userInfo.getUser_img());
        contact.setGender(userInfo.getGender());
        contact.setSignature(userInfo.getSign());
        return contact;
    }

    /**
     * The sender of a message, from the usr:info extension the server adds.
     */
    public static Contact convertTo(MessageSenderExtention sender) {
        Contact contact = new Contact();
        contact.setId(sender.getUser_id());
        contact.setNickname(sender.getNick_name());
        contact.setAvatar(sender.getUser_img());
        contact.setGender(sender.getGender());
        contact.setAge(sender.getAge());
        return contact;
    }

    /**
     * Shows a new fragment of that class in the container in place of the one there; when the one
     * there is already of that class, it stays.
     */
    public static Fragment replace(FragmentManager manager, int containerId, Class<? extends Fragment> fragmentClass) {
        String tag = fragmentClass.getName();
        Fragment current = manager.findFragmentById(containerId);
        if (current != null && tag.equals(current.getTag())) {
            return current;
        }
        Fragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        manager.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
        return fragment;
    }

    /**
     * The executor every API request goes through.
     */
    public static HttpTaskExecutor getDefaultExecutor() {
        return HttpTaskExecutor.getInstance();
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Age in whole years today of someone born on birthday ("yyyy-MM-dd"); 0 when it cannot be
     * read.
     */
    public static int getAgeByBirthdayInt(String birthday) {
        Date date = DateUtil.parse(birthday, "yyyy-MM-dd");
        if (date == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * The age a server age field stands for: a birthday ("yyyy-MM-dd") is turned into years, a
     * number is taken as years.
     */
    public static Age caculateAge(String age) {
        if (DateUtil.parse(age, "yyyy-MM-dd") != null) {
            return new Age(getAgeByBirthdayInt(age));
        }
        try {
            return new Age(age == null ? 0 : Integer.parseInt(age.trim()));
        } catch (NumberFormatException e) {
            return new Age(0);
        }
    }

    public static class Age {
        private final int year;

        public Age(int year) {
            this.year = year;
        }

        public int getYear() {
            return year;
        }
    }

    /**
     * count × price, exact to the fen, written as ifShowDecimalPointYuan writes amounts.
     */
    public static String floatMultiplyFloat(int count, float price) {
        return formatAmount(new BigDecimal(count).multiply(new BigDecimal(String.valueOf(price))));
    }

    /**
     * The code with all but its first and last characters hidden; "" for none.
     */
    public static String hidePartCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        if (code.length() <= 2) {
            return code.charAt(0) + "*";
        }
        StringBuilder builder = new StringBuilder().append(code.charAt(0));
        for (int i = 1; i < code.length() - 1; i++) {
            builder.append('*');
        }
        return builder.append(code.charAt(code.length() - 1)).toString();
    }

    /**
     * "¥48" for a whole amount, "¥0.50" otherwise.
     */
    public static String ifShowDecimalPointRMB(float price) {
        return "¥" + ifShowDecimalPointYuan(price);
    }

    /**
     * "48" for a whole amount, "0.50" otherwise.
     */
    public static String ifShowDecimalPointYuan(float price) {
        return formatAmount(new BigDecimal(String.valueOf(price)));
    }

    private static String formatAmount(BigDecimal amount) {
        BigDecimal fen = amount.setScale(2, RoundingMode.HALF_UP);
        if (fen.compareTo(fen.setScale(0, RoundingMode.DOWN)) == 0) {
            return fen.setScale(0, RoundingMode.DOWN).toPlainString();
        }
        return fen.toPlainString();
    }

    /**
     * The coin packs offered before the server's list is in (Constants.DEFAULT_COIN_*).
     */
    public static List<GoldCoinPrice> getDefaultCoinItems() {
        List<GoldCoinPrice> items = new ArrayList<GoldCoinPrice>();
        for (int i = 0; i < Constants.DEFAULT_COIN_COUNT_ARRAY.length; i++) {
            GoldCoinPrice item = new GoldCoinPrice();
            item.setCoin_number(Constants.DEFAULT_COIN_COUNT_ARRAY[i]);
            item.setPrice(Constants.DEFAULT_COIN_PRICE_ARRAY[i]);
            item.setOld_price(String.valueOf(Constants.DEFAULT_COIN_PRICE_ARRAY[i]));
            items.add(item);
        }
        return items;
    }

    /**
     * The VIP terms offered before the server's list is in (Constants.DEFAULT_VIP_*).
     */
    public static List<VipItem> getDefaultVipItems() {
        List<VipItem> items = new ArrayList<VipItem>();
        for (int i = 0; i < Constants.DEFAULT_VIP_MONTH_ARRAY.length; i++) {
            VipItem item = new VipItem();
            item.setVip_number(Constants.DEFAULT_VIP_MONTH_ARRAY[i]);
            item.setPrice(Constants.DEFAULT_VIP_PRICE_ARRAY[i]);
            item.setOld_price(String.valueOf(Constants.DEFAULT_VIP_PRICE_ARRAY[i]));
            items.add(item);
        }
        return items;
    }

    /**
     * The server's coin packs (date018), kept for the app's run under
     * ApplicationExtra.COIN_TIEMS; refresh asks the server again. The listener hears only of a
     * list that arrived.
     */
    @SuppressWarnings("unchecked")
    public static void asynGetCoinItems(Context context, boolean showDialog, boolean refresh,
            final OnCoinItemsLoadedListener listener) {
        final String key = Constants.ApplicationExtra.COIN_TIEMS;
        List<GoldCoinPrice> cached = (List<GoldCoinPrice>) DateApplication.getInstance().getCache(key);
        if (!refresh && cached != null) {
            listener.onCoinItemsLoaded(new ArrayList<GoldCoinPrice>(cached));
            return;
        }
        Request request = new Request(RequestHeader.create("date018"), null);
        HttpTaskExecutor.getInstance().execute(context, showDialog, request, null, new ResponseListener<ApiResponse<?>>() {
            @Override
            public void onResponse(ApiResponse<?> response) {
                GoldCoinPriceResult result = (GoldCoinPriceResult) response.getData();
                if (result != null && result.getItems() != null) {
                    DateApplication.getInstance().quickCache(key, result.getItems());
                    listener.onCoinItemsLoaded(new ArrayList<GoldCoinPrice>(result.getItems()));
                }
            }

            @Override
            public void onError(HttpError error) {
            }
        });
    }

    /**
     * The server's VIP terms (date020), kept like the coin packs under ApplicationExtra.VIP_TIEMS.
     */
    @SuppressWarnings("unchecked")
    public static void asynGetVipItems(Context context, boolean showDialog, boolean refresh,
            final OnVipItemsLoadedListener listener) {
        final String key = Constants.ApplicationExtra.VIP_TIEMS;
        List<VipItem> cached = (List<VipItem>) DateApplication.getInstance().getCache(key);
        if (!refresh && cached != null) {
            listener.onVipItemsLoaded(new ArrayList<VipItem>(cached));
            return;
        }
        Request request = new Request(RequestHeader.create("date020"), null);
        HttpTaskExecutor.getInstance().execute(context, showDialog, request, null, new ResponseListener<ApiResponse<?>>() {
            @Override
            public void onResponse(ApiResponse<?> response) {
                VipPriceResult result = (VipPriceResult) response.getData();
                if (result != null && result.getItems() != null) {
                    DateApplication.getInstance().quickCache(key, result.getItems());
                    listener.onVipItemsLoaded(new ArrayList<VipItem>(result.getItems()));
                }
            }

            @Override
            public void onError(HttpError error) {
            }
        });
    }

    /**
     * Asks the server (date036) whether the current user may chat with otherUserId, i.e. has dated
     * them. A failure is toasted and the listener is not called.
     */
    public static void asynGetIfCanChat(Context context, boolean showDialog, String otherUserId,
            final OnIfCanChatListener listener) {
        ChatStatusRequest body = new ChatStatusRequest();
        body.setOther_id(otherUserId);
        Request request = new Request(RequestHeader.create("date036"), body);
        HttpTaskExecutor.getInstance().execute(context, showDialog, request, null, new ResponseListener<ApiResponse<?>>() {
            @Override
            public void onResponse(ApiResponse<?> response) {
                ChatStatusResponse status = (ChatStatusResponse) response.getData();
                if (status != null) {
                    listener.onResult(status.getChat_way() == 1, status.getCan_chat() == 1);
                }
            }

            @Override
            public void onError(HttpError error) {
                ToastMaster.shortToast(error.isServerRespondedError() ? error.getCauseMessage() : "操作失败，稍后再试试吧");
            }
        });
    }

    /**
     * Registers a visitor account (date035). This runs from User's constructor, before the
     * application holds the user, so the header is built without one.
     */
    public static void createVisitorAccount(final OnVisitorAccountCreatedListener listener) {
        Request request = new Request(new RequestHeader("date035"), null);
        HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {
            @Override
            public void onResponse(ApiResponse<?> response) {
                RegisterResultResponse result = (RegisterResultResponse) response.getData();
                if (result != null && !TextUtils.isEmpty(result.getUser_id())) {
                    listener.onVistorAccountCreated(result.getUser_id(), result.getPwd());
                } else {
                    listener.onCreateFailed(((Response<?>) response).getMessage());
                }
            }

            @Override
            public void onError(HttpError error) {
                listener.onCreateFailed(error.getCauseMessage());
            }
        });
    }

    /**
     * Ends the current user's session: XMPP is logged out and the stored user cleared.
     */
    public static void loginOut() {
        XmppClient xmppClient = DateApplication.getInstance().getXmppClient();
        if (xmppClient != null) {
            xmppClient.loginOut();
        }
        DateApplication.getInstance().clearUser();
    }

    public interface OnCoinItemsLoadedListener {
        void onCoinItemsLoaded(List<GoldCoinPrice> items);
    }

    public interface OnVipItemsLoadedListener {
        void onVipItemsLoaded(List<VipItem> items);
    }

    public interface OnIfCanChatListener {
        void onResult(boolean chatWay, boolean canChat);
    }

    public interface OnVisitorAccountCreatedListener {
        void onVistorAccountCreated(String id, String password);

        void onCreateFailed(String reason);
    }
}
