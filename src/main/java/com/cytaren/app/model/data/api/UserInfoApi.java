/*
 * Loads a user's profile and SNS binding state and uploads a new avatar. uploadHead is a two-step
 * exchange: it first uploads the image as a file, then a second request points the profile at that
 * file name. The name is returned only when both replies carry code "0000".
 */
package com.cytaren.app.model.data.api;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.file.FileUtil;

import java.io.File;

public final class UserInfoApi
{
  public static UserInfo getUserAllInfo(int pageSize, int userId, int myId){
    // Always requests page 0, with pageSize rows.
    String url = "http://www.musicfeed.example/android.do?method=getUserAllInfo&userid=" + userId + "&myid=" + myId + "&currentPage=0&perPageRows=" + pageSize + "&dv=Android_wandoujia&vr=3.0.0";
    String text = HttpHelper.fetchText(url);
    return ResponseParser.parseUserProfile(text);
  }
  
  public static String isBindSns(int userId, String userCode)
  {
    StringBuffer url = new StringBuffer();
    url.append("http://www.musicfeed.example/").append("android.do?method=isBindSNS");
    url.append("&userid=").append(userId);
    url.append("&usercode=").append(userCode);
    // snstype is fixed at 3, and userCode goes in unencoded.
    url.append("&snstype=").append(3);
    url.append("&dv=").append("Android_wandoujia");
    url.append("&vr=").append("3.0.0");
    String text = HttpHelper.fetchText(url.toString());
    return ResponseParser.parseSnsBind(text);
  }
  
  public static String uploadHead(UserInfo info, byte[] data)
  {
    // The cache file is named from the current time in milliseconds plus a fixed suffix; ".jpg" is
    // added only to the name sent to the server.
    File cacheFile = FileUtil.saveBytesToCache(data, System.currentTimeMillis()+"abcdefg");
    
    String name = cacheFile.getName()+".jpg";
    String urlFile = "http://www.musicfeed.example/" + "iphoneupload?filename=" +name;
    String result = HttpHelper.uploadFile(info.token, urlFile, cacheFile);
    // The temporary file is removed before the reply is checked, so it is deleted whether the
    // upload worked or not.
    if (cacheFile.exists()) {
      cacheFile.delete();
    }
    // If the upload fails, the profile update request is never sent.
    if(!(ResponseParser.parseReturnCode(result).equals("0000")))
    {
      name = null;
    }else{
      StringBuffer url = new StringBuffer();
      url.append("http://www.musicfeed.example/").append("android.do?method=updateHead");
      url.append("&userid=").append(info.userId);
      // info.token is sent as the usercode value for this call.
      url.append("&usercode=").append(info.token);
      url.append("&filename=").append(name);
      url.append("&dv=").append("Android_wandoujia");
      url.append("&vr=").append("3.0.0");
      String updateResult = HttpHelper.fetchText(url.toString());
      if(!(ResponseParser.parseReturnCode(updateResult).equals("0000"))){
        name = null;
      }
    }
    // Returns null if either step fails, otherwise the uploaded name with its ".jpg" suffix.
    return name;
  }
}
