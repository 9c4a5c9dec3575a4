/*
 * Holds invite data read from one response: an agent flag, an invite code, and reward and earnings
 * amounts as ints. The share, settle date and limit are kept as the strings the server sent.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InviteInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is an int rather than a boolean, so a JSON true or false here would fail to parse.
	 */
	@SerializedName("is_agent")
	private int isAgent;// 非代理，0；代理，1
	@SerializedName("invite_reward")
	private int inviteReward;// 非代理邀请下线获得积分
	@SerializedName("total")
	private int moneyAll;// 代理可获得收益
	/**
	 * The key is spelled unsettleed. The annotation must match the server's key character for
	 * character, or moneyWait stays 0.
	 */
	@SerializedName("unsettleed")
	private int moneyWait;// 代理待结算
	@SerializedName("invite_code")
	private String inviteCode;
	/**
	 * The share is kept as the server's string, so no number parsing or rounding happens here.
	 */
	@SerializedName("divide_into")
	private String percent;// 收益比例显示
	@SerializedName("settle_date")
	private String date;
	@SerializedName("limit_str")
	private String limit;

	public String getDate() {
		return date;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public int getInviteReward() {
		return inviteReward;
	}

	public int getIsAgent() {
		return isAgent;
	}

	public String getLimit() {
		return limit;
	}

	public int getMoneyAll() {
		return moneyAll;
	}

	public int getMoneyWait() {
		return moneyWait;
	}

	public String getPercent() {
		return percent;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public void setInviteReward(int inviteReward) {
		this.inviteReward = inviteReward;
	}

	public void setIsAgent(int isAgent) {
		this.isAgent = isAgent;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public void setMoneyAll(int moneyAll) {
		this.moneyAll = moneyAll;
	}

	public void setMoneyWait(int moneyWait) {
		this.moneyWait = moneyWait;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

}
