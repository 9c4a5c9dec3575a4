/*
 * Wraps one RecordInfo list that Gson can read from any of record, cash_logs, score_logs or
 * grab_logs, so this class serves several log responses.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName(value = "record", alternate = { "cash_logs", "score_logs",
			"grab_logs" })
	private List<RecordInfo> infoList;

	public List<RecordInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<RecordInfo> infoList) {
		this.infoList = infoList;
	}

}
