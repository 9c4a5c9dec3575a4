package org.garrorio.app.bean;

import java.io.Serializable;

/**
 * Flat province, city or county row read from the area tables.
 */
public class AddressZoneInfo implements Serializable {
	/**
	 * Fixed at 1, so serialized rows stay readable for as long as the fields keep the same names
	 * and types.
	 */
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;
	private String parentCode;

	public void setCode(String code) {
		this.code = code;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
}
