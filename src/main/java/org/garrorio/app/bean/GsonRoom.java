/*
 * Wraps the rooms array of a response into a list of RoomInfo; the list is left null when the key
 * is missing.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonRoom implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("rooms")
	private List<RoomInfo> infoList;

	public List<RoomInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<RoomInfo> infoList) {
		this.infoList = infoList;
	}

}
