/*
 * Describes one recharge package deserialized by Gson from the keys in each annotation; the two
 * public constants give values that the type field can be compared against.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RechargeInfo implements Serializable {
	/**
	 * 折扣
	 */
	public final static int TYPE_DISCOUNT = 1;
	/**
	 * 娃娃券
	 */
	public final static int TYPE_TICKET = 2;
	private static final long serialVersionUID = 1L;
	@SerializedName("goods_id")
	private String rechargeId;
	@SerializedName("title")
	private String title;
	@SerializedName("text")
	private String content;
	/**
	 * money comes from the key cash and rmb from yuan; both stay 0 when their key is absent, and
	 * neither is derived from the other here.
	 */
	@SerializedName("cash")
	private int money;
	@SerializedName("is_first")
	private int isFirst;
	@SerializedName("yuan")
	private int rmb;
	/**
	 * Holds first_recharge_type; getType returns it unchanged and nothing here checks it against
	 * TYPE_DISCOUNT or TYPE_TICKET, so other values pass through.
	 */
	@SerializedName("first_recharge_type")
	private int type;
	
	public String getContent() {
		return content;
	}
	public int getIsFirst() {
		return isFirst;
	}
	public int getMoney() {
		return money;
	}
	public String getRechargeId() {
		return rechargeId;
	}
	public int getRmb() {
		return rmb;
	}
	public String getTitle() {
		return title;
	}
	public int getType() {
		return type;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setIsFirst(int isFirst) {
		this.isFirst = isFirst;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public void setRechargeId(String rechargeId) {
		this.rechargeId = rechargeId;
	}
	public void setRmb(int rmb) {
		this.rmb = rmb;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type) {
		this.type = type;
	}
}
