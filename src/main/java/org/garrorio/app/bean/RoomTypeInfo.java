/*
 * Describes one room category as parsed by Gson, with two icon URLs for normal and selected
 * display and a status using the same 1 and 2 values as RoomInfo.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomTypeInfo implements Serializable {
	/**
	 * 正常状态
	 */
	public static final int STATUS_NORMAL = 1;
	/**
	 * 维修状态
	 */
	public static final int STATUS_ERROR = 2;
	private static final long serialVersionUID = 1L;
	@SerializedName("class_id")
	private String typeId;
	@SerializedName("class_name")
	private String name;
	@SerializedName("icon")
	private String imageNormal;
	@SerializedName("icon_select")
	private String imagePressed;
	/**
	 * Stores the raw int; STATUS_NORMAL and STATUS_ERROR here are separate constants from
	 * RoomInfo's, with equal values.
	 */
	@SerializedName("status")
	private int status;
	/**
	 * Has no SerializedName, so Gson uses the key isCheck; it starts false and is changed through
	 * setCheck.
	 */
	private boolean isCheck;
	
	public String getImageNormal() {
		return imageNormal;
	}
	public String getImagePressed() {
		return imagePressed;
	}
	public String getName() {
		return name;
	}
	public int getStatus() {
		return status;
	}
	public String getTypeId() {
		return typeId;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public void setImageNormal(String imageNormal) {
		this.imageNormal = imageNormal;
	}
	public void setImagePressed(String imagePressed) {
		this.imagePressed = imagePressed;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
}
