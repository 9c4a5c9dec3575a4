package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped exchange code log entry, an element of GsonExchange's exchanged_logs.
 */
public class ExchangeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("content")
	private String content;
	@SerializedName("code")
	private String code;
	@SerializedName("time")
	private String time;

	public String getContent() {
		return content;
	}
	public String getCode() {
		return code;
	}
	public String getTime() {
		// Seconds from the server with three zeros appended, i.e. milliseconds, like RecordInfo.
		return time + "000";
	}
}
