package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper for the users list of the rankings; null when the key is absent.
 */
public class GsonRank implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses the same "users" key and UserInfo element type as GsonFollow.
	 */
	@SerializedName("users")
	private List<UserInfo> infoList;

	public List<UserInfo> getInfoList() {
		return infoList;
	}

}
