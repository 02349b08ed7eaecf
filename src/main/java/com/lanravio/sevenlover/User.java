/*
 * Keeps the signed-in user's profile, balances and settings in memory and mirrors each change into
 * the store sp inherited from BaseUser, under the string keys declared below. The constructor
 * reloads most fields from that store, then requests a visitor account while no user id is stored,
 * and again on each network reconnect. A created account has its id and password saved before a
 * chat client logs in with them. The NoNotify setters only persist, while some others, such as
 * storeBalance or storeNickName, also call notifyChange to pass this user to its observers.
 * storeFromUserInfo copies a whole server response through those setters, and clear resets them to
 * their defaults.
 */
package com.lanravio.sevenlover;

import com.lanravio.framework.BaseUser;
import com.lanravio.framework.Session;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.xmpp.XmppClient;

public class User extends BaseUser {

	public static final int MALE = 1;
	public static final int FEMALE = 0;
	public static final int NOT_VIP = 0;
	public static final int VIP = 1;
	/**
	 * Gender value used when none is stored, and the value clear restores; isFemale returns false
	 * for it.
	 */
	public static int GENDER_NULL = -1;
	public static final String FIRST_START = "first_start";

	/**
	 * Codes read by getLoginTypeString; a login_type of -1, which matches none of them, means no
	 * login and makes isVisitor return true.
	 */
	public static final int LOGINTYPE_PHONE = 0;
	public static final int LOGINTYPE_QQ = 1;
	public static final int LOGINTYPE_WX = 2;
	public static final int LOGINTYPE_WEIBO = 3;

	/**
	 * Persistence keys. The constructor and clear sometimes use equal literal strings instead of
	 * these constants, so a key changed in one place only would make reads and writes use
	 * different entries.
	 */
	private static final String USER_COVER = "user_cover";
	private static final String PHONE_NUMBER = "phone_number";

	private static final String WEIGHT = "weight";
	private static final String HEIGHT = "height";
	private static final String QQ_CODE = "qq_code";
	private static final String WX_CODE = "wx_code";
	private static final String FEATURE = "feature";
	private static final String TYPE = "type";

	private static final String AVATAR = "avatar";
	private static final String NICK_NAME = "nickName";
	private static final String GENDER = "gender";

	private static final String AREA = "area";
	private static final String AGE = "age";
	private static final String IS_UPDATE = "is_update";
	private static final String RSA_PRIVATE = "rsa_private";
	private static final String OCCUPATION = "occupation";
	private static final String SIGN = "sign";
	private static final String VIBER_ON = "virber_on";
	private static final String VOICE_ON = "voice_on";
	private static final String LOGIN_TYPE = "login_type";
	private static final String IS_VIP = "is_vip";

	private static final String INCOME = "income";
	private static final String VOICE_LEN = "voice_len";
	private static final String VOICE_URL = "voice_url";
	private static final String LOOK_ME_COUNT = "look_me_count";

	private static final String BALANCE = "balance";
	private static final String BLOCKED_MONEY = "blocked_money";
	private static final String COIN_NUMBER = "coin_number";
	private static final String BLOCKED_COIN_NUMBER = "blocked_coin_number";

	private static final String END_TIME = "endTime";
	private static final String STATUS = "status";
	private static final String CASE_COIN = "case_coin";
	private static final String TYPE_POSITION = "type_position";
	private static final String FEATURE_POSITION = "feature_position";
	private static final String IS_RECOMMEND = "is_recommend";
	private static final String PWD = "pwd";

	/**
	 * In-memory copies of the persisted values. The ints is_update, is_vip, login_type and status
	 * use -1 for "not set", while counts and sizes use 0.
	 */
	private String user_img;
	private String nick_name;
	private String user_cover;
	private float balance;
	private float blocked_money;
	private int gender;

	private String area;
	private String age;
	private int is_update;
	private String rsa_private;
	private String occupation;
	private String sign;
	private boolean voiceOn;
	private int login_type;
	private int is_vip;

	private String qq_code;
	private String wx_code;
	private String feature;
	private String type;
	private int height;
	private int weight;
	private int is_cx;
	private String income;
	private int voice_length;
	private String voice_url;
	private int look_me_count;
	private int coin_number;
	private int blocked_coin_number;
	private String end_time;
	private int status;
	private int case_coin;
	private int typePosition;
	private int featurePosition;

	private int isRecommend;

	/**
	 * By the time this body runs, BaseUser's constructor has set up sp and the initializers of
	 * createListener and isFirstIn have already run, so createVisitorAccount below has a non-null
	 * listener.
	 */
	public User() {
		// "usre_id" is the same key storeUserIdNoNotify writes and clear removes.
		userId = sp.getString("usre_id", null);
		user_img = sp.getString("avatar", null);
		nick_name = sp.getString("nickName", null);
		user_cover = sp.getString(USER_COVER, null);
		area = sp.getString("area", null);
		occupation = sp.getString("occupation", null);
		sign = sp.getString("sign", null);
		age = sp.getString("age", null);
		qq_code = sp.getString("qq_code", null);
		wx_code = sp.getString("wx_code", null);
		rsa_private = sp.getString("rsa_private", null);
		type = sp.getString("type", null);
		feature = sp.getString("feature", null);
		height = sp.getInt("height", 0);
		weight = sp.getInt("weight", 0);
		// The -1 defaults make isUpdate and isVip return false until the server sends a value.
		is_update = sp.getInt(IS_UPDATE, -1);
		gender = sp.getInt("gender", GENDER_NULL);
		is_vip = sp.getInt(IS_VIP, -1);
		login_type = sp.getInt("login_type", -1);
		balance = sp.getFloat("balance", 0);
		blocked_money = sp.getFloat("blocked_money", 0);
		voiceOn = sp.getBoolean(VOICE_ON, false);
		income = sp.getString(INCOME, null);
		voice_length = sp.getInt(VOICE_LEN, 0);
		voice_url = sp.getString(VOICE_URL, null);
		look_me_count = sp.getInt("look_me_count", 0);
		coin_number = sp.getInt("coin_number", 0);
		case_coin = sp.getInt("case_coin", 0);
		end_time = sp.getString("endTime", null);
		status = sp.getInt("status", -1);
		blocked_coin_number = sp.getInt("blocked_coin_number", 0);
		typePosition = sp.getInt(TYPE_POSITION, 0);
		featurePosition = sp.getInt(FEATURE_POSITION, 0);
		isRecommend = sp.getInt(IS_RECOMMEND, 0);
		createVisitorAccount();
		// Retries the visitor account when connectivity returns, for example after a start without
		// network. createVisitorAccount does nothing once an id exists. Each constructed User adds
		// another listener.
		Session.getInstance().addNetworkChangedListener(new Session.NetworkChangedListener() {
			
			@Override
			public void onNetworkStateChanged(boolean isConnected) {
				if (isConnected) {
					createVisitorAccount();
				}
			}
		});
	}

	// Registers a visitor account while no user id is stored yet.
	public void createVisitorAccount() {
		if (isNull()) {
			Utils.createVisitorAccount(createListener);
		}
	}

	/**
	 * Callback for Utils.createVisitorAccount. On success it stores the new credentials and then
	 * logs the chat client in with them. On failure nothing is stored, so the id stays null and
	 * the next reconnect tries again.
	 */
	private Utils.OnVisitorAccountCreatedListener createListener  = new Utils.OnVisitorAccountCreatedListener() {
		
		@Override
		public void onVistorAccountCreated(String id, String password) {
			// Id and password are persisted before the chat client is requested, because the login
			// below reads them back from storage.
			storeId(id);
			storePwd(password);
			DateApplication.getInstance().asynGetXmppClient(new DateApplication.XmppClientCreatedListener() {
				
				@Override
				public void onXmppClientCreated(XmppClient xmppClient) {
					// The credentials are read through User.get(), the application's current user,
					// so this login uses the values just stored only when that user is this
					// instance.
					xmppClient.login(User.get().getId(), User.get().getPwd(), null);
				}
			});
		}
		
		@Override
		public void onCreateFailed(String reason) {
			
		}
	};

	 /**
	  * Like any field initializer, this runs before the constructor body even though it appears
	  * after it. It stays true until markAppFirstStarted, and clear leaves the FIRST_START entry
	  * alone.
	  */
	 private boolean isFirstIn = sp.getBoolean(FIRST_START, true);

	 /**
	  * Maps login_type to a display label for each of the four login codes. It returns null for -1
	  * or any other value.
	  */
	 public String getLoginTypeString() {
		 	String result = null;
			switch (login_type) {
			
			case LOGINTYPE_PHONE:
				result = "手机登录";
				break;
			case LOGINTYPE_QQ:
				result = "QQ登录";
				break;
			case LOGINTYPE_WX:
				result = "微信登录";
				break;
			case LOGINTYPE_WEIBO:
				result = "微博登录";
				break;

			default:
				break;
			}
			return result;
		}

	public void storeUserIdNoNotify(String user_id) {
		if (notEqual(user_id, userId)) {
			this.userId = user_id;
			sp.putString("usre_id", user_id);
		}
	}

	/**
	 * NoNotify setters compare with notEqual and skip the store write when the value is unchanged.
	 * They never notify observers, so callers that need the UI updated must call notifyChange
	 * afterwards.
	 */
	public void storeUserImgNoNotify(String user_img) {
		if (notEqual(user_img, this.user_img)) {
			this.user_img = user_img;
			sp.putString(AVATAR, user_img);
		}
	}

	public void storeNickNameNoNotify(String nick_name) {
		if (notEqual(nick_name, this.nick_name)) {
			this.nick_name = nick_name;
			sp.putString(NICK_NAME, nick_name);
		}
	}

	public void storeUserCoverNoNotify(String user_cover) {
		if (notEqual(user_cover, this.user_cover)) {
			this.user_cover = user_cover;
			sp.putString(USER_COVER, user_cover);
		}
	}

	/**
	 * The exact float comparison means any difference, however small, triggers a write.
	 */
	public void storeBalanceNoNotify(float balance) {
		if (balance != this.balance) {
			this.balance = balance;
			sp.putFloat(BALANCE, balance);
		}
	}

	public void storeBlockMoneyNoNotify(float blocked_money) {
		if (blocked_money != this.blocked_money) {
			this.blocked_money = blocked_money;
			sp.putFloat(BLOCKED_MONEY, blocked_money);
		}
	}

	public void storeAgeNoNotify(String age) {
		if (notEqual(age, this.age)) {
			this.age = age;
			sp.putString(AGE, age);
		}
	}

	public void storeOccupationNoNotify(String occupation) {
		if (notEqual(occupation, this.occupation)) {
			this.occupation = occupation;
			sp.putString(OCCUPATION, occupation);
		}
	}

	public void storeSignNoNotify(String sign) {
		if (notEqual(sign, this.sign)) {
			this.sign = sign;
			sp.putString(SIGN, sign);
		}
	}

	public void storeQqCodeNoNotify(String qq_code) {
		if (notEqual(qq_code, this.qq_code)) {
			this.qq_code = qq_code;
			sp.putString(QQ_CODE, qq_code);
		}
	}

	public void storeWxCodeNoNotify(String wx_code) {
		if (notEqual(wx_code, this.wx_code)) {
			this.wx_code = wx_code;
			sp.putString(WX_CODE, wx_code);
		}
	}

	public void storeRsaPrivateNoNotify(String rsa_private) {
		if (notEqual(rsa_private, this.rsa_private)) {
			this.rsa_private = rsa_private;
			sp.putString(RSA_PRIVATE, rsa_private);
		}
	}

	public void storeTypeNoNotify(String type) {
		if (notEqual(type, this.type)) {
			this.type = type;
			sp.putString(TYPE, type);
		}
	}

	public void storeFeatureNoNotify(String feature) {
		if (notEqual(feature, this.feature)) {
			this.feature = feature;
			sp.putString(FEATURE, feature);
		}
	}

	/**
	 * Height, weight and login type are written on every call, even when unchanged.
	 */
	public void storeHeightNoNotify(int height) {
		this.height = height;
		sp.putInt(HEIGHT, height);
	}

	public void storeWeightNoNotify(int weight) {
		this.weight = weight;
		sp.putInt(WEIGHT, weight);
	}

	public void storeAreaNoNotify(String area) {
		if (notEqual(area, this.area)) {
			this.area = area;
			sp.putString(AREA, area);
		}
	}

	public void storeLoginType(int login_type) {
		this.login_type = login_type;
		sp.putInt(LOGIN_TYPE, login_type);
	}

	/**
	 * The comparison has no effect: gender is always assigned and persisted.
	 */
	public void storeGenderNoNotify(int gender) {
		if (this.gender != gender) {
			
		}
		this.gender = gender;
		sp.putInt(GENDER, gender);
	}

	public void storeIsVipNoNotify(int is_vip) {
		if (this.is_vip != is_vip) {
			
		}
		this.is_vip = is_vip;
		sp.putInt(IS_VIP, is_vip);
	}

	public void storeIsUpdateNoNotify(int is_update) {
		if (this.is_update != is_update) {
			
		}
		this.is_update = is_update;
		sp.putInt(IS_UPDATE, is_update);
	}

	/**
	 * Unlike storeBalanceNoNotify, observers are told, but only when the balance actually differs.
	 */
	public void storeBalance(float balance) {
		if (balance != this.balance) {
			this.balance = balance;
			sp.putFloat(BALANCE, balance);
			notifyChange();
		}
	}

	public void storeBlockMoney(float blocked_money) {
		if (blocked_money != this.blocked_money) {
			this.blocked_money = blocked_money;
			sp.putFloat(BLOCKED_MONEY, blocked_money);

			notifyChange();
		}
	}

	/**
	 * Notifies on every call, including when is_vip is unchanged.
	 */
	public void storeIsVip(int is_vip) {
		if (this.is_vip != is_vip) {
			
		}
		sp.putInt(IS_VIP, is_vip);
		this.is_vip = is_vip;
		notifyChange();
	}

	public void storeUserImg(String user_img) {
		if (notEqual(user_img, this.user_img)) {
			this.user_img = user_img;
			sp.putString(AVATAR, user_img);
			notifyChange();
		}
	}

	public void storeNickName(String nick_name) {
		if (notEqual(nick_name, this.nick_name)) {
			this.nick_name = nick_name;
			sp.putString(NICK_NAME, nick_name);
			notifyChange();
		}
	}

	public void storeUserCover(String user_cover) {
		if (notEqual(user_cover, this.user_cover)) {
			this.user_cover = user_cover;
			sp.putString(USER_COVER, user_cover);
			notifyChange();
		}
	}

	public void storeAge(String age) {
		if (notEqual(age, this.age)) {
			this.age = age;
			sp.putString(AGE, age);
			notifyChange();
		}
	}

	public void storeOccupation(String occupation) {
		if (notEqual(occupation, this.occupation)) {
			this.occupation = occupation;
			sp.putString(OCCUPATION, occupation);
			notifyChange();
		}
	}

	public void storeSign(String sign) {
		if (notEqual(sign, this.sign)) {
			this.sign = sign;
			sp.putString(SIGN, sign);
			notifyChange();
		}
	}

	/**
	 * voiceOn is persisted without notification, and clear does not reset it.
	 */
	public void storeVoiceOn(boolean voiceOn) {
		this.voiceOn = voiceOn;
		sp.putBoolean(VOICE_ON, voiceOn);
	}

	public void storeIncomeNoNotify(String income) {
		if (notEqual(income, this.income)) {
			this.income = income;
			sp.putString(INCOME, income);
		}
	}

	public void storeVoiceLength(int voice_length) {
		this.voice_length = voice_length;
		sp.putInt(VOICE_LEN, voice_length);
	}

	public void storeVoiceUrl(String voice_url) {
		if (notEqual(voice_url, this.voice_url)) {
			this.voice_url = voice_url;
			sp.putString(VOICE_URL, voice_url);
		}
	}

	/**
	 * storeLookMeCount and storeCoinNumber notify on every call, without comparing first.
	 */
	public void storeLookMeCount(int look_me_count) {
		this.look_me_count = look_me_count;
		sp.putInt(LOOK_ME_COUNT, look_me_count);
		notifyChange();
	}

	public void storeCoinNumber(int coin_number) {
		this.coin_number = coin_number;
		sp.putInt(COIN_NUMBER, coin_number);
		notifyChange();
	}

	public void storeCaseCoin(int case_coin) {
		this.case_coin = case_coin;
		sp.putInt(CASE_COIN, case_coin);
	}

	public void storeEndTime(String end_time) {
		// notEqual is symmetric, so the reversed argument order gives the same result as in the
		// other setters.
		if (notEqual(this.end_time, end_time)) {
			this.end_time = end_time;
			sp.putString(END_TIME, end_time);
		}
	}

	public void storeStatus(int status) {
		if (this.status != status) {
			this.status = status;
			sp.putInt(STATUS, status);
		}
	}

	public void storeBlockedCoinNumber(int blocked_coin_number) {
		if (this.blocked_coin_number != blocked_coin_number) {
			this.blocked_coin_number = blocked_coin_number;
			sp.putInt(BLOCKED_COIN_NUMBER, blocked_coin_number);
		}
	}

	/**
	 * Both positions persist across clear, which removes neither key.
	 */
	public void storeTypePosition(int typePosition) {
		this.typePosition = typePosition;
		sp.putInt(TYPE_POSITION, typePosition);
	}

	public void storeFeaturePosition(int featurePosition) {
		this.featurePosition = featurePosition;
		sp.putInt(FEATURE_POSITION, featurePosition);
	}

	public void storeIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
		sp.putInt(IS_RECOMMEND, isRecommend);
	}

	/**
	 * Removes each persisted profile entry and resets the matching field to the constructor's
	 * default, so a later reload sees the same values. FIRST_START, voiceOn, typePosition and
	 * featurePosition are kept. No new visitor account is requested here; that happens on the next
	 * createVisitorAccount call, such as after a network reconnect.
	 */
	public void clear() {
		sp.remove("usre_id");
		userId = null;
		// With PWD gone, getPwd falls back to its default again.
		sp.remove(PWD);

		sp.remove("avatar");
		this.user_img = null;

		sp.remove(LOGIN_TYPE);
		this.login_type = -1;
		
		sp.remove(NICK_NAME);
		// Clears BaseUser's nickname as well as this class's nick_name.
		this.nickname = null;
		this.nick_name = null;

		sp.remove(USER_COVER);
		this.user_cover = null;

		sp.remove(SIGN);
		this.sign = null;

		sp.remove(AGE);
		this.age = null;

		sp.remove(OCCUPATION);
		this.occupation = null;

		sp.remove(AREA);
		this.area = null;

		sp.remove("qq_auth_id");
		this.qqAuthId = null;

		sp.remove("wechat_auth_id");
		this.wechatAuthId = null;

		sp.remove("sina_auth_id");
		this.sinaAuthId = null;

		sp.remove("balance");
		this.balance = 0;

		sp.remove(BLOCKED_MONEY);
		this.blocked_money = 0;

		sp.remove(GENDER);
		this.gender = GENDER_NULL;

		sp.remove(RSA_PRIVATE);
		this.rsa_private = null;

		sp.remove(IS_UPDATE);
		this.is_update = -1;

		sp.remove(IS_VIP);
		this.is_vip = -1;

		sp.remove(QQ_CODE);
		this.qq_code = null;

		sp.remove(WX_CODE);
		this.wx_code = null;

		sp.remove(TYPE);
		this.type = null;

		sp.remove(FEATURE);
		this.feature = null;

		sp.remove(HEIGHT);
		this.height = 0;

		sp.remove(WEIGHT);
		this.weight = 0;

		sp.remove(INCOME);
		this.income = null;

		sp.remove(VOICE_LEN);
		this.voice_length = 0;

		sp.remove(VOICE_URL);
		this.voice_url = null;

		sp.remove(LOOK_ME_COUNT);
		this.look_me_count = 0;

		sp.remove(COIN_NUMBER);
		this.coin_number = 0;

		sp.remove(CASE_COIN);
		this.case_coin = 0;

		sp.remove(STATUS);
		this.status = -1;

		sp.remove(END_TIME);
		this.end_time = null;

		sp.remove(BLOCKED_COIN_NUMBER);
		this.blocked_coin_number = 0;

		this.isRecommend = 0;
		sp.remove(IS_RECOMMEND);
		
		// Only one notification is sent, after every field has been reset.
		notifyChange();
	}

	/**
	 * Copies a server user record into storage. userInfo must be non-null, since its getters are
	 * called directly. Notifications also happen midway: storeUserCover and storeBlockMoney notify
	 * when their value changes, and storeLookMeCount and storeCoinNumber always do. Observers
	 * called at those points see later fields still holding their old values, and one update
	 * causes between three and five notifications.
	 */
	public void storeFromUserInfo(UserInfoResult userInfo) {
		storeId(userInfo.getUser_id());
		storeUserImgNoNotify(userInfo.getUser_img());
		storeNickNameNoNotify(userInfo.getNick_name());
		storeLoginType(userInfo.getLogin_type());
		// The same login type value is also saved as the register type.
		storeRegisterType(userInfo.getLogin_type());
		storePhoneNumber(userInfo.getPhone_number());
		storeUserCover(userInfo.getUser_cover());
		storeBalanceNoNotify(userInfo.getBalance());
		storeBlockMoney(userInfo.getBlocked_money());
		storeGenderNoNotify(userInfo.getGender());
		storeRsaPrivateNoNotify(userInfo.getRsa_private());
		storeIsUpdateNoNotify(userInfo.getIs_update());
		storeOccupationNoNotify(userInfo.getOccupation());
		storeAgeNoNotify(userInfo.getAge());
		storeSignNoNotify(userInfo.getSign());
		storeAreaNoNotify(userInfo.getArea());
		storeIsVipNoNotify(userInfo.getIs_vip());
		storeTypeNoNotify(userInfo.getType());
		storeFeatureNoNotify(userInfo.getFeature());
		storeHeightNoNotify(userInfo.getHeight());
		storeWeightNoNotify(userInfo.getWeight());
		storeWxCodeNoNotify(userInfo.getWx_code());
		storeQqCodeNoNotify(userInfo.getQq_code());
		storeIncomeNoNotify(userInfo.getIncome());
		storeVoiceLength(userInfo.getVoice_length());
		storeVoiceUrl(userInfo.getVoice_url());
		storeLookMeCount(userInfo.getLook_me_count());
		storeCoinNumber(userInfo.getCoin_number());
		storeCaseCoin(userInfo.getCase_coin());
		storeEndTime(userInfo.getEnd_time());
		storeStatus(userInfo.getStatus());
		storeBlockedCoinNumber(userInfo.getBlocked_coin_number());
		storeIsRecommend(userInfo.getIs_recommend());
		// Final notification after every field is stored.
		notifyChange();
	}

	/**
	 * A freshly created visitor account has an id, but nothing sets login_type, so it stays -1.
	 * isVisitor is then true even though isNull is false.
	 */
	public boolean isVisitor() {
		return getId() == null || login_type == -1;
	}

	/**
	 * Null-aware inequality: (null, null) gives false, ("a", null) and (null, "a") give true, and
	 * ("a", "a") gives false.
	 */
	private boolean notEqual(String v1, String v2) {
		if (v1 == null) {
			return v2 != null;
		} else return !v1.equals(v2);
	}

	public boolean isFirstIn() {
		return isFirstIn;
	}

	/**
	 * Updates the field and the persisted flag together, so isFirstIn stays false after a restart.
	 */
	public void markAppFirstStarted() {
		isFirstIn = false;
		sp.putBoolean(FIRST_START, false);
	}

	/**
	 * The chat password the server handed out with the account (date035); an account it handed
	 * none to keeps Constants.DEFAULT_PASSWORD.
	 */
	public void storePwd(String pwd) {
		sp.putString(PWD, pwd);
	}

	public String getPwd() {
		return sp.getString(PWD, Constants.DEFAULT_PASSWORD);
	}

	/**
	 * True only before any id is stored, that is, before a visitor account is created or after
	 * clear.
	 */
	public boolean isNull() {
		return getId() == null ;
	}

	public boolean isVoiceOn() {
		return voiceOn;
	}

	/**
	 * Only 1 counts as updated, so the unset value -1 and 0 both give false.
	 */
	public boolean isUpdate() {
		return is_update == 1;
	}

	/**
	 * Compares with FEMALE (0), so an unset gender of -1 is not female.
	 */
	public boolean isFemale() {
		return gender == FEMALE;
	}

	public boolean isVip() {
		return is_vip == 1;
	}

	public String getUser_id() {
		return userId;
	}

	public String getUser_img() {
		return user_img;
	}

	public String getNick_name() {
		return nick_name;
	}

	public int getIs_update() {
		return is_update;
	}

	public String getUser_cover() {
		return user_cover;
	}

	public float getBalance() {
		return balance;
	}

	public float getBlocked_money() {
		return blocked_money;
	}

	public int getGender() {
		return gender;
	}

	public String getArea() {
		return area;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getSign() {
		return sign;
	}

	public String getAge() {
		return age;
	}

	public int getIs_cx() {
		return is_cx;
	}

	public int getIs_vip() {
		return is_vip;
	}

	public int getLogin_type() {
		return login_type;
	}

	public String getQq_code() {
		return qq_code;
	}

	public String getWx_code() {
		return wx_code;
	}

	public String getRsa_private() {
		return rsa_private;
	}

	public String getType() {
		return type;
	}

	public String getFeature() {
		return feature;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 * Returns the same field as getUser_img.
	 */
	public String getAvatar() {
		return user_img;
	}

	public String getIncome() {
		return income;
	}

	public int getCoin_number() {
		return coin_number;
	}

	public int getVoice_length() {
		return voice_length;
	}

	public String getVoice_url() {
		return voice_url;
	}

	public int getLook_me_count() {
		return look_me_count;
	}

	public int getStatus() {
		return status;
	}

	public String getEnd_time() {
		return end_time;
	}

	public int getCase_coin() {
		return case_coin;
	}

	public int getTypePosition() {
		return typePosition;
	}

	public int getFeaturePosition() {
		return featurePosition;
	}

	public int getIsRecommend() {
		return isRecommend;
	}
	
	/**
	 * Flags this object changed, then passes it to the registered observers. The store methods
	 * call this after persisting, so observers read the new values.
	 */
	public void notifyChange() {
		setChanged();
		notifyObservers(this);
	}

	/**
	 * Returns the instance the application holds, not a new User; constructing one instead would
	 * reload from storage and add another network listener.
	 */
	public static User get() {
		return DateApplication.getInstance().getCurrentUser();
	}
}
