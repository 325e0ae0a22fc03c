package com.cytaren.app.bean;

/**
 * One private-letter conversation of the letter list.
 */
public class ChatSession {

	public int messageId;
	public String content;
	public String msgCount;
	/** The other user. */
	public int userId;
	public String nickname;
	public String avatarUrl;
	public String insertTime;
	/** Unread mark and the notice key that clears it. */
	public boolean unread;
	public String messageKey;

	public ChatSession() {
	}
}
