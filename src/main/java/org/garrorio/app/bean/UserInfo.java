/*
 * Holds a user's profile and account data as parsed by Gson; several int fields accept more than
 * one JSON key through alternate names, and nested lists are parsed into RechargeInfo and
 * RecordInfo objects. Getters return stored values unchanged, except getTime, which appends three
 * zeros. Any key absent from the parsed JSON leaves its field at 0 or null.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("user_id")
	private String userId;
	@SerializedName("head_img_url")
	private String userIcon;
	@SerializedName("following_cnt")
	private int userFollow;
	@SerializedName("follower_cnt")
	private int userFans;
	/**
	 * levelUser is a String while levelVip is an int, so level may be text but vip_level must be
	 * numeric.
	 */
	@SerializedName("level")
	private String levelUser;
	@SerializedName("vip_level")
	private int levelVip;
	/**
	 * Read from userMoney, cash, total_cash or new_cash, whichever the JSON carries; serialization
	 * writes only userMoney, so JSON produced here never uses the alternate keys.
	 */
	@SerializedName(value = "userMoney", alternate = {"cash", "total_cash", "new_cash"})
	private int userMoney;
	@SerializedName("has_signed_today")
	private int isSign;
	@SerializedName("sign_days")
	private int signDays;
	/**
	 * inviteReward is read from rewardInvited, invited_reward or add_cash and written back as
	 * rewardInvited.
	 */
	@SerializedName(value = "rewardInvited", alternate = {"invited_reward", "add_cash"})
	private int inviteReward;
	/**
	 * invitedCode (invited_code) and inviteCode (invite_code) are separate keys; giving both
	 * fields the same serialized name would make Gson reject the class for declaring one JSON name
	 * twice.
	 */
	@SerializedName("invited_code")
	private String invitedCode;
	@SerializedName("total_recharge_cash")
	private int rechargeUser;
	@SerializedName("next_vip_level_cash")
	private int rechargeVip;
	/**
	 * Parsed element by element with RechargeInfo's mapping; null when recharge_goods is absent,
	 * and getRechargeList returns this same list.
	 */
	@SerializedName("recharge_goods")
	private List<RechargeInfo> rechargeList;
	@SerializedName("express_ticket")
	private int userTicket;
	/**
	 * userMagic, userExperience and userScore each take a camelCase key or a plain and a total_
	 * variant, for example score or total_score, and serialize under the camelCase name.
	 */
	@SerializedName(value = "userMagic", alternate = {"magic_raw_num", "total_magic_raw"})
	private int userMagic;
	@SerializedName(value = "userExperience", alternate = {"experience", "total_experience"})
	private int userExperience;
	@SerializedName("nickname")
	private String userName;
	/**
	 * Raw time text; getTime adds three zeros so 7 becomes 7000, and an unset value becomes
	 * null000.
	 */
	@SerializedName("time")
	private String time;
	@SerializedName(value = "userScore", alternate = {"score", "total_score"})
	private int userScore;
	/**
	 * grab_cnt feeds countWin here, while RoomRecordInfo maps the same key to countTotal.
	 */
	@SerializedName("grab_cnt")
	private int countWin;
	/**
	 * contactName, contactPhone and contactAddress come from name, mobile and address_all,
	 * separate from userName (nickname) and userPhone (binded_mobile).
	 */
	@SerializedName("name")
	private String contactName;
	@SerializedName("mobile")
	private String contactPhone;
	@SerializedName("address_all")
	private String contactAddress;
	@SerializedName("invite_code")
	private String inviteCode;
	@SerializedName("reward_str")
	private String reward;
	/**
	 * Each grab_logs entry is parsed with RecordInfo's mapping, so count there may come from any
	 * of its three keys.
	 */
	@SerializedName("grab_logs")
	private List<RecordInfo> winList;
	/**
	 * userRank holds rank and rankValue holds rank_value; both are ints and 0 when absent.
	 */
	@SerializedName("rank")
	private int userRank;
	@SerializedName("rank_value")
	private int rankValue;
	@SerializedName("binded_mobile")
	private String userPhone;
	/**
	 * binded_wechat and has_followed are int flags, so JSON booleans for them would fail to parse.
	 */
	@SerializedName("binded_wechat")
	private int isWechat;
	@SerializedName("has_followed")
	private int isFollow;
	
	public String getContactAddress() {
		return contactAddress;
	}
	public String getContactName() {
		return contactName;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	public int getCountWin() {
		return countWin;
	}
	public String getInviteCode() {
		return inviteCode;
	}
	public int getInviteReward() {
		return inviteReward;
	}
	public String getInvitedCode() {
		return invitedCode;
	}
	public int getIsFollow() {
		return isFollow;
	}
	public int getIsSign() {
		return isSign;
	}
	public int getIsWechat() {
		return isWechat;
	}
	public String getLevelUser() {
		return levelUser;
	}
	public int getLevelVip() {
		return levelVip;
	}
	public int getRankValue() {
		return rankValue;
	}
	public List<RechargeInfo> getRechargeList() {
		return rechargeList;
	}
	public int getRechargeUser() {
		return rechargeUser;
	}
	public int getRechargeVip() {
		return rechargeVip;
	}
	public String getReward() {
		return reward;
	}
	public int getSignDays() {
		return signDays;
	}
	public String getTime() {
		return time + "000";
	}
	public int getUserExperience() {
		return userExperience;
	}
	public int getUserFans() {
		return userFans;
	}
	public int getUserFollow() {
		return userFollow;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public String getUserId() {
		return userId;
	}
	public int getUserMagic() {
		return userMagic;
	}
	public int getUserMoney() {
		return userMoney;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public int getUserRank() {
		return userRank;
	}
	public int getUserScore() {
		return userScore;
	}
	public int getUserTicket() {
		return userTicket;
	}
	public List<RecordInfo> getWinList() {
		return winList;
	}
	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
	public void setCountWin(int countWin) {
		this.countWin = countWin;
	}
	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}
	public void setInviteReward(int inviteReward) {
		this.inviteReward = inviteReward;
	}
	public void setInvitedCode(String invitedCode) {
		this.invitedCode = invitedCode;
	}
	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}
	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}
	public void setIsWechat(int isWechat) {
		this.isWechat = isWechat;
	}
	public void setLevelUser(String levelUser) {
		this.levelUser = levelUser;
	}
	public void setLevelVip(int levelVip) {
		this.levelVip = levelVip;
	}
	public void setRankValue(int rankValue) {
		this.rankValue = rankValue;
	}
	public void setRechargeList(List<RechargeInfo> rechargeList) {
		this.rechargeList = rechargeList;
	}
	public void setRechargeUser(int rechargeUser) {
		this.rechargeUser = rechargeUser;
	}
	public void setRechargeVip(int rechargeVip) {
		this.rechargeVip = rechargeVip;
	}
	public void setReward(String reward) {
		this.reward = reward;
	}
	public void setSignDays(int signDays) {
		this.signDays = signDays;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setUserExperience(int userExperience) {
		this.userExperience = userExperience;
	}
	public void setUserFans(int userFans) {
		this.userFans = userFans;
	}
	public void setUserFollow(int userFollow) {
		this.userFollow = userFollow;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserMagic(int userMagic) {
		this.userMagic = userMagic;
	}
	public void setUserMoney(int userMoney) {
		this.userMoney = userMoney;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public void setUserRank(int userRank) {
		this.userRank = userRank;
	}
	public void setUserScore(int userScore) {
		this.userScore = userScore;
	}
	public void setUserTicket(int userTicket) {
		this.userTicket = userTicket;
	}
	public void setWinList(List<RecordInfo> winList) {
		this.winList = winList;
	}
}
