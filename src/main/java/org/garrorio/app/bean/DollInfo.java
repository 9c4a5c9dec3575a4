/*
 * Holds one doll record that GsonBag, GsonMall and GsonRoomDetail all read into. It carries item
 * fields (name, icons, cost, images, prices, level, win count and stock) and gift fields (contact,
 * express and times). Each instance gets only the keys its response sent; the other fields keep
 * null or 0. The time getters append three zeros to the stored text, while the setters store text
 * unchanged.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DollInfo implements Serializable {

	/**
	 * These codes are matched against the status field. They are declared out of numeric order:
	 * DISPATCH is 1, OUT 2, PEND 3, SEND 4 and RECEIVE 5.
	 */
	public static final int STATUS_DISPATCH = 1;
	public static final int STATUS_SEND = 4;
	public static final int STATUS_OUT = 2;
	public static final int STATUS_PEND = 3;
	public static final int STATUS_RECEIVE = 5;

	private static final long serialVersionUID = 1L;

	@SerializedName("item_id")
	private String dollId;
	@SerializedName("icon")
	private String iconSmall;
	@SerializedName("big_icon")
	private String iconBig;
	/**
	 * The cost key fills score here, whereas GsonRoomDetail maps a top-level cost key to money.
	 */
	@SerializedName("cost")
	private int score;
	@SerializedName("item_name")
	private String name;
	/**
	 * The hd_img JSON array becomes this array. getImageList returns the same array object, so a
	 * caller writing into it changes this record.
	 */
	@SerializedName("hd_img")
	private String[] imageList;
	@SerializedName("market_price")
	private int price;// 娃娃原始价值
	@SerializedName("original_cost")
	private int scoreOld;// 原始积分
	/**
	 * Gson reads any of vipLeave, vip_level or mall_vip_level into this field, but writes it back
	 * only under vipLeave.
	 */
	@SerializedName(value = "vipLeave", alternate = { "vip_level",
			"mall_vip_level" })
	private int vipLeave;
	@SerializedName("winning_cnt")
	private int countWin;
	/**
	 * GameInfo and GsonRoomDetail map the same limit_num key to their own stock fields.
	 */
	@SerializedName("limit_num")
	private int inventory;
	@SerializedName("content")
	private String content;
	@SerializedName("tag_img")
	private String tagUrl;

	// 礼品属性
	@SerializedName("apply_time")
	private String timeApply;
	@SerializedName("sign_time")
	private String timeReceive;
	@SerializedName("due_date")
	private String timeDue;
	@SerializedName("send_time")
	private String timeSend;
	/**
	 * The name key fills contactName, while the item name comes from item_name. The mobile and
	 * address_all keys match the ones AddressInfo reads into phone and zone.
	 */
	@SerializedName("name")
	private String contactName;
	@SerializedName("mobile")
	private String contactPhone;
	@SerializedName("address_all")
	private String contactAddress;
	@SerializedName("express_no")
	private String expressCode;
	@SerializedName("express_cost")
	private int expressMoney;
	@SerializedName("express_company")
	private String express;
	@SerializedName("express_score_cost")
	private int expressScoreEduction;
	@SerializedName("refund_cash")
	private int moneyExchange;
	@SerializedName("express_address_type")
	private int expressType;
	@SerializedName("status")
	private int status;

	/**
	 * This field has no annotation, so Gson fills it only from a key spelled isCheck; otherwise it
	 * stays false until setCheck runs.
	 */
	private boolean isCheck;

	public String getContactAddress() {
		return contactAddress;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public String getContent() {
		return content;
	}

	public int getCountWin() {
		return countWin;
	}

	public String getDollId() {
		return dollId;
	}

	public String getExpress() {
		return express;
	}

	public String getExpressCode() {
		return expressCode;
	}

	public int getExpressMoney() {
		return expressMoney;
	}

	public int getExpressScoreEduction() {
		return expressScoreEduction;
	}

	public int getExpressType() {
		return expressType;
	}

	public String getIconBig() {
		return iconBig;
	}

	public String getIconSmall() {
		return iconSmall;
	}

	public String[] getImageList() {
		return imageList;
	}

	public int getInventory() {
		return inventory;
	}

	public int getMoneyExchange() {
		return moneyExchange;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public int getScore() {
		return score;
	}

	public int getScoreOld() {
		return scoreOld;
	}

	public int getStatus() {
		return status;
	}

	public String getTagUrl() {
		return tagUrl;
	}

	/**
	 * Appending three zeros multiplies a decimal number by 1000; for example "1500000000" becomes
	 * "1500000000000". The other three time getters do the same.
	 */
	public String getTimeApply() {
		return timeApply + "000";
	}

	public String getTimeDue() {
		return timeDue + "000";
	}

	public String getTimeReceive() {
		return timeReceive + "000";
	}

	public String getTimeSend() {
		return timeSend + "000";
	}

	public int getVipLeave() {
		return vipLeave;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCountWin(int countWin) {
		this.countWin = countWin;
	}

	public void setDollId(String dollId) {
		this.dollId = dollId;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public void setExpressCode(String expressCode) {
		this.expressCode = expressCode;
	}

	public void setExpressMoney(int expressMoney) {
		this.expressMoney = expressMoney;
	}

	public void setExpressScoreEduction(int expressScoreEduction) {
		this.expressScoreEduction = expressScoreEduction;
	}

	public void setExpressType(int expressType) {
		this.expressType = expressType;
	}

	public void setIconBig(String iconBig) {
		this.iconBig = iconBig;
	}

	public void setIconSmall(String iconSmall) {
		this.iconSmall = iconSmall;
	}

	public void setImageList(String[] imageList) {
		this.imageList = imageList;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public void setMoneyExchange(int moneyExchange) {
		this.moneyExchange = moneyExchange;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setScoreOld(int scoreOld) {
		this.scoreOld = scoreOld;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTagUrl(String tagUrl) {
		this.tagUrl = tagUrl;
	}

	/**
	 * The setter stores text as given, so passing a getter's result back in adds three more zeros
	 * on the next read.
	 */
	public void setTimeApply(String timeApply) {
		this.timeApply = timeApply;
	}

	public void setTimeDue(String timeDue) {
		this.timeDue = timeDue;
	}

	public void setTimeReceive(String timeReceive) {
		this.timeReceive = timeReceive;
	}

	public void setTimeSend(String timeSend) {
		this.timeSend = timeSend;
	}

	public void setVipLeave(int vipLeave) {
		this.vipLeave = vipLeave;
	}

}
