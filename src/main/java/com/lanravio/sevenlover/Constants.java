/*
 * Gathers the app's shared configuration as static members: database name and version, server and
 * XMPP endpoints, price tables, payment codes, and string keys for passing values between
 * components. Extending the framework download Constants makes that class's members reachable
 * through this one too. URL, UPLOAD_URL and XMPP_HOST are chosen once, when the class initialises:
 * a sevenlover.server system property wins, otherwise BuildConfig.DEBUG picks the test or released
 * addresses. The nested interfaces group related keys and values under a shared prefix.
 */
package com.lanravio.sevenlover;

public class Constants extends com.lanravio.framework.download.Constants {

    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "rose.db";

    /**
     * These address fields are public and not final, but URL, UPLOAD_URL and XMPP_HOST copy their
     * values during class initialisation, so assigning them later does not change those three.
     */
    public static String RELEASED_URL = "http://203.0.113.10:8086/dateExp/ex.do";
    public static String RELEASED_UPLOAD_URL = "http://203.0.113.10:8086/dateExp/fileUpload.do";
    public static String RELEASED_XMPP_HOST = "203.0.113.10";

    public static String TEST_URL = "http://203.0.113.20:8080/dateExp/ex.do";
    public static String TEST_UPLOAD_URL = "http://203.0.113.20:8080/dateExp/fileUpload.do";
    public static String TEST_XMPP_HOST = "203.0.113.20";

    public static String TEST_URL_LAN = "http://172.17.27.1:8080/dateExp/ex.do";
    public static String TEST_UPLOAD_URL_LAN = "http://172.17.27.1:8080/dateExp/fileUpload.do";
    public static String TEST_XMPP_HOST_LAN = "172.17.27.1";

    /** "host:port" of the API server (system property sevenlover.server); unset, the addresses above stay. */
    private static final String SERVER = System.getProperty("sevenlover.server");

    /**
     * The conditional nests as property set, else DEBUG test, else released; with the property set
     * to host:9090 the string is the http scheme, host:9090, then /dateExp/ex.do. DEBUG is parsed
     * from "false", so without the property this resolves to RELEASED_URL.
     */
    public static final String URL = SERVER != null ? "http://" + SERVER + "/dateExp/ex.do" : BuildConfig.DEBUG ? Constants.TEST_URL : Constants.RELEASED_URL;
    /**
     * Follows the same three-way choice as URL, so both resolve from the same source and differ
     * only in the path.
     */
    public static final String UPLOAD_URL = SERVER != null ? "http://" + SERVER + "/dateExp/fileUpload.do" : BuildConfig.DEBUG ? Constants.TEST_UPLOAD_URL : Constants.RELEASED_UPLOAD_URL;
    /**
     * Keeps only the text before the first colon, so host:9090 gives host and the property's port
     * is dropped; a value without a colon is used whole.
     */
    public static final String XMPP_HOST = SERVER != null ? SERVER.split(":")[0] : BuildConfig.DEBUG ? Constants.TEST_XMPP_HOST : Constants.RELEASED_XMPP_HOST;

    public static final String XMPP_SERVER_NAME = "redrose";
    public static final int XMPP_PORT = 5222;

    /**
     * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000, well inside int range.
     */
    public static final int KEPP_ALIVE_INTERVAL = 30 * 60 * 1000;

    public static final int VALIDATE_CODE_LENGTH = 4;

    public static final String VIDEO_DIR_NAME = "video_cache";

    /** 关注 */
    public static final String ATTENTIONS = "my_attentions";

    public static final String OFFICIAL_ID = "100000";
    /**
     * 用户使用介绍页面地址.
     */
    public static final String BSMM_USE_INTRODUCE = "http://www.blog-site.example:8082/baby_m/zmblog.do?open_type=1&id=698";
    /**
     * 精湛技能列表ID.
     */
    public static final String BSMM_SKILLED_LIST_ID = "000000";
    /**
     * Entity text kept literally: "&amp;" is the escaped ampersand and "&lt;&gt;" the escaped
     * angle-bracket pair.
     */
    public static final String ESCAPECHARACTERFIR = "&amp;";
    public static final String ESCAPECHARACTERSEC = "&lt;&gt;";

    public static final String USER_PROTOCOL = "使用条款";
    public static final String USER_PROTOCOL_URL = "http://www.app-site.example/zcxy_qrqr.html ";

    public static final String POST_SUCCESS = "post_success";
    public static final String RPOST_SUCCESS = "re_post_success";
    public static final String EVALUATION_OK = "evaluation_ok";
    public static final String ROSE_NUMBER = "rose_number";
    public static final String USER_NICK_NAME = "user_nick_name";
    public static final String ROSE_URL = "http://www.app-site.example";
    public static final String PAY_SUCCESS = "pay_success";

    public static final String DEFAULT_ADDRESS_ID = "52013";
    public static final String DEFAULT_PASSWORD = "88888888";
    public static final String INVITE_POST_ID = "163";

    public static final String EXTRA_MESSAGE = "message";

    public static final String REFRESH_TIME_CACHE = "refresh_time_cache";

    /**
     * Parallel arrays read by index: entry i of the counts pairs with entry i of the prices, so
     * index 1 gives 1000 with 90 and index 3 gives 2000 with 140; both must keep the same length
     * and order. The references are final but the elements are not, so a write to an element is
     * seen by every reader.
     */
    public static final int[] DEFAULT_COIN_COUNT_ARRAY = {480, 1000, 1500, 2000};
    public static final int[] DEFAULT_COIN_PRICE_ARRAY = {48, 90, 120, 140};

    /**
     * Also paired by index: 1 with 30, 3 with 80, 6 with 146, 12 with 258; a new tier goes into
     * both arrays at the same position.
     */
    public static final int[] DEFAULT_VIP_MONTH_ARRAY = {1, 3, 6, 12};
    public static final int[] DEFAULT_VIP_PRICE_ARRAY = {30, 80, 146, 258};

    /**
     * CHAT_ENABLE here holds the same string, "chat_enable", as ActivityExtra.CHAT_ENALBE, so both
     * names yield one key.
     */
    public interface ApplicationExtra {
        public static final String COIN_TIEMS = "coinItems";
        public static final String VIP_TIEMS = "vipItems";

        public static final String IS_UPDATED = "is_updated";
        public static final String CHAT_ENABLE = "chat_enable";
        public static final String FINISH_SELECT_PHOTO = "finish_select_photo";

        public static final String FINISH_GOODS_DETAIL = "finish_goods_detail";

        public static final String SHOW_VIDEO_AUTH_DIALOG = "show_video_auth_dialog";
    }

    /**
     * Inside this interface the simple name URL means the "url" key, not the outer endpoint, so
     * ActivityExtra.URL and Constants.URL are unrelated values.
     */
    public interface ActivityExtra {
        public static final String TYPE = "type";
        public static final String FEATURE = "feature";
        public static final String INDEX = "index";
        public static final String RESULT = "result";
        public static final String LOCAL_URL = "localUrl";
        public static final String THUMB_PATH = "thumbPath";
        public static final String INPUT_TYPE = "input_type";
        public static final String CHAT_ENALBE = "chat_enable";
        public static final String CHAT_CONTACT = "chat_contact";
        public static final String IS_MINE = "is_mine";
        public static final String USER_INFO = "user_info";
        public static final String USER_ID = "user_id";
        public static final String VIP_ITEM = "vip_item";
        public static final String COIN_ITEM = "coin_item";
        public static final String ROSE_ITEM = "rose_item";
        public static final String FLOWER_COUNT = "flower_count";
        public static final String CONTENT = "content";
        public static final String URL = "url";
        public static final String VIDEO_PLAY_TIME = "play_time";
        public static final String LIMIT = "limit";
        public static final String GOODS_ID = "goods_id";
        public static final String GOODS_INFO = "goods_info";
        public static final String GOODS_ITEM = "goods_item";
        /**
         * Integer codes among string keys: 0x1110, 0x1111 and 0x1112 are 4368, 4369 and 4370,
         * distinct consecutive values so each can be told apart.
         */
        public static final int SELECT_PROVINCE_NAME = 0x1110;
        public static final int SELECT_CITY_NAME = 0x1111;
        public static final int SELECT_AREA_NAME = 0x1112;
        public static final String IS_NEED_AREA = "is_need_area";
        public static final String CITY_NAME = "city_name";
        public static final String ADDRESS = "address";
        public static final String GENDER = "gender";
        public static final String USER_NAME = "user_name";
        public static final String USER_AVATAR = "user_avatar";
        public static final String HINT_CONTENT = "hint_content";
        public static final String REFRESH = "refresh";
        public static final String TITLE = "title";
        public static final String REFRESH_HEADER = "refresh_header";
        public static final String IS_FEMALE = "is_female";
        public static final String PROFESSION = "profession";
        public static final String IS_SELLER = "is_seller";
        public static final String CHECK_POSITION = "check_position";
        public static final String IS_FROM_CHAT = "is_from_chat";
        public static final String LAUNCH_HOME = "launch_home";
        public static final String REFRESH_DYNAMIC = "refresh_dynamic";
        public static final String FREEZE_AMOUNT = "freeze_amount";
        public static final String REFRESH_PRIVATE_ALBUM = "refresh_private_album";
        public static final String ERROR_TOAST = "error_toast";
        public static final String IS_FROM_VIDEO_AUTH = "is_from_video_auth";

        public static final String CLOSE_GUIDE = "close_guide";

        public static final String PRICE_INPUT = "price_input";
    }

    /**
     * Both values match ActivityExtra.TYPE and ActivityExtra.USER_ID, so either name yields the
     * same string.
     */
    public interface FragmentExtra {
        public static final String TYPE = "type";
        public static final String USER_ID = "user_id";
    }

    /**
     * Resource ids from the generated R class; every avatar entry except AVATAR_OFFICAL points at
     * icon_avatar, and both rectangle entries share img_empty, so changing one resource changes
     * all names that use it.
     */
    public interface ImageDefault {
        public static final int AVATAR_MALE_SMALL = R.mipmap.icon_avatar;
        public static final int AVATAR_MALE_NORMAL = R.mipmap.icon_avatar;
        public static final int AVATAR_FEMALE_SMALL = R.mipmap.icon_avatar;
        public static final int AVATAR_FEMALE_NORMAL = R.mipmap.icon_avatar;
        public static final int AVATAR = R.mipmap.icon_avatar;
        public static final int AVATAR_OFFICAL = R.mipmap.icon_avatar_official;
        public static final int RECTANGLE_AUTO_FIT = R.drawable.img_empty;
        public static final int RECTANGLE_MINI = R.drawable.img_empty;
    }

    public interface PicDefRatio {
        public static final float PIC_GOODS_DETAIL_HEADER = 1.5625f;
        public static final float PIC_BABY_PLAN_COVER = 1.0f;
        public static final float PIC_HAITAO_LIST = 3.0f;
        public static final float PIC_ORDER_LIST = 1.2857143f;
        public static final float PIC_SPECIAL_HEADER = 3.0f;
    }

    public static final float MIN_MONEY = 50;

    /**
     * Three distinct payment codes: 0 and 1 for the two named ways and -1 for coins, which keeps
     * the coin case outside the non-negative range of the others.
     */
    public static final int ZFB_WAY = 0;
    public static final int WX_WAY = 1;
    public static final int COINS_PAY = -1;

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
