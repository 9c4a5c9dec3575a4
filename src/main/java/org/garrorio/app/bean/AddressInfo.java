/*
 * Holds one address that Gson reads from a JSON object. Each field is bound to a server key by its
 * annotation, not by its Java name. GsonAddress reads a list of these from its addresses key.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressInfo implements Serializable {

	/**
	 * Kept at 1 so Java serialization still matches this class. Changing it makes copies
	 * serialized earlier fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("address_id")
	private String addressId;
	@SerializedName("name")
	private String name;
	@SerializedName("mobile")
	private String phone;
	/**
	 * The address_all key fills zone and the address key fills address, so these two fields hold
	 * different server texts.
	 */
	@SerializedName("address_all")
	private String zone;
	@SerializedName("address")
	private String address;
	/**
	 * Region codes are kept as strings, so leading zeros inside a quoted code survive.
	 */
	@SerializedName("province_code")
	private String codeProvince;
	@SerializedName("city_code")
	private String codeCity;
	@SerializedName("area_code")
	private String codeCounty;
	/**
	 * This is an int, not a boolean, so Gson needs a JSON number here; a JSON true or false makes
	 * parsing fail.
	 */
	@SerializedName("is_default")
	private int isDefault;

	public String getAddress() {
		return address;
	}

	public String getAddressId() {
		return addressId;
	}

	public String getCodeCity() {
		return codeCity;
	}

	public String getCodeCounty() {
		return codeCounty;
	}

	public String getCodeProvince() {
		return codeProvince;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getZone() {
		return zone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public void setCodeCity(String codeCity) {
		this.codeCity = codeCity;
	}

	public void setCodeCounty(String codeCounty) {
		this.codeCounty = codeCounty;
	}

	public void setCodeProvince(String codeProvince) {
		this.codeProvince = codeProvince;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

}
