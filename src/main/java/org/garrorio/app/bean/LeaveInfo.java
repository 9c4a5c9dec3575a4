/*
 * Holds the values tied to one level, read from a nested object. GsonLeave parses two of these,
 * for the current and the next level, with the same key mapping. Each int stays 0 when its key is
 * absent.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * LEVE相关属性
 * 
 */
public class LeaveInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * GsonBag maps the same grid_cnt key to its own countBag.
	 */
	@SerializedName("grid_cnt")
	private int countBag;// 可用背包格
	@SerializedName("magic_raw_cnt")
	private int countMagic;
	@SerializedName("recharge_cnt")
	private int countRecharge;
	/**
	 * InviteInfo reads the same invite_reward key into its inviteReward.
	 */
	@SerializedName("invite_reward")
	private int moneyInvite;
	@SerializedName("invite_cnt")
	private int countInvite;// 邀请人数
	/**
	 * DollInfo reads the same express_score_cost key into its expressScoreEduction.
	 */
	@SerializedName("express_score_cost")
	private int scoreEduction;

	public int getCountBag() {
		return countBag;
	}

	public int getCountInvite() {
		return countInvite;
	}

	public int getCountMagic() {
		return countMagic;
	}

	public int getCountRecharge() {
		return countRecharge;
	}

	public int getMoneyInvite() {
		return moneyInvite;
	}

	public int getScoreEduction() {
		return scoreEduction;
	}

	public void setCountBag(int countBag) {
		this.countBag = countBag;
	}

	public void setCountInvite(int countInvite) {
		this.countInvite = countInvite;
	}

	public void setCountMagic(int countMagic) {
		this.countMagic = countMagic;
	}

	public void setCountRecharge(int countRecharge) {
		this.countRecharge = countRecharge;
	}

	public void setMoneyInvite(int moneyInvite) {
		this.moneyInvite = moneyInvite;
	}

	public void setScoreEduction(int scoreEduction) {
		this.scoreEduction = scoreEduction;
	}

}
