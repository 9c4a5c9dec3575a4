/*
 * Holds the parts of a login response that Gson reads: carousels become BannerInfo items,
 * room_classes become RoomTypeInfo items, user becomes one UserInfo, and recharge_goods become
 * RechargeInfo items. Any list or object whose key is missing stays null, so callers must allow
 * for that.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonLogin implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("carousels")
	private List<BannerInfo> bannerList;
	@SerializedName("room_classes")
	private List<RoomTypeInfo> typeList;
	@SerializedName("user")
	private UserInfo userInfo;
	@SerializedName("recharge_goods")
	private List<RechargeInfo> rechargeList;

	public List<BannerInfo> getBannerList() {
		return bannerList;
	}

	public List<RechargeInfo> getRechargeList() {
		return rechargeList;
	}

	public List<RoomTypeInfo> getTypeList() {
		return typeList;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setBannerList(List<BannerInfo> bannerList) {
		this.bannerList = bannerList;
	}

	public void setRechargeList(List<RechargeInfo> rechargeList) {
		this.rechargeList = rechargeList;
	}

	public void setTypeList(List<RoomTypeInfo> typeList) {
		this.typeList = typeList;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

}
