/*
 * Wraps the addresses array so Gson reads it straight into a list of AddressInfo; the list stays
 * null when that key is missing.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("addresses")
	private List<AddressInfo> infoList;

	public List<AddressInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<AddressInfo> infoList) {
		this.infoList = infoList;
	}

}
