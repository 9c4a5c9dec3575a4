/*
 * Wraps a level response. cur_level and next_level are each read as a nested LeaveInfo with that
 * class's key mapping, and either stays null if its key is missing. is_top_level fills isTop as an
 * int.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GsonLeave implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("cur_level")
	private LeaveInfo currentInfo;
	@SerializedName("is_top_level")
	private int isTop;
	@SerializedName("next_level")
	private LeaveInfo nextInfo;

	public LeaveInfo getCurrentInfo() {
		return currentInfo;
	}

	public int getIsTop() {
		return isTop;
	}

	public LeaveInfo getNextInfo() {
		return nextInfo;
	}

	public void setCurrentInfo(LeaveInfo currentInfo) {
		this.currentInfo = currentInfo;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public void setNextInfo(LeaveInfo nextInfo) {
		this.nextInfo = nextInfo;
	}

}
