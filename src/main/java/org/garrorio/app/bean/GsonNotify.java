/*
 * Wraps the messages array so Gson reads it into a list of NotifyInfo; the list is left null when
 * that key is missing.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonNotify implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("messages")
	private List<NotifyInfo> infoList;

	public List<NotifyInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<NotifyInfo> infoList) {
		this.infoList = infoList;
	}

}
