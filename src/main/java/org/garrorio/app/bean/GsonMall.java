/*
 * Wraps the items array of a mall response into a DollInfo list; GsonBag also accepts items as one
 * of its alternate keys.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonMall implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("items")
	private List<DollInfo> infoList;

	public List<DollInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<DollInfo> infoList) {
		this.infoList = infoList;
	}

}
