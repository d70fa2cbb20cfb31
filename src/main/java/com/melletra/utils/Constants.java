/*
 * Holds app-wide settings and session state as static fields. These cover fixed keys and codes,
 * network timeouts, device and version details filled in at runtime, the current user and login
 * flag, and the server endpoint URLs. Every URL is concatenated from BASE_URL once, during class
 * initialization, so later reassigning BASE_URL does not change them. A different base can be
 * supplied beforehand through the melletra.base_url system property.
 */
package com.melletra.utils;

import com.baidu.mapapi.model.LatLng;
import com.melletra.vo.MenuVO;
import com.melletra.vo.PeriodVO;
import com.melletra.vo.UserVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Constants {

	public static final int LOG_LEVEL 			= 0;
	
	/**
	 * Name of the preference file, followed by the key strings looked up in it.
	 */
	public static final String SHARED_PREFERENCE_NAME = "MelletraPref";
	public static final String SP_USER_NAME           = "username";
	public static final String SP_PASSWORD            = "password";
	public static final String SP_GUID                = "guid";
	public static final String SP_SSOTOKEN            = "ssotoken";
	public static final String IS_FIRST_LAUNCHER      = "IsfirstLauncher";
	public static final String APP_ID                 = "YOUR_WECHAT_APP_ID";//微信APP_ID
	
	public static final int UPDATE_LOCATION_DURATION  = 30; 
	public static final int MAX_SHOW_TIME             = 12000;
	public static final int MIN_SHOW_TIME             = 3000;
	
	public static final String AD_TYPE_SUPPLY         = "S";
	public static final String AD_TYPE_NEED           = "N";

	public static final String TRADE_STATE_F          = "F";
	public static final String TRADE_STATE_L          = "L";
	public static final String TRADE_STATE_D          = "D";
	public static final String TRADE_STATE_PF         = "PF";
	public static final String TRADE_STATE_FL         = "FL";

	/**
	 * Numeric user state values, followed by server error codes.
	 */
	public static final int USER_FREE                 = 1;
	public static final int USER_BUSY                 = 2;
	/**
	 * AsyncTaskHelper.getUserInfo compares the response errcode with ERROR_CODE_RE_LOGIN to send
	 * the user to the login screen; ERROR_CODE_INVALIAD_LOGIN is not checked there.
	 */
	public static final int ERROR_CODE_RE_LOGIN       = 1999;
	public static final int ERROR_CODE_INVALIAD_LOGIN = 1008;

	/**
	 * Key names for values read from the server's parameter data.
	 */
	public static final String PARAMETER_MAX_HP 	  = "max_hp";
	public static final String PARAMETER_HOT_KEYWORDS = "hot_keywords";
	public static final String PARAMETER_VERSION      = "version";
	public static final String PARAMETER_QRCODE_URL   = "qrcode_url";
	public static final String PARAMETER_VALIDATE_PERIOD    = "validate_period";

	/**
	 * The * 1000 factor expresses these timeouts in milliseconds: 30000 for reading, 10000 for
	 * connecting. They are not final, so they can be reassigned at runtime.
	 */
	public static int    CONNECTION_READ_TIMEOUT    = 30 * 1000;
	public static int    CONNECTION_CONNECT_TIMEOUT = 10 * 1000;

	/**
	 * Fields without an initializer default to null or 0 until code assigns them.
	 */
	public static String CLIENT_QQ;
	public static String DEVICE_MODEL;
	public static int    DEVICE_WIDTH;
	public static int    DEVICE_HEIGHT;
	public static String DEVICE_ID                  = "";
	public static String DEVICE_OS                  = "Android";
	public static int    ANDROID_VERSION;
	public static int    APP_VERSION_CODE;
	public static String APP_VERSION_NAME;
	public static String QRCODE_URL                 = "";
	public static String PRAGMA_TOKEN               = "";
	public static String HELP_URL                   = "";
	public static String REG_LAW_URL                = "";
	/**
	 * The default of 50 holds until it is reassigned.
	 */
	public static int    MAX_HP                     = 50;
	public static String APP_VERSION                = "";

	/**
	 * Each list is created once and shared, so every caller reads and changes the same instance.
	 */
	public static ArrayList<PeriodVO> VALID_DATE_LIST  = new ArrayList<PeriodVO>();
	public static ArrayList<String> HOT_KEYWORD_LIST = new ArrayList<String>();

	/**
	 * userVO starts as an empty UserVO rather than null, so getUserVO calls such as getGuid work
	 * before any login.
	 */
	public static UserVO userVO = new UserVO();
	public static boolean isLogin = false;
	public static final int MAX_KEY_WORD_LEN          = 16;

	public static List<MenuVO> bottomMenuList = new ArrayList<MenuVO>();

	/**
	 * Baidu map coordinates, null until assigned.
	 */
	public static LatLng LOCATION_LASTTIME;
	public static LatLng LOCATION_CURRENT;
	public static String SHARE_TITLE;
	public static String SHARE_URL;
	public static String URL_PUBLISH_NOTICE;
	
	/**
	 * System.getProperty returns the second argument when melletra.base_url is not set.
	 */
	public static String BASE_URL                   = System.getProperty("melletra.base_url", "https://203.0.113.10/melletra/");
	
	/**
	 * Static fields initialize in textual order, so BASE_URL must stay declared above these lines.
	 * If it moved below, each URL would be built from null and begin with "null".
	 */
	public static String URL_DEVICE_LAUNCH  = BASE_URL + "API/deviceLaunch";
	public static String URL_LOGIN          = BASE_URL + "API/loginUser";
	public static String URL_USERINFO       = BASE_URL + "API/getUserInfo";
	public static String URL_SYS_PRAMETER  = BASE_URL;
	public static String URL_REGISTER       = BASE_URL + "API/registerUser";
	public static String URL_CHANGE_PWD     = BASE_URL;
	public static String URL_UPDATE_USER    = BASE_URL;

	public static String URL_NEAR_ADS       = BASE_URL + "API/searchNearAds";
	public static String URL_VIEW_ADS       = BASE_URL + "API/viewAllAds";
	public static String URL_PUBLISH_ADS    = BASE_URL + "API/publishAds";
	public static String URL_FEEDBACK       = BASE_URL + "API/userFeedBack";
	public static String URL_DELETE_ADS     = BASE_URL + "API/deleteAd";
	public static String URL_DELETE_ADS_HIS = BASE_URL + "API/deleteAdHistory";
	public static String URL_CHANGE_STATE   = BASE_URL + "API/updateUserState";
	public static String URL_UPDATE_LOCATION= BASE_URL + "API/updateUserLocation";
	public static String URL_CALL_USER      = BASE_URL + "API/addAdCall";
	public static String URL_LIKE           = BASE_URL + "API/addUserLikes";

	public static String URL_SEARCH_ADS     = BASE_URL + "API/searchAdsByKewWord";
	public static String URL_HP_PRODUCT     = BASE_URL + "API/searchAllProducts";
	public static String URL_ORDER_HP       = BASE_URL + "API/buyProduct";
	public static String URL_ORDER_STATE    = BASE_URL + "API/updateOrder";
	public static String URL_ORDER_NOTIFY   = BASE_URL + "API/updateOrderAsync";
	public static String URL_GET_AD         = BASE_URL + "API/searchAdsById";
	public static String URL_GET_AWARD_HP   = BASE_URL + "API/receiveHp";
	public static String URL_CHECK_UPDATE   = BASE_URL + "API/checkUpdate";
	public static String URL_GET_HOME       = BASE_URL + "API/getHome";
	public static String URL_READ_MY_TRADE  = BASE_URL + "API/readMyTrade";	
	public static String URL_READ_MY_MSG    = BASE_URL + "API/readMyMsg";	
	public static String URL_GET_UNREAD_STATUS = BASE_URL + "API/getUnReadStatus";
	public static String URL_VIEW_MY_MSG       = BASE_URL + "API/viewMyMsgs";
	public static String URL_VIEW_MY_HP_TICKET = BASE_URL + "API/viewMyHPTickets";
	public static String URL_VIEW_MY_TRADE     = BASE_URL + "API/viewMyTrades";
	public static String URL_REV_HP_TICKET     = BASE_URL + "API/receiveHpTicket";
	public static String URL_UPDATE_TRADE      = BASE_URL + "API/updateUserTrade";
	public static String URL_UPDATE_USERINFO   = BASE_URL + "API/updateUserInfo";
	public static String URL_GET_HIS           = BASE_URL + "API/getAdHistoryByAdHistoryId";
	public static String URL_DELETE_MY_MSG     = BASE_URL + "API/deleteMyMsg";

	/**
	 * Date formats at day, minute and second precision, using the device's default locale.
	 */
	public static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	public static SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
}
