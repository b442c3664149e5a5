/*
 * Shared constants, read by classes that implement this interface (it extends BaseColumns, so the
 * _ID and _COUNT column names come along). It holds integer codes for Handler messages, status
 * flags for network, timeout, location and search results, ids for social platforms, and string
 * keys for stored and passed data. Message codes are unique only within their own group: several
 * groups reuse 0, 1 and 2. So a Handler can tell codes apart only if it receives one group.
 */
package org.torbebex.xuanjianghui.utils;

import android.provider.BaseColumns;

/**
 * 	常量
 */
public interface Constant extends BaseColumns {
	
	/**
	 * 	http请求时的用户代理字段
	 */
	public static final String USER_AGENT = 
			"Mozilla/5.0 (Windows NT 6.1; WOW64) "
			+ "AppleWebKit/537.31 (KHTML, like Gecko) "
			+ "Chrome/26.0.1410.43 Safari/537.31";

	/**
	 * 	网络出错的常量标志
	 */
	public static final int NETWORK_WRONG = 66; 
	
	/**
	 * 用于区分各个社交平台的常量
	 */
	public static final int SINA = 0;
	
	/**
	 * SINA through SMS run from 0 to 5 with no gaps or repeats, so each platform id is distinct.
	 */
	public static final int RENREN = 1;
	
	public static final int QQ = 2;
	
	public static final int DOUBAN = 3;
	
	public static final int WECHAT = 4;
	
	public static final int SMS = 5;
	/**
	 * 	社交平台授权信息的键名
	 */
	public static final String WHICH = "which_sns";
	
	/**
	 * Per-platform key for the stored access token. It is paired with the matching *_EXPIRE_TIME
	 * key below.
	 */
	public static final String SINA_ACCESS_TOKEN = "sina_access";
	public static final String RENREN_ACCESS_TOKEN = "renren_access";
	public static final String QQ_ACCESS_TOKEN = "qq_access";
	public static final String DOUBAN_ACCESS_TOKEN = "douban_access";
	
	public static final String SINA_EXPIRE_TIME ="sina_expire";
	public static final String RENREN_EXPIRE_TIME ="renren_expire";
	public static final String QQ_EXPIRE_TIME ="qq_expire";
	public static final String DOUBAN_EXPIRE_TIME ="douban_expire";
	
	/**
	 * Short platform names. QQ also stores an open id under its own key.
	 */
	public static final String SINA_T = "sina";
	public static final String RENREN_T = "renren";
	public static final String DOUBAN_T = "douban";
	public static final String QQ_T = "qq";
	public static final String QQ_OPEN_ID = "qq_openid";
	
	/**
	 * 	网络请求超时的常量标志
	 */
	public static final int TIME_UP = 88;
	
	/**
	 * 	某些突发的ERROR时候的常量标志
	 */
	public static final int OTHERS_WRONG = 77;
	
	public static final String IS_FIRSTTIME_USE = "is_firsttime_use"; // 是不是第一次使用
	
	// 跨类之间使用的消息常量
	public static final int MSG_MAIN_COLLECT = 0;
	/**
	 * This has the same value as MSG_MAIN_PAGE_LOAD_FINISH (1), so a Handler that gets both cannot
	 * tell them apart by what alone.
	 */
	public static final int MSG_MAIN_RETURN_TO_MAIN= 1;
	/**
	 * Both of these are 0, like MSG_MAIN_COLLECT.
	 */
	public static final int MSG_MAIN_SIDE_MOVE = 0;
	public static final int MSG_SPLASH_FINISH = 0;
	
	/**
	 * This collection-screen group reuses the codes 0–2.
	 */
	public static final int MSG_MYCOLLECTION_ALARM_CHECK = 0;
	public static final int MSG_MYCOLLECTION_START_INIT_DATA = 1;
	public static final int MSG_MYCOLLECTION_FINISH_INIT_DATA = 2;
	
	/**
	 * This main-page group runs from 1 to 11. SpinnerButton sends MSG_SHOW_GRAY when its drop-down
	 * opens and MSG_DISMISS_GRAY when it closes.
	 */
	public static final int MSG_MAIN_PAGE_LOAD_FINISH = 1;
	public static final int MSG_MAIN_GET_CONDITIONAL = 2;
	public static final int MSG_MAIN_GET_MORE_INFO = 3;
	public static final int MSG_MAIN_START_WEB = 4;
	public static final int MSG_NO_MORE_INFORMATION = 5;
	public static final int MSG_SHOW_GRAY = 6;
	public static final int MSG_DISMISS_GRAY = 7;
	public static final int MSG_MAIN_UNCOLLECT = 8;
	public static final int MSG_GET_WEB_ERROR = 9;
	public static final int MSG_GET_MORE_ERROR = 10;
	public static final int MSG_GET_CONDITIONAL_ERROR = 11;
	
	// originalWeb参数定义
	public static final int MSG_ORIGINALWEB_GETURL = 0;
	/**
	 * The web-page group also reuses 0–2.
	 */
	public static final int MSG_ORIGINALWEB_SHOW_DIALOG = 1;
	public static final int MSG_ORIGINALWEB_DISMISS_DIALOG = 2;
	
	// 搜索完成
	public static final int SEARCH_FINISHED = 99;
	
	
	// 宣讲会信息相关的键名
	public static final String INFORMATION = "information";
	/**
	 * These are the keys for one talk's fields. The capitalised names are kept apart from the
	 * lower-case bundle keys above them.
	 */
	public static final String INFORMATION_UNIVERSITY = "university";
	public static final String INFORMATION_HOLDPLACE = "holdplace";	
	public static final String UNIVERSITY_NAME = "University_Name";
	public static final String COMPANY_NAME = "Company_Name";
	public static final String CLICK_QUANTITY = "Click_on_Quantity";
	public static final String HOLDING_TIME = "Time_to_Hold";
	public static final String HOLDING_PLACE = "Place_to_Hold";
	public static final String PAGE_LINK = "Page_Link";
	/**
	 * These are the alarm and collection state keys for a saved talk.
	 */
	public static final String ALARM_TIME = "alarm_time";
	public static final String HAS_ALARM = "has_alarm";
	public static final String IS_COLLECTED = "is_collected";
	
	
	// 其他常量
	public static final String AUTH_INFO = "auth_info";
	public static final String APP_INFO = "app_info";
	
	// 定位失败
	public static final int LOCATION_FAILED = 55;
	
	/**
	 * This key stores the majors list. The values 55, 66, 77, 88 and 99 used as status flags stay
	 * clear of the 0–11 message codes.
	 */
	public static final String MAJORS = "majors";
	
}
