/*
 * Carries one record entry parsed by Gson, where count accepts any of three keys and getTime
 * returns the time text with three zeros appended.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecordInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("icon")
	private String imageUrl;
	@SerializedName("head_img_url")
	private String imageIcon;
	@SerializedName("item_name")
	private String title;
	@SerializedName("description")
	private String content;
	/**
	 * isDoll and isSuccess are ints taken from is_real_item and result; any int is accepted, but
	 * JSON booleans for them fail to parse.
	 */
	@SerializedName("is_real_item")
	private int isDoll;
	/**
	 * Gson fills count from count, change_cash or change_score, whichever appears; serializing
	 * writes it only as count, so a round trip renames the key.
	 */
	@SerializedName(value = "count", alternate = {"change_cash", "change_score"})
	private int count;
	@SerializedName("result")
	private int isSuccess;
	@SerializedName("time")
	private String time;
	@SerializedName("nickname")
	private String name;
	/**
	 * item_names must be a JSON array of strings; getWinNames returns the stored array itself, so
	 * changes to it show in this object.
	 */
	@SerializedName("item_names")
	private String[] winNames;
	
	public String getContent() {
		return content;
	}
	public int getCount() {
		return count;
	}
	public String getImageIcon() {
		return imageIcon;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public int getIsDoll() {
		return isDoll;
	}
	public int getIsSuccess() {
		return isSuccess;
	}
	public String getName() {
		return name;
	}
	/**
	 * Returns the time text followed by three zeros, for example 42 becomes 42000.
	 */
	public String getTime() {
		return time + "000";
	}
	public String getTitle() {
		return title;
	}
	public String[] getWinNames() {
		return winNames;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setImageIcon(String imageIcon) {
		this.imageIcon = imageIcon;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setIsDoll(int isDoll) {
		this.isDoll = isDoll;
	}
	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setWinNames(String[] winNames) {
		this.winNames = winNames;
	}
}
