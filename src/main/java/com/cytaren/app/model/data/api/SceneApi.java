/*
 * Fetches scene playlists, user walls, scene lists, song search results and song link or lyric
 * data, and parses each response with ResponseParser. Paging uses cursor and offset: the cursor is
 * pageIndex times the page size. With 20 rows, page 3 starts at cursor 60. Only getUserWall writes
 * to PropertyStore, and only for the logged-in user's first page. Different methods pass different
 * values (0, 1, 2, 4) as the parser's second argument, so those lists are parsed differently.
 */
package com.cytaren.app.model.data.api;

import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.prefs.PropertyStore;

import java.util.List;

public final class SceneApi
{
  public static List getAnonymityPlaylist(int pageIndex, int sceneId){
    // stype is fixed at 98 here and at 99 in getPublicPlaylist; the cursor is pageIndex times 20
    // with offset 20.
    return ResponseParser.parseActivityList(HttpHelper.fetchTextWithToken("http://www.musicfeed.example/v2/scene.do?method=getAnonymityPlaylist&sid=" + sceneId + "&stype=98&cursor=" + pageIndex * 20 + "&offset=20&dv=Android_wandoujia&vr=3.0.0"), 0, false);
  }

  public static List getPredefinePlaylist(int pageIndex, int sceneId, int userId){
    return ResponseParser.parseActivityList(HttpHelper.fetchTextWithToken("http://www.musicfeed.example/v2/scene.do?method=getPredefinePlaylist&uid=" + userId + "&sid=" + sceneId + "&cursor=" + pageIndex * 20 + "&offset=20&dv=Android_wandoujia&vr=3.0.0"), 0, false);
  }

  public static List getUserDefinedPlaylist(int pageIndex, int sceneId, int sceneType, int userId){
    // Unlike the other playlist calls, stype comes from the caller here, and the list is parsed
    // with 4 instead of 0.
    return ResponseParser.parseActivityList(HttpHelper.fetchTextWithToken("http://www.musicfeed.example/v2/scene.do?method=getUserDefinedPlaylist&uid=" + userId + "&sid=" + sceneId + "&stype=" + sceneType + "&cursor=" + pageIndex * 20 + "&offset=20&dv=Android_wandoujia&vr=3.0.0"), 4, false);
  }
  //音乐搜索结果
  public static List searchSysMusic(String text, int pageIndex){
    // The search text is double-encoded by UrlBuilder, and a failed encoding leaves an empty URL
    // to fetch.
    return ResponseParser.parseMusicList(HttpHelper.fetchTextWithToken(UrlBuilder.searchSysMusicUrl(text, pageIndex)));
  }

  public static List getMusicUrl(String musicCode, boolean isUrl){
    // A single request serves both uses: the same response text is parsed as a link list when
    // isUrl is true, otherwise as lyrics. musicCode is appended unencoded.
    String text = HttpHelper.fetchText("http://www.musicfeed.example/android.do?method=getMusicUrlByCode&musiccode=" + musicCode + "&dv=Android_wandoujia&vr=3.0.0");
    return isUrl ? ResponseParser.parseUrls(text) : ResponseParser.parseLyrics(text);
  }
  //获得用户个人主页歌单列表
  public static List getUserWall(int pageIndex, int userId){
    String url = UrlBuilder.userWallUrl(pageIndex, userId);
    String activities = HttpHelper.fetchTextWithToken(url);
    // The null check comes first, so with no logged-in user the cache step is skipped instead of
    // throwing. Only page 0 of the current user's own wall is stored, under its request URL.
    if ((CurrentUser.currentUser != null) && (CurrentUser.currentUser.userId == userId) && (pageIndex == 0)) {
      PropertyStore.getInstance().putString(url, activities);
    }
    return ResponseParser.parseActivityList(activities, 1, false);
  }

  public static List fetchScenes(int pageIndex, int pageSize, int uid){
    // Page size is a parameter here: pageIndex 2 with pageSize 15 gives cursor 30 and offset 15.
    return ResponseParser.parseChannels(HttpHelper.fetchTextWithToken("http://www.musicfeed.example/v2/scene.do?method=fetchScenes&uid=" + uid + "&cursor=" + pageIndex * pageSize + "&offset=" + pageSize + "&dv=Android_wandoujia&vr=3.0.0"));
  }

  public static List fetchUserAct(int pageIndex, int uid){
    // Pages hold 50 entries, so page 1 starts at cursor 50.
    return ResponseParser.parseActivityList(HttpHelper.fetchTextWithToken("http://www.musicfeed.example/v2/scene.do?method=fetchUserAct&cursor=" + pageIndex * 50 + "&offset=50&uid=" + uid + "&dv=Android_wandoujia&vr=3.0.0"), 2, false);
  }

  public static List getPublicPlaylist(int pageIndex, int sceneId){
    return ResponseParser.parseActivityList(HttpHelper.fetchTextWithToken("http://www.musicfeed.example/v2/scene.do?method=getPublicPlaylist&sid=" + sceneId + "&stype=99&cursor=" + pageIndex * 20 + "&offset=20&dv=Android_wandoujia&vr=3.0.0"), 0, false);
  }
}
