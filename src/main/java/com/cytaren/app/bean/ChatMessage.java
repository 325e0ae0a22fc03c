package com.cytaren.app.bean;

/**
 * One private letter of a conversation.
 */
public class ChatMessage {

	public int messageId;
	/** Time as "yyyy-MM-dd HH:mm". */
	public String insertTime;
	public String content;
	/** Sender. */
	public int userId;
	public String userNickname;
	public String userImage;
	/** Receiver. */
	public int otherUserId;
	public String otherNickname;
	public String otherImage;

	public ChatMessage() {
	}
}
