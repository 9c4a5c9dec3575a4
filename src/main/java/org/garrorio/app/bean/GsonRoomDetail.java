/*
 * Holds a room detail response. It has lists of winners, the user's own win records, barrages and
 * score items, one nested DollInfo for the room's doll, and the magic count, cost, stock and room
 * name. Nested objects and list items are built with their own classes' key mappings.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonRoomDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Here grab_logs items are read as UserInfo, while GsonRecord reads the same key as
	 * RecordInfo, so the element type depends on which wrapper parses the response.
	 */
	@SerializedName("grab_logs")
	private List<UserInfo> winList;
	@SerializedName("my_victory_logs")
	private List<RecordInfo> recordList;
	@SerializedName("barrages")
	private List<BarrageInfo> barrageList;
	@SerializedName("score_items")
	private List<ScoreInfo> scoreList;
	@SerializedName("real_item")
	private DollInfo dollInfo;
	@SerializedName("magic_raw_num")
	private int userMagic;
	/**
	 * The top-level cost key fills money, while a cost key inside real_item fills that DollInfo's
	 * score.
	 */
	@SerializedName("cost")
	private int money;
	@SerializedName("limit_num")
	private int inventory;
	@SerializedName("room_name")
	private String roomName;

	public List<BarrageInfo> getBarrageList() {
		return barrageList;
	}

	public DollInfo getDollInfo() {
		return dollInfo;
	}

	public int getInventory() {
		return inventory;
	}

	public int getMoney() {
		return money;
	}

	public List<RecordInfo> getRecordList() {
		return recordList;
	}

	public String getRoomName() {
		return roomName;
	}

	public List<ScoreInfo> getScoreList() {
		return scoreList;
	}

	public int getUserMagic() {
		return userMagic;
	}

	public List<UserInfo> getWinList() {
		return winList;
	}

	public void setBarrageList(List<BarrageInfo> barrageList) {
		this.barrageList = barrageList;
	}

	public void setDollInfo(DollInfo dollInfo) {
		this.dollInfo = dollInfo;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setRecordList(List<RecordInfo> recordList) {
		this.recordList = recordList;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public void setScoreList(List<ScoreInfo> scoreList) {
		this.scoreList = scoreList;
	}

	public void setUserMagic(int userMagic) {
		this.userMagic = userMagic;
	}

	public void setWinList(List<UserInfo> winList) {
		this.winList = winList;
	}

}
