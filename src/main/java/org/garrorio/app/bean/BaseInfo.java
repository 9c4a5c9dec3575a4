package org.garrorio.app.bean;

/**
 * Reply envelope filled by hand from the JSON reply: code, msg, the JSON text of data and the
 * top-level cookie. Data and cookie keep their "" defaults when code is not 0.
 */
public class BaseInfo {
	/**
	 * 0 means success. Every caller shown treats any other value as a failure and shows the
	 * message.
	 */
	private int code;
	private String message;
	private String data = "";
	private String cookie = "";

	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public String getData() {
		return data;
	}
	public String getCookie() {
		return cookie;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
}
