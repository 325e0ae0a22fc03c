/*
 * Fetches message, feed and follow-list pages and turns each response into a list through
 * ResponseParser. Every method builds a URL, fetches its text, then parses it. All but
 * getReplyMessages also save the raw text of page 0 in PropertyStore, keyed by the exact request
 * URL. Building the same URL again therefore finds the saved copy, while later pages are never
 * kept.
 */
package com.cytaren.app.model.data.api;

import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.prefs.PropertyStore;

import java.util.List;

public final class MessageApi
{
  /**
   * Uses the token-bearing fetch, unlike the other methods here; page 1 becomes cursor 20 in the
   * built URL.
   */
  public static List getCategoryFeed(int pageIndex){
    String categoryFeedUrl = UrlBuilder.categoryFeedUrl(pageIndex);
    String result = HttpHelper.fetchTextWithToken(categoryFeedUrl);
    // Only page 0 is stored, so each refresh of the first page overwrites the saved copy and later
    // pages never replace it.
    if (pageIndex == 0) {
      PropertyStore.getInstance().putString(categoryFeedUrl, result);
    }
    return ResponseParser.parseActivityList(result, -1, false);
  }
  
  public static List getMessages(int pageIndex, int userId, String userCode){
    String messagesUrl = UrlBuilder.messagesUrl(pageIndex, userId, userCode);
    String result = HttpHelper.fetchText(messagesUrl);
    if (pageIndex == 0) {
      PropertyStore.getInstance().putString(messagesUrl, result);
    }
    return ResponseParser.parseChatSessions(result);
  }
  
  /**
   * Builds its URL inline with a fixed 20 rows per page and never stores the response, so reply
   * threads have no saved copy.
   */
  public static List getReplyMessages(int pageIndex, int userId, String userCode, String messageId)
  {
    StringBuffer url = new StringBuffer();
    // userCode and messageId are appended unencoded, so they must not contain query-string
    // characters.
    url.append("http://www.musicfeed.example/").append("android.do?method=getReplyMessage");
    url.append("&currentPage=").append(pageIndex);
    url.append("&perPageRows=").append(20);
    url.append("&userid=").append(userId);
    url.append("&usercode=").append(userCode);
    url.append("&msgid=").append(messageId);
    url.append("&dv=").append("Android_wandoujia");
    url.append("&vr=").append("3.0.0");
    String result = HttpHelper.fetchText(url.toString());
    return ResponseParser.parseChatMessages(result);
  }
  
  public static List getAttenList(int pageIndex, int myId, int userId){
    String attenListUrl = UrlBuilder.userAttenUrl(pageIndex, myId, userId);
    String result = HttpHelper.fetchText(attenListUrl);
    // Stored only when myId equals userId and this is the first page; other users' lists are
    // fetched but not kept.
    if ((myId == userId) && (pageIndex == 0)) {
      PropertyStore.getInstance().putString(attenListUrl, result);
    }
    return ResponseParser.parseUserList(result);
  }
  
  public static List getUserFans(int pageIndex, int myId, int userId){
    String url = UrlBuilder.userFansUrl(pageIndex, myId, userId);
    String result = HttpHelper.fetchText(url);
    // Same rule as getAttenList: only the viewer's own first page of fans is saved.
    if ((myId == userId) && (pageIndex == 0)) {
      PropertyStore.getInstance().putString(url, result);
    }
    return ResponseParser.parseUserList(result);
  }
}
