/*
 * Holds an app update notice parsed by Gson: version name, change text, a URL, a percentage and a
 * necessity flag.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("version_name")
	private String versionName;
	@SerializedName("update_content")
	private String updateContent;
	@SerializedName("url")
	private String jumpUrl;
	/**
	 * Kept as a String, so Gson reads both quoted text and bare JSON numbers for percentage as
	 * text, with no numeric check.
	 */
	@SerializedName("percentage")
	private String rate;
	/**
	 * necessary is an int flag; 0 when the key is missing.
	 */
	@SerializedName("necessary")
	private int isMust;
	
	public int getIsMust() {
		return isMust;
	}
	public String getJumpUrl() {
		return jumpUrl;
	}
	public String getRate() {
		return rate;
	}
	public String getUpdateContent() {
		return updateContent;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setIsMust(int isMust) {
		this.isMust = isMust;
	}
	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
