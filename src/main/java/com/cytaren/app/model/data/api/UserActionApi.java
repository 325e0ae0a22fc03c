/*
 * Sends follow, unfollow, erase and notification-dismiss requests, and for most of them turns the
 * reply into a success flag. Two success rules exist side by side: markAsErased expects status
 * 200, while the follow calls expect return code "0000". eraseNotif discards its reply.
 */
package com.cytaren.app.model.data.api;

import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;

public final class UserActionApi
{
  public static boolean markAsErased(String eid)
  {
    // The eid argument is sent as the uid query parameter, unencoded.
    String url = "http://www.musicfeed.example/v2/scene.do?method=markAsErased&erased=true&uid=" + eid + "&dv=Android_wandoujia&vr=3.0.0";
    String result = HttpHelper.fetchTextWithToken(url);
    // Any status other than 200 yields false.
    return ResponseParser.parseStatus(result) == 200;
  }
  
  //关注
  public static boolean attention(int myId, int userId, String userCode){
    String attentionUrl = "http://www.musicfeed.example/android.do?method=attention&myid=" + myId + "&userid=" + userId + "&usercode=" + userCode + "&dv=Android_wandoujia&vr=3.0.0";
    String result = HttpHelper.fetchText(attentionUrl);
    // Any other return code yields false.
    return ResponseParser.parseReturnCode(result).equals("0000");
  }

  public static void eraseNotif(String nid){
    String eraseNotifUrl = UrlBuilder.eraseNotifUrl(nid);
    // The response is ignored, so the caller cannot tell whether the dismissal worked.
    HttpHelper.fetchTextWithToken(eraseNotifUrl);
  }

  //取消关注
  public static boolean unAttention(int myId, int userId, String userCode){
    String unAttentionUrl = "http://www.musicfeed.example/android.do?method=unAttention&myid=" + myId + "&userid=" + userId + "&usercode=" + userCode + "&dv=Android_wandoujia&vr=3.0.0";
    String result = HttpHelper.fetchText(unAttentionUrl);
    return ResponseParser.parseReturnCode(result).equals("0000");
  }
}
