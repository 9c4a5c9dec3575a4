/*
 * Gson fills each field from the snake_case key named in its annotation, e.g. prepayid into
 * prepayId. There are no setters, and a key absent from the JSON leaves its field null, which the
 * getter returns as is.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Server-signed WeChat APP-pay order: out_trade_no plus the fields of the SDK's PayReq.
 */
public class WechatPayInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("out_trade_no")
	private String orderNumber;
	@SerializedName("appid")
	private String appId;
	@SerializedName("partnerid")
	private String partnerId;
	@SerializedName("prepayid")
	private String prepayId;
	/**
	 * package is a Java keyword, so the field is named packageValue.
	 */
	@SerializedName("package")
	private String packageValue;
	@SerializedName("noncestr")
	private String nonceStr;
	/**
	 * Kept as the string received, not converted to a number.
	 */
	@SerializedName("timestamp")
	private String timeStamp;
	@SerializedName("sign")
	private String sign;

	public String getOrderNumber() {
		return orderNumber;
	}
	public String getAppId() {
		return appId;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public String getPrepayId() {
		return prepayId;
	}
	public String getPackageValue() {
		return packageValue;
	}
	public String getNonceStr() {
		return nonceStr;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public String getSign() {
		return sign;
	}
}
