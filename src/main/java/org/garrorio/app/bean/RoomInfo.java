/*
 * Describes one room as parsed by Gson, with a status that STATUS_NORMAL and STATUS_ERROR name, a
 * current and previous cost, and image URLs for front, back and tag.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomInfo implements Serializable {
	/**
	 * 正常状态
	 */
	public static final int STATUS_NORMAL = 1;
	/**
	 * 维修状态
	 */
	public static final int STATUS_ERROR = 2;
	private static final long serialVersionUID = 1L;
	@SerializedName("room_id")
	private String roomId;
	@SerializedName("name")
	private String name;
	@SerializedName("front_img")
	private String imageUrl;
	@SerializedName("back_img")
	private String background;
	@SerializedName("tag_img")
	private String tagUrl;
	/**
	 * money is read from cost and moneyOld from original_cost; both are ints and nothing here
	 * requires moneyOld to be at least money.
	 */
	@SerializedName("cost")
	private int money;
	@SerializedName("original_cost")
	private int moneyOld;
	/**
	 * Holds the raw status int; values other than STATUS_NORMAL and STATUS_ERROR are stored as
	 * they arrive.
	 */
	@SerializedName("status")
	private int status;
	/**
	 * vipLeave holds vip_level and inventory holds limit_num; both default to 0 when their key is
	 * missing.
	 */
	@SerializedName("vip_level")
	private int vipLeave;
	@SerializedName("limit_num")
	private int inventory;
	/**
	 * sell_off is kept as an int flag, so JSON true or false here would fail to parse.
	 */
	@SerializedName("sell_off")
	private int isDiscount;
	
	public String getBackground() {
		return background;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public int getInventory() {
		return inventory;
	}
	public int getIsDiscount() {
		return isDiscount;
	}
	public int getMoney() {
		return money;
	}
	public int getMoneyOld() {
		return moneyOld;
	}
	public String getName() {
		return name;
	}
	public String getRoomId() {
		return roomId;
	}
	public int getStatus() {
		return status;
	}
	public String getTagUrl() {
		return tagUrl;
	}
	public int getVipLeave() {
		return vipLeave;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setInventory(int inventory) {
		this.inventory = inventory;
	}
	public void setIsDiscount(int isDiscount) {
		this.isDiscount = isDiscount;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public void setMoneyOld(int moneyOld) {
		this.moneyOld = moneyOld;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTagUrl(String tagUrl) {
		this.tagUrl = tagUrl;
	}
	public void setVipLeave(int vipLeave) {
		this.vipLeave = vipLeave;
	}
}
