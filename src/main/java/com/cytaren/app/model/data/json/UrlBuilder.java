/*
 * Builds the service's request URLs as plain strings; none of these methods send anything. Most
 * URLs end with the same fixed device and version parameters. Free text goes through URLEncoder
 * twice: a space becomes "+" and then "%2B", and "é" becomes "%C3%A9" and then "%25C3%25A9".
 * Numeric ids and most codes are appended as they are. In the encoding methods, a failure prints
 * the exception and returns an empty string; registration instead returns whatever was built
 * before the failure. Login and registration use https, and the other URLs use http.
 */
package com.cytaren.app.model.data.json;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.file.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class UrlBuilder {
  /**
   * The cursor is pageIndex times 20 with offset 20, so page 0 is cursor 0 and page 2 is cursor
   * 40; cat is fixed at 82.
   */
  public static String categoryFeedUrl(int pageIndex) { return "http://www.musicfeed.example/v2/scene.do?method=feedUserActByCat&cat=82&cursor=" + pageIndex * 20 + "&offset=20&dv=Android_wandoujia&vr=3.0.0"; }


	public static String eraseNotifUrl(String nid)
  {
		String url = "";
		try {
			// Nothing here can throw from encoding; nid is appended unencoded.
			url = "http://www.musicfeed.example/v2/user.do?method=EraseNotif&nid=" + nid + "&dv=Android_wandoujia&vr=3.0.0";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

  public static String messagesUrl(int pageIndex, int userId, String userCode){
    // This endpoint pages by currentPage number with 20 rows instead of by cursor; userCode is
    // appended unencoded.
    return "http://www.musicfeed.example/android.do?method=getMessage&currentPage=" + pageIndex + "&perPageRows=20&userid=" + userId + "&usercode=" + userCode + "&dv=Android_wandoujia&vr=3.0.0";
  }

  public static String userWallUrl(int pageIndex, int userId)
  {
    return "http://www.musicfeed.example/v2/scene.do?method=getUserWall&uid=" + userId + "&cursor=" + pageIndex * 20 + "&offset=20&dv=Android_wandoujia&vr=3.0.0";
  }

  public static String findFriendsUrl(int userId, String text)
  {
    String url = "";
    try {
      // The search text is double-encoded; a UTF-8 failure leaves the empty string.
      url = "http://www.musicfeed.example/android.do?method=findFriends&userid=" + userId + "&searchtext=" + URLEncoder.encode(URLEncoder.encode(text, "utf-8"), "utf-8") + "&dv=Android_wandoujia&vr=3.0.0";
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return url;
  }

  public static String sendMessageUrl(int userId, String userCode, String content, String otherNick){
    String messageUrl = "";
    try {
      // The nickname and the message body are both double-encoded; userId and userCode are not.
      messageUrl = "http://www.musicfeed.example/android.do?method=sendMessage&othernick=" + URLEncoder.encode(URLEncoder.encode(otherNick, "utf-8"), "utf-8") + "&userid=" + userId + "&usercode=" + userCode + "&content=" + URLEncoder.encode(URLEncoder.encode(content, "utf-8"), "utf-8") + "&dv=Android_wandoujia&vr=3.0.0";
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return messageUrl;
  }

  public static String addMusicToStoreUrl(SongInfo song){
    String url = "";
    try {
      // musicCode and musicFrom go in unencoded while both names are double-encoded; because
      // Exception is caught, a null name also ends in an empty URL instead of an exception.
      url = "http://www.musicfeed.example/android.do?method=addMusicToStore&musiccode=" + song.musicCode + "&musicname=" + URLEncoder.encode(URLEncoder.encode(song.musicName, "utf-8"), "utf-8") + "&singername=" + URLEncoder.encode(URLEncoder.encode(song.singerName, "utf-8"), "utf-8") + "&from=" + song.musicFrom + "&dv=Android_wandoujia&vr=3.0.0";
    } catch (Exception e) {
      e.printStackTrace();
    }
    return url;
  }

  public static String newBurnUrl(SongInfo song, String subjectText, JSONObject actJson){
    String burnUrl = "";
    try {
      // The act JSON is turned into text with toString and then double-encoded like the text
      // fields.
      burnUrl = "http://www.musicfeed.example/v2/user.do?method=newburnV2&subjectText=" + URLEncoder.encode(URLEncoder.encode(subjectText, "utf-8"), "utf-8") + "&p=" + URLEncoder.encode(URLEncoder.encode(song.musicCode, "utf-8"), "utf-8") + "&act=" + URLEncoder.encode(URLEncoder.encode(actJson.toString(), "utf-8"), "utf-8") + "&dv=Android_wandoujia&vr=3.0.0";
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return burnUrl;
  }
  
  public static String updateUserUrl(UserInfo info, String userdes)
  {
    String url = "";
    try {
      // Nickname, city and description are double-encoded; sex, userId and token are appended raw.
      url = "http://www.musicfeed.example/android.do?method=updateUser&nickname=" + URLEncoder.encode(URLEncoder.encode(info.nickname, "utf-8"), "utf-8") + "&usercity=" + URLEncoder.encode(URLEncoder.encode(info.city, "utf-8"), "utf-8") + "&sex=" + info.sex + "&userdes=" + URLEncoder.encode(URLEncoder.encode(userdes, "utf-8"), "utf-8") + "&userid=" + info.userId + "&usercode=" + info.token + "&dv=Android_wandoujia&vr=3.0.0";
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return url;
  }
  
  public static String reportUrl(UserInfo info, String content, String concat)
  {
    String url = "";
    try {
      url = "http://www.musicfeed.example/android.do?method=report&userid=" + info.userId + "&usercode=" + info.token + "&content=" + URLEncoder.encode(URLEncoder.encode(content, "utf-8"), "utf-8") + "&concat=" + URLEncoder.encode(URLEncoder.encode(concat, "utf-8"), "utf-8") + "&dv=Android_wandoujia&vr=3.0.0";
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return url;
  }

  public static String avatarUrl(String file)
  { 
    // No encoding is applied, so the file name must already be valid in a URL path.
    return "http://www.musicfeed.example/user/um180/" + file;
  }

  public static String searchSysMusicUrl(String text, int pageIndex){
    String url = "";
    try {
      // Like the message list, search pages by currentPage with 20 rows.
      url = "http://www.musicfeed.example/android.do?method=searchSysMusic&currentPage=" + pageIndex + "&perPageRows=20&text=" + URLEncoder.encode(URLEncoder.encode(text, "utf-8"), "utf-8") + "&dv=Android_wandoujia&vr=3.0.0";
    } catch (Exception e) {
      e.printStackTrace();
    }
    return url;
  }

  public static String loginUrl(String username, String password)
  { String url = "";
  try {
    // The username is encoded once and the password twice, so the two values reach the server at
    // different encoding depths.
    url = "https://www.musicfeed.example/android.do?method=login&username=" + URLEncoder.encode(username, "utf-8") + "&password=" + URLEncoder.encode(URLEncoder.encode(password, "utf-8"), "utf-8") + "&dv=Android_wandoujia&vr=3.0.0";
  } catch (UnsupportedEncodingException e) {
    e.printStackTrace();
  }
  return url;
  }

  public static String coverUrl(String file)
  { 
    return "http://www.musicfeed.example/user/cover/" + file;
  }

  public static String regByTerminalUrl(String nickname, String email, String pwd, int sex, String city, String mobile)
  {
    StringBuffer url = new StringBuffer();
    try
    {
      // Nickname and city are double-encoded, but email and password only once.
      url.append("https://www.musicfeed.example/android.do?method=regByTerminal&nickname=" +URLEncoder.encode(URLEncoder.encode(nickname, "utf-8"), "utf-8") + "&email=" + URLEncoder.encode(email, "utf-8") + "&pwd=" + URLEncoder.encode(pwd, "utf-8") + "&sex=" + sex + "&terminal=1&channel=wandoujia3.0.0&dv=Android_wandoujia&vr=3.0.0");
      url.append("&city=" + URLEncoder.encode(URLEncoder.encode(city, "utf-8"), "utf-8"));
      // The mobile number is added only when it is not blank, and it is appended unencoded.
      if (!(AppUtils.isBlank(mobile))) {
        url.append("&mobile=" + mobile);
      }

      if (!(AppUtils.isBlank(null)))
        url.append("&headimg=" + null);
    }
    catch (Exception e) {
      // The buffer keeps what was already appended, so a failure while encoding the city returns
      // the first part without it.
      e.printStackTrace();
    }
    return url.toString();
  }

  public static String addMusicV2Url(String activityJson, String subjectText, JSONObject actJson){
    String url = "";
    try {
      // activityJson is already a string, so it is double-encoded directly.
      url = "http://www.musicfeed.example/v2/user.do?method=addmusicV2&subjectText=" + URLEncoder.encode(URLEncoder.encode(subjectText, "utf-8"), "utf-8") + "&p=" + URLEncoder.encode(URLEncoder.encode(activityJson, "utf-8"), "utf-8") + "&act=" + URLEncoder.encode(URLEncoder.encode(actJson.toString(), "utf-8"), "utf-8") + "&dv=Android_wandoujia&vr=3.0.0";
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return url;
  }

  public static String subsUrl(int type){
    String url = "";
    try {
      // Always asks for the first 200 entries; there is no paging parameter.
      url = "http://www.musicfeed.example/v2/user.do?method=getsubs&type=" + type + "&cursor=0&offset=200&dv=Android_wandoujia&vr=3.0.0";
    } catch (Exception e) {
      e.printStackTrace();
    }
    return url;
  }

  public static String userAttenUrl(int pageIndex, int myId, int userId){
    // Pages by currentPage with 20 rows. userid and myid are sent separately, and MessageApi
    // compares them to decide whether to cache.
    return "http://www.musicfeed.example/android.do?method=getUserAtten&currentPage=" +pageIndex+"&perPageRows=20&userid="+userId+"&myid="+myId+"&dv=Android_wandoujia&vr=3.0.0";
  }
  
  public static String userFansUrl(int page, int myId, int userId)
  {
    return "http://www.musicfeed.example/android.do?method=getUserFans&currentPage=" + page + "&perPageRows=20&userid=" + userId + "&myid=" + myId + "&dv=Android_wandoujia&vr=3.0.0";
  }
  
  public static String updateSceneTitleUrl(int lid, String title)
	{
		String url = "";
		try {
			// lid is numeric and appended raw; only the title is double-encoded.
			url = "http://www.musicfeed.example/v2/scene.do?method=updateSceneTitle&lid=" + lid + "&title=" + URLEncoder.encode(URLEncoder.encode(title, "utf-8"), "utf-8") + "&dv=Android_wandoujia&vr=3.0.0";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
			
	}
  
  public static String listenedUrl(SongInfo song, String subjectText, JSONObject actJson){
    String url = "";
    try {
      // Same shape as newBurnUrl; only the method name differs.
      url = "http://www.musicfeed.example/v2/user.do?method=listenedV2&subjectText=" + URLEncoder.encode(URLEncoder.encode(subjectText, "utf-8"), "utf-8") + "&p=" + URLEncoder.encode(URLEncoder.encode(song.musicCode, "utf-8"), "utf-8") + "&act=" + URLEncoder.encode(URLEncoder.encode(actJson.toString(), "utf-8"), "utf-8") + "&dv=Android_wandoujia&vr=3.0.0";
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return url;
  }

  public static String createSceneUrl(String sceneName)
  {
    String url;
    try {
      url = "http://www.musicfeed.example/v2/scene.do?method=createScene&sname=" + URLEncoder.encode(URLEncoder.encode(sceneName, "utf-8"), "utf-8") + "&dv=Android_wandoujia&vr=3.0.0";
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      // Unlike the other methods, the empty fallback is assigned inside the catch.
      url = "";
    }
    return url;
  }

  public static String checkVersionUrl()
  {
    // Carries only the method name and the fixed parameters.
    return "http://www.musicfeed.example/android.do?method=checkVersion&dv=Android_wandoujia&vr=3.0.0";
  }
}
