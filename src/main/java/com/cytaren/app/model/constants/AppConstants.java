package com.cytaren.app.model.constants;

import android.graphics.Bitmap;

import com.cytaren.app.model.file.FileUtil;

/**
 * Values shared across the app. Static fields only; every caller shares the same values.
 */
public final class AppConstants {

	/** Folder under the external storage root; FileUtil.getCacheDirPath names the same folder. */
	public static final String appFolderName = "cytaren";
	/** Cache/storage folder (ends with "/"): music/, lrc/ and crash logs live below it. */
	public static String storagePath = FileUtil.getCacheDirPath();
	/** The same folder relative to the external storage root. */
	public static final String relativeStoragePath = "/" + appFolderName + "/";
	public static final String musicFolderName = "music";

	/** Online play allowed; networkType is "wifi", "mobile" or "no". */
	public static boolean onlineMode = true;
	public static String networkType = "wifi";
	/** Downloads refused when set. */
	public static boolean disabledFlag = false;

	public static int screenWidth;
	public static int screenHeight;
	/** MAC address of the device, sent as the badge token. */
	public static String macAddress;
	public static Bitmap placeholderBitmap;
	public static double latitude;
	public static double longitude;
	/** Push channel user id from the last bind. */
	public static String pushUserId = "";
	public static boolean defaultFlag;

	/** Badge kinds (server "type") of notices, letters and fans; their counts are kept while unread. */
	public static final int noticeBadgeType = 1;
	public static final int letterBadgeType = 2;
	public static final int fansBadgeType = 3;
	public static String unreadNotices;
	public static String unreadLetters;
	public static String unreadFans;
	/** Badge codes cleared with the notices, letters and relation pages. */
	public static final String noticePush = "1";
	public static final String letterPush = "2";
	public static final String relationPush = "3";
	public static int pendingCount;

	/** City picker: provinces and, at the same index, their cities. */
	public static final String[] provinceNames = { "北京", "上海", "天津", "重庆", "广东", "浙江", "江苏",
			"四川", "湖北", "山东" };
	public static final String[][] cityNames = {
			{ "东城区", "西城区", "朝阳区", "海淀区", "丰台区" },
			{ "黄浦区", "徐汇区", "静安区", "浦东新区", "闵行区" },
			{ "和平区", "河西区", "南开区", "滨海新区" },
			{ "渝中区", "江北区", "沙坪坝区", "九龙坡区" },
			{ "广州", "深圳", "珠海", "汕头", "佛山", "东莞" },
			{ "杭州", "宁波", "温州", "绍兴", "金华" },
			{ "南京", "苏州", "无锡", "常州", "扬州" },
			{ "成都", "绵阳", "德阳", "乐山" },
			{ "武汉", "宜昌", "襄阳", "荆州" },
			{ "济南", "青岛", "烟台", "潍坊" } };
}
