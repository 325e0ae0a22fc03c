package com.cytaren.app.bean;

/**
 * A user: a login/profile result, a row of a user list or the stored current user. Each value has
 * one field; the parser, the user table and the screens all use these names.
 */
public class UserInfo {

	/** Result of the request ("0000" = success); "-1" until a response sets it. */
	public String returnCode = "-1";
	public String errorMessage;

	public int userId;
	/** Session code sent as usercode and as the Bearer token. */
	public String token;
	public String nickname;
	public String city;
	/** 0 male, 1 female. */
	public int sex;
	/** Verification badge level. */
	public int level;
	public String levelDesc;
	public String avatarUrl;
	public String userCover;
	/** "0010" not following, "0011" following, "0012" follows me, "0013" mutual. */
	public String relationState = "0010";
	public int fansCount;
	public int concernCount;
	/** Sina binding; first char '1' = bound. */
	public String snsBind;
	/** Sina sync switches; 4th char '1' = synced. */
	public String snsSave;
	public String pushCid;
	public boolean defaultFlag;
	/** Recommend list: new friend and its notice id. */
	public boolean isNew;
	public String noticeId;

	public UserInfo() {
	}
}
