/*
 * Holds the token, ids, nickname and avatar URL from a WeChat login, filled by Gson from the keys
 * in each annotation.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WechatLoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("access_token")
	private String accessToken;
	/**
	 * openid, unionid and headimgurl are lowercase with no underscores, unlike the snake_case keys
	 * elsewhere, so the annotations must match them exactly.
	 */
	@SerializedName("openid")
	private String openId;
	@SerializedName("unionid")
	private String unionId;
	/**
	 * wechatName and wechatIcon stay null when nickname or headimgurl is absent.
	 */
	@SerializedName("nickname")
	private String wechatName;
	@SerializedName("headimgurl")
	private String wechatIcon;
	
	public String getAccessToken() {
		return accessToken;
	}
	public String getOpenId() {
		return openId;
	}
	public String getUnionId() {
		return unionId;
	}
	public String getWechatIcon() {
		return wechatIcon;
	}
	public String getWechatName() {
		return wechatName;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}
	public void setWechatIcon(String wechatIcon) {
		this.wechatIcon = wechatIcon;
	}
	public void setWechatName(String wechatName) {
		this.wechatName = wechatName;
	}
}
