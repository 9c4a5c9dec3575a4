/*
 * Groups room play statistics parsed by Gson: total and winning counts, four winning-rate bounds
 * for the current room and for all rooms, and the winning users as UserInfo objects.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RoomRecordInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("grab_cnt")
	private int countTotal;
	/**
	 * Nothing ties countCatch to countTotal, so a ratio of the two divides by zero when grab_cnt
	 * is absent or 0.
	 */
	@SerializedName("winning_cnt")
	private int countCatch;
	@SerializedName("cur_room_winning_rate_max")
	private float maxCurrent;
	@SerializedName("all_room_winning_rate_max")
	private float maxAll;
	@SerializedName("cur_room_winning_rate_min")
	private float minCurrent;
	@SerializedName("all_room_winning_rate_min")
	private float minAll;
	/**
	 * Each element is built with UserInfo's own key mapping; the list is null when victory_users
	 * is absent, and getInfoList returns the stored list itself.
	 */
	@SerializedName("victory_users")
	private List<UserInfo> infoList;
	
	public int getCountCatch() {
		return countCatch;
	}
	public int getCountTotal() {
		return countTotal;
	}
	public List<UserInfo> getInfoList() {
		return infoList;
	}
	public float getMaxAll() {
		return maxAll;
	}
	public float getMaxCurrent() {
		return maxCurrent;
	}
	public float getMinAll() {
		return minAll;
	}
	public float getMinCurrent() {
		return minCurrent;
	}
	public void setCountCatch(int countCatch) {
		this.countCatch = countCatch;
	}
	public void setCountTotal(int countTotal) {
		this.countTotal = countTotal;
	}
	public void setInfoList(List<UserInfo> infoList) {
		this.infoList = infoList;
	}
	public void setMaxAll(float maxAll) {
		this.maxAll = maxAll;
	}
	public void setMaxCurrent(float maxCurrent) {
		this.maxCurrent = maxCurrent;
	}
	public void setMinAll(float minAll) {
		this.minAll = minAll;
	}
	public void setMinCurrent(float minCurrent) {
		this.minCurrent = minCurrent;
	}
}
