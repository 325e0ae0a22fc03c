/*
 * Sends push-related requests and discards each response, so callers get no signal of success or
 * failure. The delete and badge calls identify the user by id and code in the query. The CID bind
 * and unbind calls instead go through the token-bearing fetch and send only a type and the CID.
 */
package com.cytaren.app.model.data.api;

import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.data.http.HttpHelper;

public final class PushApi
{
  public static void deletePush(int userId, String userCode, int type)
  {
    StringBuffer url = new StringBuffer();
    url.append("http://www.musicfeed.example/").append("android.do?method=delpush");
    url.append("&userid=").append(userId);
    url.append("&usercode=").append(userCode);
    url.append("&type=").append(type);
    url.append("&dv=").append("Android_wandoujia");
    url.append("&vr=").append("3.0.0");
    // The returned text is dropped; a failed request is silent to the caller.
    HttpHelper.fetchText(url.toString());
  }
  
  public static void updateBadge(int userId, String userCode, String count)
  {
    StringBuffer url = new StringBuffer();
    url.append("http://www.musicfeed.example/").append("android.do?method=updateBadge");
    url.append("&userid=").append(userId);
    // The token parameter is filled from AppConstants.macAddress, not from userCode.
    url.append("&token=").append(AppConstants.macAddress);
    url.append("&usercode=").append(userCode);
    // count is a string and is appended unencoded.
    url.append("&count=").append(count);
    url.append("&dv=").append("Android_wandoujia");
    url.append("&vr=").append("3.0.0");
    HttpHelper.fetchText(url.toString());
  }
  
  public static void bindPushCid(String cid)
  {
    StringBuffer url = new StringBuffer();
    url.append("http://www.musicfeed.example/v2/").append("ping.do?method=bindAndroidPushCID");
    // type is the same fixed 2 in both bind and unbind, so the two requests differ only in the
    // method name.
    url.append("&type=").append(2);
    // cid goes in unencoded and must already be safe inside a query string.
    url.append("&cid=").append(cid);
    HttpHelper.fetchTextWithToken(url.toString());
  }
  
  public static void unbindPushCid(String cid)
  {
    StringBuffer url = new StringBuffer();
    url.append("http://www.musicfeed.example/v2/").append("ping.do?method=unbindAndroidPushCID");
    url.append("&type=").append(2);
    url.append("&cid=").append(cid);
    HttpHelper.fetchTextWithToken(url.toString());
  }
}
