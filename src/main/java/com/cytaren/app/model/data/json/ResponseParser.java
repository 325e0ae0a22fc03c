/*
 * Turns JSON response strings from the server into beans (SongInfo, UserInfo, ChatSession,
 * ChatMessage, Product, Badge, VersionInfo), into lists of them, or into single strings. Each
 * public method parses its own input with org.json, reads fixed keys and catches exceptions
 * itself. On failure it returns a fallback such as an empty or partly filled list, null, "-1",
 * "0", 0, or a UserInfo carrying errorMessage. Two success conventions recur: a string returnCode
 * of "0000" with the payload under "object", and an integer status of 200 with the payload under
 * "response". parseActivityList is the only caller of the private parseActivity: it reads the
 * optional lookup arrays from response.extra once, then passes them to parseActivity for each
 * activity, which joins them onto the activity by id. The class holds no state, and its three
 * static synchronized methods run one at a time on the class lock.
 */
package com.cytaren.app.model.data.json;

import com.cytaren.app.bean.Badge;
import com.cytaren.app.bean.ChatMessage;
import com.cytaren.app.bean.ChatSession;
import com.cytaren.app.bean.Product;
import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.bean.VersionInfo;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.file.AppUtils;
import com.cytaren.app.model.file.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API响应解析器
 */
public final class ResponseParser {

    // ========== 私有工具方法 ==========

    private static SongInfo parseActivity(JSONObject activity, int kind, JSONArray userList, JSONArray playList, JSONArray musicList, JSONArray actCountList) {
        // Everything below runs in one try. Any missing required key or wrong type prints the
        // stack trace and returns null, and parseActivityList then leaves that activity out of its
        // result.
        try {
            SongInfo si = new SongInfo();
            si.sourceType = kind;
            JSONObject context = null;
            // context arrives as a JSON string. It is parsed and put back into the activity as an
            // object, so the rawJson taken next embeds it as a nested object rather than as an
            // escaped string.
            if (activity.has("context")) {
                context = new JSONObject(activity.getString("context"));
                activity.put("context", context);
            }

            // rawJson snapshots the activity at this point, with context already nested; the subs
            // step further down may rebuild it.
            si.rawJson = activity.toString();
            // id falls back to "0" when the activity has neither an id nor a uid key, and id wins
            // when both exist.
            si.id = "0";
            if (activity.has("id")) {
                si.id = activity.getString("id");
            } else if (activity.has("uid")) {
                si.id = activity.getString("uid");
            }
            // The parent and root lookups have their own try, so a malformed map only loses
            // parentId and rootId and does not discard the whole activity.
            try {
                if (context != null && context.has("map")) {
                    JSONObject map = context.getJSONObject("map");
                    if (map.has("parent")) {
                        JSONObject parent = map.getJSONObject("parent");
                        String pid = "";
                        if (parent.has("id")) {
                            pid = parent.getString("id");
                        } else if (parent.has("uid")) {
                            pid = parent.getString("uid");
                        }
                        // An empty or "0" parent id counts as no parent and leaves parentId as
                        // SongInfo initialised it.
                        if (!pid.equals("") && !pid.equals("0")) {
                            si.parentId = pid;
                        }
                    }
                    if (map.has("root")) {
                        JSONObject root = map.getJSONObject("root");
                        String rid = "";
                        if (root.has("id")) {
                            rid = root.getString("id");
                        } else if (root.has("uid")) {
                            rid = root.getString("uid");
                        }
                        // The root follows the same rule: "" and "0" leave rootId unchanged, and
                        // that value later decides which id the listen-count lookup uses.
                        if (!rid.equals("") && !rid.equals("0")) {
                            si.rootId = rid;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // From here on, keys are read with get methods, so version, predicate, subject,
            // subjectText, object, objectText, objectType, whom, whomText, relatedTo,
            // relatedToType, relatedToUid and relatedToText are all required. A missing one ends
            // in the null return.
            int version = activity.getInt("version");
            si.predicate = activity.getInt("predicate");
            si.userId = activity.getInt("subject");
            si.userName = activity.getString("subjectText");
            si.sceneId = activity.getInt("object");
            // objectIdCopy stays equal to sceneId. sceneName and objectTextCopy start equal, and
            // the playList join may later replace both together.
            si.objectIdCopy = si.sceneId;

            // objectUid is optional, unlike the object fields around it.
            if (activity.has("objectUid")) {
                si.objectUid = activity.getString("objectUid");
            }
            si.sceneName = activity.getString("objectText");
            si.objectTextCopy = si.sceneName;
            si.objectType = activity.getInt("objectType");
            si.whomId = activity.getInt("whom");
            si.whomText = activity.getString("whomText");
            si.relatedToId = activity.getInt("relatedTo");
            si.relatedToType = activity.getInt("relatedToType");
            si.relatedToUid = activity.getString("relatedToUid");
            si.relatedToText = activity.getString("relatedToText");

            // Without dateCreated, the insert time becomes the current date-time from AppUtils.
            // dateCreatedCopy mirrors insertTime in both cases.
            if (activity.has("dateCreated")) {
                si.insertTime = activity.getString("dateCreated");
                si.dateCreatedCopy = si.insertTime;
            } else {
                si.insertTime = AppUtils.getCurrentDateTime();
                si.dateCreatedCopy = si.insertTime;
            }
            // getString here is unconditional, so an activity without a context key reaches the
            // catch and returns null, even though the earlier has check let it through.
            si.context = activity.getString("context");

            // Where mediaId and musicCode come from depends on version. Versions 0 and 1 take
            // relatedToId and relatedToUid. Version 2 does the same when relatedToType is 97, and
            // reads context.media.id and context.media.mid when it is 98. Any other version or
            // type leaves both as SongInfo initialised them.
            if (version == 0 || version == 1) {
                si.mediaId = si.relatedToId;
                si.musicCode = si.relatedToUid;
            } else if (version == 2) {
                if (si.relatedToType == 97) {
                    si.mediaId = si.relatedToId;
                    si.musicCode = si.relatedToUid;
                } else if (si.relatedToType == 98) {
                    si.mediaId = context.getJSONObject("media").getInt("id");
                    si.musicCode = context.getJSONObject("media").getString("mid");
                }
            }

            // The user loop does not break: one entry can match both subject and whom, and if ids
            // repeat, the last matching entry wins. For example, userList [{id 5}, {id 7}] with
            // subject 5 and whom 7 fills userAvatar and subjectLevel from the first entry and
            // whomImage and whomLevel from the second.
            if (userList != null) {
                for (int i = 0; i < userList.length(); i++) {
                    if (userList.getJSONObject(i).getInt("id") == si.userId) {
                        si.userAvatar = userList.getJSONObject(i).getString("uimg");
                        si.subjectLevel = userList.getJSONObject(i).getInt("level");
                    }
                    if (userList.getJSONObject(i).getInt("id") == si.whomId) {
                        si.whomImage = userList.getJSONObject(i).getString("uimg");
                        si.whomLevel = userList.getJSONObject(i).getInt("level");
                    }
                }
            }

            // The first playlist entry whose id equals the object id replaces sceneName and
            // objectTextCopy with its title. cover becomes "" when that entry has none, and stays
            // untouched when no entry matches.
            if (playList != null) {
                for (int i = 0; i < playList.length(); i++) {
                    if (playList.getJSONObject(i).getInt("id") == si.sceneId) {
                        si.sceneName = playList.getJSONObject(i).getString("title");
                        si.objectTextCopy = si.sceneName;
                        if (playList.getJSONObject(i).has("cover")) {
                            si.cover = playList.getJSONObject(i).getString("cover");
                        } else {
                            si.cover = "";
                        }
                        break;
                    }
                }
            }

            // Listen counts are keyed by auuid. When rootId is not "0", the count of the root
            // activity is used; otherwise the count for this activity's own id is used. The loop
            // has no break, so the last matching entry wins.
            if (actCountList != null) {
                for (int i = 0; i < actCountList.length(); i++) {
                    JSONObject jobj = actCountList.getJSONObject(i);
                    if (!si.rootId.equals("0")) {
                        if (jobj.getString("auuid").equals(si.rootId)) {
                            si.listenCount = jobj.getInt("lis_count");
                        }
                    } else {
                        if (jobj.getString("auuid").equals(si.id)) {
                            si.listenCount = jobj.getInt("lis_count");
                        }
                    }
                }
            }

            // The musicList join matches on musicCode, so it depends on the version branch above
            // having set it. A match overwrites mediaId and relatedToId with the list's mid, and
            // relatedToText with the music name, so list values take precedence over the
            // activity's own relatedTo fields. Only the first match is used.
            for (int i = 0; musicList != null && i < musicList.length(); i++) {
                if (musicList.getJSONObject(i).getString("musiccode").equals(si.musicCode)) {
                    si.musicName = musicList.getJSONObject(i).getString("musicname");
                    si.relatedToText = si.musicName;
                    si.singerName = musicList.getJSONObject(i).getString("singername");
                    si.mediaId = musicList.getJSONObject(i).getInt("mid");
                    si.relatedToId = si.mediaId;
                    si.musicCapital = musicList.getJSONObject(i).getString("musicname_capital");
                    si.singerCapital = musicList.getJSONObject(i).getString("singername_capital");
                    si.image = musicList.getJSONObject(i).getString("albumpicurl");
                    si.artistPicUrl = musicList.getJSONObject(i).getString("artistpicurl");
                    si.artistPicUrlCopy = si.artistPicUrl;
                    si.dateCreatedCopy = si.insertTime;
                    break;
                }
            }

            si.subs = new ArrayList<>();
            if (activity.has("subs")) {
                // rawJson is rebuilt with subs replaced by an empty string, so the stored JSON no
                // longer carries the nested sub-activities; they survive only as the SongInfo list
                // built next.
                JSONObject activityCopy = new JSONObject(si.rawJson);
                activityCopy.put("subs", "");
                si.rawJson = activityCopy.toString();
                JSONArray subs = activity.getJSONArray("subs");
                // Each sub becomes a small SongInfo holding id, subject and subject name. It is
                // added only if its subject is found in userList, so subs whose user is missing
                // are dropped, and so are all subs when userList is null.
                for (int j = 0; j < subs.length(); j++) {
                    JSONObject js = subs.getJSONObject(j);
                    SongInfo tmpSi = new SongInfo();
                    tmpSi.id = js.getString("id");
                    tmpSi.userId = js.getInt("subject");
                    tmpSi.userName = js.getString("subjectText");
                    for (int i = 0; userList != null && i < userList.length(); i++) {
                        if (userList.getJSONObject(i).getInt("id") == tmpSi.userId) {
                            tmpSi.userAvatar = userList.getJSONObject(i).getString("uimg");
                            tmpSi.subjectLevel = userList.getJSONObject(i).getInt("level");
                            si.subs.add(tmpSi);
                            break;
                        }
                    }
                }
            }
            // When no sub survived and the subject differs from whom, the activity's own subject
            // is added as the single sub, carrying the avatar and level found by the user join.
            // For example, subject 5 with whom 7 and no usable subs gives one sub for user 5,
            // while subject 5 with whom 5 leaves the list empty.
            if (si.subs == null || si.subs.size() == 0) {
                if (si.userId != si.whomId) {
                    if (si.subs == null) {
                        si.subs = new ArrayList<>();
                    }
                    SongInfo tmpSi = new SongInfo();
                    tmpSi.userId = si.userId;
                    tmpSi.userName = si.userName;
                    tmpSi.userAvatar = si.userAvatar;
                    tmpSi.subjectLevel = si.subjectLevel;
                    si.subs.add(tmpSi);
                }
            }

            return si;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ========== 通用方法 ==========

    public static String parseReturnCode(String jsonStr) {
        // Returns the returnCode string as sent. It returns "-1" when the text does not parse or
        // has no returnCode key, and parseSnsBind relies on this to decide whether to parse again.
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            return jobj.getString("returnCode");
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * Returns the status integer, or -1 for null input, unparsable text or a missing status key.
     */
    public static int parseStatus(String jsonStr) {
        try {
            if (jsonStr != null) {
                JSONObject jobj = new JSONObject(jsonStr);
                return jobj.getInt("status");
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    // ========== 登录注册相关 ==========

    public static UserInfo parseLoginResult(String jsonStr) {
        // Builds a UserInfo from a returnCode-style login response. The result is never null:
        // failures are reported through returnCode and errorMessage.
        UserInfo user = new UserInfo();
        try {
            // Blank input is treated as a network failure. Only errorMessage is set, and
            // returnCode keeps its initial value.
            if (AppUtils.isBlank(jsonStr)) {
                user.errorMessage = "请检查网络!";
            } else {
                JSONObject jobj = new JSONObject(jsonStr);
                user.returnCode = jobj.getString("returnCode");
                // On "0000" the user fields come from object. dc_leveldes and dc_usercover are
                // optional, falling back to "" and "usercover.jpg". Every other field is required,
                // and a missing one jumps to the catch.
                if (user.returnCode.equals("0000")) {
                    JSONObject jobjUser = jobj.getJSONObject("object");
                    user.userId = jobjUser.getInt("dn_id");
                    user.nickname = jobjUser.getString("dc_nickname");
                    user.city = jobjUser.getString("dc_city");
                    user.sex = jobjUser.getInt("dc_sex");
                    user.level = jobjUser.getInt("dn_level");
                    if (jobjUser.has("dc_leveldes")) {
                        user.levelDesc = jobjUser.getString("dc_leveldes");
                    } else {
                        user.levelDesc = "";
                    }
                    user.avatarUrl = jobjUser.getString("dc_image");
                    if (jobjUser.has("dc_usercover")) {
                        user.userCover = jobjUser.getString("dc_usercover");
                    } else {
                        user.userCover = "usercover.jpg";
                    }
                    // The token is the response's dc_usercode; parseProfileWithCode takes it from
                    // its caller instead.
                    user.token = jobjUser.getString("dc_usercode");
                    user.snsSave = jobjUser.getString("dc_snssave");
                    user.snsBind = jobjUser.getString("dc_snsbind");
                    user.defaultFlag = AppConstants.defaultFlag;
                } else if (user.returnCode.equals("0001") || user.returnCode == "0001") {
                    user.errorMessage = "对不起! 服务异常!";
                } else if (user.returnCode.equals("0002") || user.returnCode == "0002") {
                    user.errorMessage = "您的用户名或密码错误!";
                } else if (user.returnCode.equals("0003") || user.returnCode == "0003") {
                    user.errorMessage = "您的用户名或密码错误!";
                } else if (user.returnCode.equals("0007") || user.returnCode == "0007") {
                    user.errorMessage = "这个邮箱已经被使用了!";
                } else if (user.returnCode.equals("0015") || user.returnCode == "0015") {
                    user.errorMessage = "您的邮箱未激活!";
                } else if (user.returnCode.equals("1001") || user.returnCode == "1001") {
                    user.errorMessage = "对不起! 这个昵称已经被注册了!";
                } else {
                    user.errorMessage = "对不起! 未知错误!";
                }
            }
        } catch (Exception e) {
            // Any parse or key error overwrites returnCode with "-1", even after "0000" was read,
            // so a half-filled user is never reported with the success code.
            user.returnCode = "-1";
            user.errorMessage = "对不起! 未知错误!";
        }
        return user;
    }

    // ========== 用户资料相关 ==========

    public static UserInfo parseProfileWithCode(String jsonStr, String usercode) {
        // Fills the same UserInfo fields as parseLoginResult, but from a status-style response
        // with status 200 and the data under response.
        UserInfo user = new UserInfo();
        try {
            if (AppUtils.isBlank(jsonStr)) {
                user.errorMessage = "请检查网络!";
            } else {
                JSONObject jobj = new JSONObject(jsonStr);
                int status = jobj.getInt("status");
                if (status == 200) {
                    // A 200 status is translated to the "0000" returnCode that parseLoginResult
                    // sets on success, so both results can be checked the same way.
                    user.returnCode = "0000";
                    JSONObject jobjUser = jobj.getJSONObject("response");
                    user.userId = jobjUser.getInt("dn_id");
                    user.nickname = jobjUser.getString("dc_nickname");
                    user.city = jobjUser.getString("dc_city");
                    user.sex = jobjUser.getInt("dc_sex");
                    user.level = jobjUser.getInt("dn_level");
                    if (jobjUser.has("dc_leveldes")) {
                        user.levelDesc = jobjUser.getString("dc_leveldes");
                    } else {
                        user.levelDesc = "";
                    }
                    user.avatarUrl = jobjUser.getString("dc_image");
                    if (jobjUser.has("dc_usercover")) {
                        user.userCover = jobjUser.getString("dc_usercover");
                    } else {
                        user.userCover = "usercover.jpg";
                    }
                    // The token is the usercode argument, not a value from the response.
                    user.token = usercode;
                    user.snsSave = jobjUser.getString("dc_snssave");
                    user.snsBind = jobjUser.getString("dc_snsbind");
                    user.defaultFlag = AppConstants.defaultFlag;
                } else {
                    user.errorMessage = "对不起! 未知错误!";
                }
            }
        } catch (Exception e) {
            user.returnCode = "-1";
            user.errorMessage = "对不起! 未知错误!";
        }
        return user;
    }

    /**
     * Static synchronized, so it shares the class lock with parseChatSessions and parseChannels.
     * isObject selects whether response.data is a single activity object or an array of them. The
     * result holds SongInfo entries and is empty for null input.
     */
    public static synchronized List parseActivityList(String jsonStr, int kind, boolean isObject) {
        List result = new ArrayList();
        if (jsonStr != null) {
            try {
                JSONObject jobj = new JSONObject(jsonStr);
                JSONObject jobjRsp = jobj.getJSONObject("response");

                JSONArray activities = null;
                JSONObject activity = null;
                if (isObject) {
                    activity = jobjRsp.getJSONObject("data");
                } else {
                    activities = jobjRsp.getJSONArray("data");
                }

                JSONArray userList = null;
                JSONArray playList = null;
                JSONArray musicList = null;
                JSONArray actCountList = null;
                // extra and each of its four arrays are optional. Any absent one stays null, and
                // parseActivity then skips that join.
                if (jobjRsp.has("extra")) {

                    if (jobjRsp.getJSONObject("extra").has("userlist")) {
                        userList = jobjRsp.getJSONObject("extra").getJSONArray("userlist");
                    }
                    if (jobjRsp.getJSONObject("extra").has("playlist")) {
                        playList = jobjRsp.getJSONObject("extra").getJSONArray("playlist");
                    }
                    if (jobjRsp.getJSONObject("extra").has("musiclist")) {
                        musicList = jobjRsp.getJSONObject("extra").getJSONArray("musiclist");
                    }
                    if (jobjRsp.getJSONObject("extra").has("actcount")) {
                        actCountList = jobjRsp.getJSONObject("extra").getJSONArray("actcount");
                    }
                }

                // Activities that parseActivity cannot read come back null and are left out, so
                // the result can be shorter than data. An exception here, such as a missing
                // response or data key, keeps whatever entries were already added.
                if (isObject) {
                    SongInfo si = parseActivity(activity, kind, userList, playList, musicList, actCountList);
                    if (si != null)
                        result.add(si);
                } else {
                    for (int i = 0; i < activities.length(); i++) {
                        SongInfo si = parseActivity(activities.getJSONObject(i), kind, userList, playList, musicList, actCountList);
                        if (si != null)
                            result.add(si);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads a returnCode-style profile of any user, including its relation to the current user and
     * its follower and following counts. Only dn_id, dc_nickname, dc_city, dn_level and dc_image
     * are required; every other field is copied only when present, otherwise UserInfo keeps its
     * initial value.
     */
    public static UserInfo parseUserProfile(String jsonStr) {
        UserInfo user = new UserInfo();
        try {
            JSONObject jobj = new JSONObject(jsonStr);

            user.returnCode = jobj.getString("returnCode");
            if (user.returnCode.equals("0000") || user.returnCode == "0000") {
                JSONObject jobjUser = jobj.getJSONObject("object");
                if (jobjUser != null) {
                    user.userId = jobjUser.getInt("dn_id");
                    user.nickname = jobjUser.getString("dc_nickname");
                    if (jobjUser.has("dc_leveldes")) {
                        user.levelDesc = jobjUser.getString("dc_leveldes");
                    }
                    user.city = jobjUser.getString("dc_city");
                    if (jobjUser.has("dc_sex")) {
                        user.sex = jobjUser.getInt("dc_sex");
                    }
                    user.level = jobjUser.getInt("dn_level");
                    user.avatarUrl = jobjUser.getString("dc_image");
                    if (jobjUser.has("dc_snsbind")) {
                        user.snsBind = jobjUser.getString("dc_snsbind");
                    }
                    // 获取用户和我的关系
                    if (jobjUser.has("relation")) {
                        user.relationState = jobjUser.getString("relation");
                    }
                    if (jobjUser.has("dc_usercover")) {
                        user.userCover = jobjUser.getString("dc_usercover");
                    }
                    if (jobjUser.has("dc_snssave")) {
                        user.snsSave = jobjUser.getString("dc_snssave");
                    }
                    // 获取用户的粉丝数与关注数量
                    if (jobjUser.has("dn_fanscount")) {
                        user.fansCount = jobjUser.getInt("dn_fanscount");
                    }
                    if (jobjUser.has("dn_attcount")) {
                        user.concernCount = jobjUser.getInt("dn_attcount");
                    }
                }
            } else if (user.returnCode.equals("0001") || user.returnCode == "0001") {
                user.errorMessage = "对不起! 服务异常!";
            } else if (user.returnCode.equals("0002") || user.returnCode == "0002") {
                user.errorMessage = "您的用户名或密码错误!";
            } else if (user.returnCode.equals("0003") || user.returnCode == "0003") {
                user.errorMessage = "您的用户名或密码错误!";
            } else if (user.returnCode.equals("0007") || user.returnCode == "0007") {
                user.errorMessage = "这个邮箱已经被使用了!";
            } else if (user.returnCode.equals("0015") || user.returnCode == "0015") {
                user.errorMessage = "您的邮箱未激活!";
            } else if (user.returnCode.equals("1001") || user.returnCode == "1001") {
                user.errorMessage = "对不起! 这个昵称已经被注册了!";
            } else {
                user.errorMessage = "对不起! 未知错误!";
            }

        } catch (Exception e) {
            // As in parseLoginResult, any exception replaces returnCode with "-1".
            user.returnCode = "-1";
            user.errorMessage = "对不起! 未知错误!";
        }
        return user;
    }

    // 解析用户列表的返回结果
    public static List parseUserList(String jsonStr) {
        // Returns UserInfo entries only for a "0000" returnCode; any other code gives an empty
        // list.
        List result = new ArrayList();
        if (jsonStr != null) {
            try {
                JSONObject jobj = new JSONObject(jsonStr);
                final String returnCode = jobj.getString("returnCode");
                if (returnCode.equals("0000")) {
                    JSONObject userObject = null;
                    Boolean isAvailableUserObject = false;

                    // object is optional and is used only for its count further down.
                    if (jobj.has("object")) {
                        userObject = jobj.getJSONObject("object");
                        isAvailableUserObject = true;
                    }

                    // list is required even on success; without it the method returns an empty
                    // list.
                    JSONArray users = jobj.getJSONArray("list");
                    if (users != null) {
                        for (int i = 0; i < users.length(); i++) {
                            UserInfo ui = new UserInfo();
                            if (users.getJSONObject(i).has("dc_image")) {
                                ui.avatarUrl = users.getJSONObject(i).getString("dc_image");
                            }
                            if (users.getJSONObject(i).has("dc_nickname")) {
                                ui.nickname = users.getJSONObject(i).getString("dc_nickname");
                            }
                            if (users.getJSONObject(i).has("dc_sex")) {
                                ui.sex = users.getJSONObject(i).getInt("dc_sex");
                            }
                            if (users.getJSONObject(i).has("dc_city")) {
                                ui.city = users.getJSONObject(i).getString("dc_city");
                            }
                            if (users.getJSONObject(i).has("dn_level")) {
                                ui.level = users.getJSONObject(i).getInt("dn_level");
                            }
                            // userid is preferred over dn_id. With neither key, userId keeps its
                            // initial value.
                            if (users.getJSONObject(i).has("userid")) {
                                ui.userId = users.getJSONObject(i).getInt("userid");
                            } else if (users.getJSONObject(i).has("dn_id")) {
                                ui.userId = users.getJSONObject(i).getInt("dn_id");
                            }

                            // The same object.count is copied into fansCount of every user, so all
                            // entries carry one number. For example, count 12 over three users
                            // gives each of them fansCount 12.
                            if (isAvailableUserObject && userObject.has("count")) {
                                ui.fansCount = userObject.getInt("count");
                            }
                            // tag is stored in relationState, as in the recommend and friend
                            // lists.
                            if (users.getJSONObject(i).has("tag")) {
                                ui.relationState = users.getJSONObject(i).getString("tag");
                            }

                            result.add(ui);
                        }
                    }
                }
            } catch (Exception e) {
                // Entries parsed before an exception stay in the returned list.
                e.printStackTrace();
            }
        }
        return result;
    }

    // 解析带描述与标签的用户列表
    public static List parseRecommendList(String jsonStr) {
        // Reads a top-level response array. Unparsable input gives an empty list, and each field
        // is copied only when present.
        List result = new ArrayList();
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            JSONArray users = jobj.getJSONArray("response");
            if (users != null) {
                for (int i = 0; i < users.length(); i++) {
                    UserInfo ui = new UserInfo();
                    if (users.getJSONObject(i).has("dn_id")) {
                        ui.userId = users.getJSONObject(i).getInt("dn_id");
                    }
                    if (users.getJSONObject(i).has("dc_image")) {
                        ui.avatarUrl = users.getJSONObject(i).getString("dc_image");
                    }
                    if (users.getJSONObject(i).has("dc_nickname")) {
                        ui.nickname = users.getJSONObject(i).getString("dc_nickname");
                    }
                    if (users.getJSONObject(i).has("dc_userdes")) {
                        // The user description is stored in levelDesc, and "tag" in relationState.
                        ui.levelDesc = users.getJSONObject(i).getString("dc_userdes");
                    }
                    if (users.getJSONObject(i).has("tag")) {
                        ui.relationState = users.getJSONObject(i).getString("tag");
                    }

                    result.add(ui);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 获取好友列表
    public static List parseFriendList(String jsonStr) {
        // Friends are read from response.friends, and only when status is 200; otherwise the list
        // is empty. Each field is optional.
        List result = new ArrayList();
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            final int status = jobj.getInt("status");
            if (status == 200) {
                JSONArray users = jobj.getJSONObject("response").getJSONArray("friends");
                if (users != null) {
                    for (int i = 0; i < users.length(); i++) {
                        UserInfo ui = new UserInfo();
                        if (users.getJSONObject(i).has("dc_image")) {
                            ui.avatarUrl = users.getJSONObject(i).getString("dc_image");
                        }
                        if (users.getJSONObject(i).has("dc_nickname")) {
                            ui.nickname = users.getJSONObject(i).getString("dc_nickname");
                        }
                        if (users.getJSONObject(i).has("dn_level")) {
                            ui.level = users.getJSONObject(i).getInt("dn_level");
                        }
                        if (users.getJSONObject(i).has("dn_id")) {
                            ui.userId = users.getJSONObject(i).getInt("dn_id");
                        }
                        if (users.getJSONObject(i).has("tag")) {
                            ui.relationState = users.getJSONObject(i).getString("tag");
                        }
                        if (users.getJSONObject(i).has("dc_city")) {
                            ui.city = users.getJSONObject(i).getString("dc_city");
                        }
                        result.add(ui);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 解析source为3的target与uid对，同一target的uid以"_"连接
    public static List parseRelationPairs(String jsonStr) {
        List result = new ArrayList();
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            final int status = jobj.getInt("status");
            if (status == 200) {
                // Pairs come from response.data, and only when status is 200.
                JSONArray relationPairs = jobj.getJSONObject("response").getJSONArray("data");
                if (relationPairs != null) {
                    for (int i = 0; i < relationPairs.length(); i++) {
                        // Entries lacking source, target or uid are skipped, and of the rest only
                        // source 3 is kept.
                        if (relationPairs.getJSONObject(i).has("source") && relationPairs.getJSONObject(i).has("target") && relationPairs.getJSONObject(i).has("uid")) {
                            final int source = relationPairs.getJSONObject(i).getInt("source");
                            if (source == 3) {
                                // Each kept entry becomes a two-element array {target, uid}. An
                                // earlier pair with the same target is removed, its uid is joined
                                // in front with "_", and the merged pair goes to the end. For
                                // example, (a,1), (b,2), (a,3) yields [b,2] then [a,1_3].
                                String[] relationPair = new String[2];
                                relationPair[0] = relationPairs.getJSONObject(i).getString("target");
                                relationPair[1] = relationPairs.getJSONObject(i).getString("uid");
                                // find duplicate
                                for (int j = 0; j < result.size(); j++) {
                                    final String target = ((String[]) result.get(j))[0];
                                    if (target.equals(relationPair[0])) {
                                        relationPair[1] = ((String[]) result.get(j))[1] + "_" + relationPair[1];
                                        result.remove(j);
                                        break;
                                    }
                                }
                                result.add(relationPair);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 解析from与uid对，同一from的uid以"_"连接
    public static List parseFromUidPairs(String jsonStr) {
        List result = new ArrayList();
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            final int status = jobj.getInt("status");
            if (status == 200) {
                JSONArray relationPairs = jobj.getJSONObject("response").getJSONArray("data");
                if (relationPairs != null) {
                    for (int i = 0; i < relationPairs.length(); i++) {
                        if (relationPairs.getJSONObject(i).has("from") && relationPairs.getJSONObject(i).has("uid")) {
                            // Entries lacking from or uid are skipped, and there is no source
                            // filter here. Pairs with the same from merge as in
                            // parseRelationPairs: (x,1), (x,2) yields a single [x,1_2].
                            String[] relationPair = new String[2];
                            relationPair[0] = relationPairs.getJSONObject(i).getString("from");
                            relationPair[1] = relationPairs.getJSONObject(i).getString("uid");
                            // find duplicate
                            for (int j = 0; j < result.size(); j++) {
                                final String from = ((String[]) result.get(j))[0];
                                if (from.equals(relationPair[0])) {
                                    relationPair[1] = ((String[]) result.get(j))[1] + "_" + relationPair[1];
                                    result.remove(j);
                                    break;
                                }
                            }
                            result.add(relationPair);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // ========== 消息相关 ==========

    public static String parseMessageId(String jsonStr) {
        // msgid is read as an integer and returned as its decimal string. The result stays "0" for
        // a code other than "0000" or for any error.
        String msgid = "0";
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            if (jobj.getString("returnCode").equals("0000")) {
                msgid = String.valueOf(jobj.getJSONObject("object").getInt("msgid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgid;
    }

    /**
     * Static synchronized, sharing the class lock with parseActivityList and parseChannels. Reads
     * a top-level list without checking any return code. Every field is required, so a missing one
     * stops parsing and returns the sessions added before it.
     */
    public static synchronized List parseChatSessions(String jsonStr) {
        List result = new ArrayList();
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            JSONArray sessions = jobj.getJSONArray("list");
            if (sessions != null) {
                for (int i = 0; i < sessions.length(); i++) {
                    ChatSession session = new ChatSession();
                    session.messageId = sessions.getJSONObject(i).getInt("msgid");
                    session.content = sessions.getJSONObject(i).getString("dc_content");
                    // msgcount is kept as a string, not parsed into a number.
                    session.msgCount = sessions.getJSONObject(i).getString("msgcount");
                    session.userId = sessions.getJSONObject(i).getInt("dn_user_id");
                    session.nickname = sessions.getJSONObject(i).getString("dc_nickname");
                    session.avatarUrl = sessions.getJSONObject(i).getString("dc_image");
                    session.insertTime = sessions.getJSONObject(i).getString("dd_inserttime");
                    result.add(session);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each message carries both participants: the sender-side user fields plus the other user's
     * id, nickname and image. All nine keys are required; the first entry missing one ends the
     * loop, and the messages already added are returned.
     */
    public static List parseChatMessages(String jsonStr) {
        List result = new ArrayList();
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            JSONArray messages = jobj.getJSONArray("list");
            if (messages != null) {
                for (int i = 0; i < messages.length(); i++) {
                    ChatMessage message = new ChatMessage();
                    message.messageId = messages.getJSONObject(i).getInt("dn_message_id");
                    message.insertTime = messages.getJSONObject(i).getString("dd_inserttime");
                    message.content = messages.getJSONObject(i).getString("dc_content");
                    message.userId = messages.getJSONObject(i).getInt("dn_user_id");
                    message.userNickname = messages.getJSONObject(i).getString("user_nickname");
                    message.userImage = messages.getJSONObject(i).getString("user_image");
                    message.otherUserId = messages.getJSONObject(i).getInt("dn_userother_id");
                    message.otherNickname = messages.getJSONObject(i).getString("other_nickname");
                    message.otherImage = messages.getJSONObject(i).getString("other_image");
                    result.add(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // ========== 计数相关 ==========

    public static int parseResponseCount(String jsonStr) {
        // Returns the integer under the key "3" of response, or 0 for null input or any failure.
        // The exception is dropped without printing.
        int count = 0;
        try {
            if (jsonStr != null) {
                JSONObject jobj = new JSONObject(jsonStr);
                JSONObject jResponse = jobj.getJSONObject("response");
                count = jResponse.getInt("3");
            }
        } catch (Exception e) {
        }
        return count;
    }

    // ========== 分享授权相关 ==========

    public static String parseSnsBind(String jsonStr) {
        // parseReturnCode parses the text once to check for "0000", and it is parsed again here to
        // read object.dc_snsbind. A null result means either a failed code or a missing field.
        String snsBinds = null;
        String returnCode = parseReturnCode(jsonStr);
        if (returnCode.equals("0000")) {
            try {
                JSONObject jobj = new JSONObject(jsonStr);
                JSONObject jobjUser = jobj.getJSONObject("object");
                snsBinds = jobjUser.getString("dc_snsbind");
            } catch (Exception e) {
            }
        }
        return snsBinds;
    }

    /**
     * Reads the same field from a response object, with no return-code check. Returns null on any
     * failure.
     */
    public static String parseSnsBindDirect(String jsonStr) {
        String snsBinds = null;
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            JSONObject jobjUser = jobj.getJSONObject("response");
            snsBinds = jobjUser.getString("dc_snsbind");
        } catch (Exception e) {
        }
        return snsBinds;
    }

    // ========== 封面相关 ==========

    public static String parseUserCover(String jsonStr) {
        // Returns dc_usercover of response, or null when it is missing or unparsable. Unlike the
        // login parsers, there is no "usercover.jpg" fallback here.
        String userCover = null;
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            JSONObject jobjUser = jobj.getJSONObject("response");
            userCover = jobjUser.getString("dc_usercover");
        } catch (Exception e) {
        }
        return userCover;
    }

    // ========== 分类相关 ==========

    public static synchronized List parseChannels(String jsonStr) {
        // Static synchronized, sharing the class lock with parseActivityList and
        // parseChatSessions. Builds a Product for each entry of the top-level response array; id,
        // title and stype are required, and a failure keeps the products already added.
        List result = new ArrayList();
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            JSONArray products = jobj.getJSONArray("response");
            if (products != null) {
                for (int i = 0; i < products.length(); i++) {
                    Product p = new Product();
                    p.id = products.getJSONObject(i).getInt("id");
                    p.title = products.getJSONObject(i).getString("title");
                    // The stype value is stored in sceneType. 0 becomes 98 and 1 becomes 96; any other
                    // value is kept as received.
                    p.sceneType = products.getJSONObject(i).getInt("stype");
                    // 将stype映射为内部类型值
                    if (p.sceneType == 0) {
                        p.sceneType = 98;
                    } else if (p.sceneType == 1) {
                        p.sceneType = 96;
                    }
                    // drawableIndex holds the category index derived from the id, not a value from the
                    // response.
                    p.drawableIndex = DataUtils.toCategoryIndex(p.id);
                    result.add(p);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // ========== 音乐相关 ==========

    // 解析带来源的歌曲列表
    public static List parseMusicList(String jsonStr) {
        // Reads a top-level list. All four dc_ keys are required per entry, and a failure keeps
        // the songs already added.
        List result = new ArrayList();
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            JSONArray musics = jobj.getJSONArray("list");
            if (musics != null) {
                for (int i = 0; i < musics.length(); i++) {
                    SongInfo si = new SongInfo();
                    // The code goes into musicCode. mediaId is fixed at 0 and
                    // sourceType at 5 for every entry.
                    si.musicCode = musics.getJSONObject(i).getString("dc_musiccode");
                    si.musicName = musics.getJSONObject(i).getString("dc_musicname");
                    si.singerName = musics.getJSONObject(i).getString("dc_singername");
                    si.musicFrom = musics.getJSONObject(i).getString("dc_musicfrom");
                    si.mediaId = 0;
                    si.artistPicUrlCopy = "";
                    si.musicExtra = "";
                    si.sourceType = 5;

                    result.add(si);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 解析带mid与大写名称的歌曲列表
    public static List parseMusicSearchResults(String jsonStr) {
        // Reads a top-level response array. mid, the code and both capital-name fields are
        // required for each entry.
        List result = new ArrayList();
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            JSONArray musics = jobj.getJSONArray("response");
            if (musics != null) {
                for (int i = 0; i < musics.length(); i++) {
                    SongInfo si = new SongInfo();
                    si.musicName = musics.getJSONObject(i).getString("dc_musicname");
                    si.singerName = musics.getJSONObject(i).getString("dc_singername");
                    // Unlike parseMusicList, this fills musicCode and a real mediaId. Every entry
                    // gets sourceType 5.
                    si.mediaId = musics.getJSONObject(i).getInt("mid");
                    si.musicCode = musics.getJSONObject(i).getString("dc_musiccode");
                    si.musicCapital = musics.getJSONObject(i).getString("dc_musicname_capital");
                    si.singerCapital = musics.getJSONObject(i).getString("dc_singername_capital");
                    si.artistPicUrlCopy = "";
                    si.musicExtra = "";
                    si.sourceType = 5;

                    result.add(si);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // ========== Badge统计相关 ==========

    public static List parseCategories(String jsonStr) {
        // Each entry of the top-level data array becomes a Badge with its type and subcount;
        // subcount is kept as a string. type and subcount are both required.
        List result = new ArrayList();
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            JSONArray categories = jobj.getJSONArray("data");
            if (categories != null) {
                for (int i = 0; i < categories.length(); i++) {
                    Badge cate = new Badge();
                    cate.subcount = categories.getJSONObject(i).getString("subcount");
                    cate.type = categories.getJSONObject(i).getInt("type");
                    result.add(cate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // ========== 扩展数据获取相关 ==========

    public static List parseUrls(String jsonStr) {
        // Collects the strings of object.urls. Each element has its own try, so an element whose
        // read throws is skipped while the rest are still added.
        List result = new ArrayList();
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            JSONObject sObj = jobj.getJSONObject("object");
            if (sObj != null) {
                JSONArray urls = sObj.getJSONArray("urls");
                if (urls != null) {
                    for (int i = 0; i < urls.length(); i++) {
                        try {
                            result.add(urls.getString(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a list holding at most one element, the lyr string of object. A missing object or
     * lyr gives an empty list.
     */
    public static List parseLyrics(String jsonStr) {
        List result = new ArrayList();
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            JSONObject sObj = jobj.getJSONObject("object");
            if (sObj != null) {
                result.add(sObj.getString("lyr"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // ========== 版本更新 ==========

    /**
     * The newest version on the server: code, name (label) and apk url. Null unless the returnCode
     * is "0000" and all three are there.
     */
    public static VersionInfo parseVersion(String jsonStr) {
        // A parse error or missing field prints the stack trace and falls through to the same null
        // return as a non-"0000" code.
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            if (jobj.getString("returnCode").equals("0000")) {
                JSONObject sObj = jobj.getJSONObject("object");
                VersionInfo info = new VersionInfo();
                info.code = sObj.getInt("dn_versioncode");
                info.label = sObj.getString("dc_versionname");
                info.url = sObj.getString("dc_url");
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
