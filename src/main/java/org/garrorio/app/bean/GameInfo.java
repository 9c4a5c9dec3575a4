/*
 * Holds the result fields of one game response: the user's cash, the room's stock, the doll's win
 * count, a burst flag and the ids won.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GameInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("cash")
	private int userMoney;
	@SerializedName("limit_num")
	private int roomInventory;
	@SerializedName("winning_cnt")
	private int dollCountWin;
	/**
	 * The is_crit key is read as an int, so the server must send a number here, not a JSON
	 * boolean.
	 */
	@SerializedName("is_crit")
	private int isBurst;
	/**
	 * The item_ids array lands here as given; it stays null when the key is absent.
	 */
	@SerializedName("item_ids")
	private String[] winIds;

	public int getDollCountWin() {
		return dollCountWin;
	}

	public int getIsBurst() {
		return isBurst;
	}

	public int getRoomInventory() {
		return roomInventory;
	}

	public int getUserMoney() {
		return userMoney;
	}

	public String[] getWinIds() {
		return winIds;
	}

	public void setDollCountWin(int dollCountWin) {
		this.dollCountWin = dollCountWin;
	}

	public void setIsBurst(int isBurst) {
		this.isBurst = isBurst;
	}

	public void setRoomInventory(int roomInventory) {
		this.roomInventory = roomInventory;
	}

	public void setUserMoney(int userMoney) {
		this.userMoney = userMoney;
	}

	public void setWinIds(String[] winIds) {
		this.winIds = winIds;
	}

}
