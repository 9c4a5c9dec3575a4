/*
 * Holds one notification as parsed by Gson, each annotated field taking the JSON key named in its
 * annotation, with plain getters and setters and no validation.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotifyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("message_id")
	private String notifyId;
	@SerializedName("unread_cnt")
	private int countUnread;
	@SerializedName("content")
	private String content;
	@SerializedName("created_at")
	private String time;
	@SerializedName("has_read")
	private int isRead;
	/**
	 * Has no SerializedName, so Gson maps it by its field name isCheck; a missing key leaves it
	 * false.
	 */
	private boolean isCheck;
	
	public String getContent() {
		return content;
	}
	public int getCountUnread() {
		return countUnread;
	}
	public int getIsRead() {
		return isRead;
	}
	public String getNotifyId() {
		return notifyId;
	}
	public String getTime() {
		// Appends three zeros to the stored text, so 1520000000 becomes 1520000000000; a null time
		// gives the text null000.
		return time + "000";
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCountUnread(int countUnread) {
		this.countUnread = countUnread;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
