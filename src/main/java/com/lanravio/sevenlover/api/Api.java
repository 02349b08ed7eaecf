/*
 * Holds the server method codes and, in init, tells the shared ResponseTypeProvider which Gson
 * type each code's reply is parsed into. Each code is a plain string key. init first sets a raw
 * Response as the default type, then registers one type per code, using either the Response or the
 * PageableResponse envelope with a payload class. The mappings exist only after init runs, so it
 * has to be called before any reply for these codes is parsed. Codes whose payload is not read
 * register Response<?>, so for them only the envelope is parsed.
 */
package com.lanravio.sevenlover.api;

import com.lanravio.sevenlover.api.response.ChatStatusResponse;
import com.lanravio.sevenlover.api.response.City;
import com.lanravio.sevenlover.api.response.FeatureResult;
import com.lanravio.sevenlover.api.response.GoldCoinPriceResult;
import com.lanravio.sevenlover.api.response.IncomeResult;
import com.lanravio.sevenlover.api.response.InstallSuccessResponse;
import com.lanravio.sevenlover.api.response.IntegralWall;
import com.lanravio.sevenlover.api.response.MainPageDataResult;
import com.lanravio.sevenlover.api.response.MeetSheCoinsResult;
import com.lanravio.sevenlover.api.response.PageableResponse;
import com.lanravio.sevenlover.api.response.PayCoinResult;
import com.lanravio.sevenlover.api.response.PayResult;
import com.lanravio.sevenlover.api.response.ProfessionResult;
import com.lanravio.sevenlover.api.response.RegisterResult;
import com.lanravio.sevenlover.api.response.RegisterResultResponse;
import com.lanravio.sevenlover.api.response.Response;
import com.lanravio.sevenlover.api.response.TransactionDetailResult;
import com.lanravio.sevenlover.api.response.TypeResult;
import com.lanravio.sevenlover.api.response.UpdateCheckResponse;
import com.lanravio.sevenlover.api.response.UploadFiles;
import com.lanravio.sevenlover.api.response.UserDynamicResult;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.api.response.UserPrivateAlbumResult;
import com.lanravio.sevenlover.api.response.VipExpiredTime;
import com.lanravio.sevenlover.api.response.VipPriceResult;
import com.lanravio.sevenlover.api.response.VistorResult;
import com.lanravio.sevenlover.api.response.WalletResult;
import com.google.gson.reflect.TypeToken;

import org.fans.http.frame.ResponseTypeProvider;

/**
 * 验证码 date003
 * 登陆 date002
 * 资料 date004
 *
 */
public class Api {
    /**
     * Every constant's value is the key its reply type is registered under in init, so the values
     * must stay distinct: two constants with one value could not be given different reply types.
     */
    public static final String REGISTER = "date001";
    public static final String LOGIN = "date002";
    public static final String VERIFICATION_CODE= "date003";
    public static final String PROFILE= "date004";
    public static final String MAIN_PAGE= "date005";
    public static final String PURCHASE_VIP_BY_THIRD= "date006";
    public static final String USER_HOME_PAGE= "date007";
    public static final String USER_PRIVATE_ALBUM= "date008";
    public static final String USER_DYNAMIC_INFO= "date009";
    public static final String PAY_GOLD_COIN= "date010";
    public static final String PURCHASE_COIN_BY_THIRD= "date011";
    public static final String MY_DATA= "date012";
    public static final String WHO_VISTED_ME= "date013";
    public static final String POST_DYNAMIC= "date014";
    public static final String POST_PRIVATE_ALBUM= "date015";
    public static final String DELETE_PRIVATE_ALBUM= "date016";
    public static final String MY_WALLET= "date017";
    public static final String QUERY_COIN_PRICE= "date018";
    public static final String TRANSACTION_DETAIL= "date019";
    public static final String QUERY_VIP_PRICE= "date020";
    public static final String QUERY_TYPE= "date021";
    public static final String QUERY_FEATURE= "date022";
    public static final String QUERY_PROFESSION= "date023";
    public static final String QUERY_INCOME= "date024";
    /**
     * The six upload codes share the date025 prefix and differ only in the suffix after the
     * underscore. init registers the same Response<UploadFiles> for all six, so an upload reply is
     * read the same way whatever kind of file was sent.
     */
    public static final String UPLOAD_USER_AVATAR= "date025_1";
    public static final String UPLOAD_USER_COVER= "date025_2";
    public static final String UPLOAD_DYNAMIC_PICTURE= "date025_3";
    public static final String UPLOAD_CHATTING_FILE= "date025_4";
    public static final String UPLOAD_VOICE= "date025_5";
    public static final String UPLOAD_PRIVATE_PHOTO= "date025_6";
    public static final String INTEGRALL_WALL= "date026";
    public static final String INSTALL_SUCCESS= "date027";
    public static final String TIP_OFF = "date030";
    public static final String FIND_PASSWOORD = "date031";
    public static final String UPDATE_CHECK = "date032";
    public static final String MEET_SHE_COINS = "date033";
    public static final String VIP_EXPIRED_TIME = "date034";
    public static final String VISITOR_REGISTER = "date035";
    public static final String IF_CAN_CHAT = "date036";
    public static final String APPLY_CAN_DATE = "date040";
    public static final String GET_CITY_LIST = "date042";

    /**
     * Every registration goes through the same ResponseTypeProvider instance, so later lookups by
     * code see the types set here. Each anonymous TypeToken subclass keeps its full generic
     * argument, such as Response<UserInfoResult>, at runtime, which a plain class literal would
     * lose to erasure. getType() hands that parameterized Type to the provider.
     */
    public static void init() {
        // The raw Response envelope is set apart from the per-code registrations below as the
        // provider's default, and it names no payload class, unlike every entry that follows.
        ResponseTypeProvider.getInstance().setDefaultType(new TypeToken<Response>() {
        }.getType());
        // REGISTER replies are read into RegisterResult, while VISITOR_REGISTER further down uses
        // RegisterResultResponse, so the two register calls produce different classes.
        ResponseTypeProvider.getInstance().registerResponseType(REGISTER, new TypeToken<Response<RegisterResult>>() {
        }.getType());
        // LOGIN, USER_HOME_PAGE and MY_DATA all parse into UserInfoResult, so a change to that
        // class affects how all three replies are read.
        ResponseTypeProvider.getInstance().registerResponseType(LOGIN, new TypeToken<Response<UserInfoResult>>() {
        }.getType());
        // Response<?> gives the payload no class of its own; the same choice is made for PROFILE,
        // POST_DYNAMIC, POST_PRIVATE_ALBUM, DELETE_PRIVATE_ALBUM, TIP_OFF, FIND_PASSWOORD and
        // APPLY_CAN_DATE.
        ResponseTypeProvider.getInstance().registerResponseType(VERIFICATION_CODE, new TypeToken<Response<?>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(PROFILE, new TypeToken<Response<?>>() {
        }.getType());
       // PageableResponse is a separate envelope class from Response. Moving a code from one to
       // the other changes the JSON shape its reply must have in order to parse.
       ResponseTypeProvider.getInstance().registerResponseType(MAIN_PAGE, new TypeToken<PageableResponse<MainPageDataResult>>() {
        }.getType());
        // The two third-party purchase codes, PURCHASE_VIP_BY_THIRD and PURCHASE_COIN_BY_THIRD,
        // both parse into PayResult. PAY_GOLD_COIN, just below, uses PayCoinResult instead.
        ResponseTypeProvider.getInstance().registerResponseType(PURCHASE_VIP_BY_THIRD, new TypeToken<Response<PayResult>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(USER_HOME_PAGE, new TypeToken<Response<UserInfoResult>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(USER_PRIVATE_ALBUM, new TypeToken<PageableResponse<UserPrivateAlbumResult>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(USER_DYNAMIC_INFO, new TypeToken<PageableResponse<UserDynamicResult>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(PAY_GOLD_COIN, new TypeToken<Response<PayCoinResult>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(PURCHASE_COIN_BY_THIRD , new TypeToken<Response<PayResult>>() {
        }.getType());
       ResponseTypeProvider.getInstance().registerResponseType(MY_DATA, new TypeToken<Response<UserInfoResult>>() {
        }.getType());
       ResponseTypeProvider.getInstance().registerResponseType(WHO_VISTED_ME, new TypeToken<PageableResponse<VistorResult>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(POST_DYNAMIC, new TypeToken<Response<?>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(POST_PRIVATE_ALBUM, new TypeToken<Response<?>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(DELETE_PRIVATE_ALBUM, new TypeToken<Response<?>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(MY_WALLET, new TypeToken<Response<WalletResult>>() {
        }.getType());
       // The price and transaction lists for coins, transaction details and VIP prices all use the
       // PageableResponse envelope, as do MAIN_PAGE, the album, the dynamic info, the visitors and
       // the integral wall.
       ResponseTypeProvider.getInstance().registerResponseType(QUERY_COIN_PRICE, new TypeToken<PageableResponse<GoldCoinPriceResult>>() {
        }.getType());
       ResponseTypeProvider.getInstance().registerResponseType(TRANSACTION_DETAIL, new TypeToken<PageableResponse<TransactionDetailResult>>() {
        }.getType());
       ResponseTypeProvider.getInstance().registerResponseType(QUERY_VIP_PRICE, new TypeToken<PageableResponse<VipPriceResult>>() {
        }.getType());
       // The lookup tables for type, feature, profession and income are each single Response
       // payloads, one class per code.
       ResponseTypeProvider.getInstance().registerResponseType(QUERY_TYPE, new TypeToken<Response<TypeResult>>() {
        }.getType());
       ResponseTypeProvider.getInstance().registerResponseType(QUERY_FEATURE, new TypeToken<Response<FeatureResult>>() {
        }.getType());
       ResponseTypeProvider.getInstance().registerResponseType(QUERY_PROFESSION, new TypeToken<Response<ProfessionResult>>() {
        }.getType());
         ResponseTypeProvider.getInstance().registerResponseType(QUERY_INCOME, new TypeToken<Response<IncomeResult>>() {
        }.getType());
        // Registered per suffix code rather than once, because the provider is keyed by the full
        // code string, suffix included.
        ResponseTypeProvider.getInstance().registerResponseType(UPLOAD_USER_AVATAR, new TypeToken<Response<UploadFiles>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(UPLOAD_USER_COVER, new TypeToken<Response<UploadFiles>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(UPLOAD_DYNAMIC_PICTURE, new TypeToken<Response<UploadFiles>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(UPLOAD_CHATTING_FILE, new TypeToken<Response<UploadFiles>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(UPLOAD_VOICE, new TypeToken<Response<UploadFiles>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(UPLOAD_PRIVATE_PHOTO, new TypeToken<Response<UploadFiles>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(INTEGRALL_WALL, new TypeToken<PageableResponse<IntegralWall>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(INSTALL_SUCCESS, new TypeToken<Response<InstallSuccessResponse>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(TIP_OFF, new TypeToken<Response<?>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(FIND_PASSWOORD, new TypeToken<Response<?>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(UPDATE_CHECK, new TypeToken<Response<UpdateCheckResponse>>() {
        }.getType());
        // These replies each have their own payload class: MEET_SHE_COINS, VIP_EXPIRED_TIME,
        // VISITOR_REGISTER and IF_CAN_CHAT.
        ResponseTypeProvider.getInstance().registerResponseType(MEET_SHE_COINS, new TypeToken<Response<MeetSheCoinsResult>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(VIP_EXPIRED_TIME, new TypeToken<Response<VipExpiredTime>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(VISITOR_REGISTER, new TypeToken<Response<RegisterResultResponse>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(IF_CAN_CHAT, new TypeToken<Response<ChatStatusResponse>>() {
        }.getType());
        ResponseTypeProvider.getInstance().registerResponseType(APPLY_CAN_DATE, new TypeToken<Response<?>>() {
        }.getType());
        // The city list is registered as a single Response<City>, not as a PageableResponse.
        ResponseTypeProvider.getInstance().registerResponseType(GET_CITY_LIST, new TypeToken<Response<City>>() {
        }.getType());
    }

}
