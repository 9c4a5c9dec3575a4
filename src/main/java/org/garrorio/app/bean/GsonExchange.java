/*
 * Wraps the exchanged_logs array so Gson reads it into a list of ExchangeInfo; the list stays null
 * when the key is absent.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonExchange implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("exchanged_logs")
	private List<ExchangeInfo> infoList;

	public List<ExchangeInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<ExchangeInfo> infoList) {
		this.infoList = infoList;
	}

}
