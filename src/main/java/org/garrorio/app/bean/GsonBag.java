/*
 * Wraps a bag response: bag_item_cnt fills countDispatch, grid_cnt fills countBag, and the items
 * form a DollInfo list.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonBag implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("bag_item_cnt")
	private int countDispatch;
	@SerializedName("grid_cnt")
	private int countBag;
	/**
	 * The list is read from doll, items or user_items, whichever the response uses. If several
	 * appear, Gson keeps the last one it reads.
	 */
	@SerializedName(value = "doll", alternate = { "items", "user_items" })
	private List<DollInfo> infoList;

	public int getCountBag() {
		return countBag;
	}

	public int getCountDispatch() {
		return countDispatch;
	}

	public List<DollInfo> getInfoList() {
		return infoList;
	}

	public void setCountBag(int countBag) {
		this.countBag = countBag;
	}

	public void setCountDispatch(int countDispatch) {
		this.countDispatch = countDispatch;
	}

	public void setInfoList(List<DollInfo> infoList) {
		this.infoList = infoList;
	}

}
