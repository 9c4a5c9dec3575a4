/*
 * Holds one item with an id, a name and an icon URL, filled by Gson from item_id, item_name and
 * icon; each field stays null when its key is absent.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScoreInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("item_id")
	private String scoreId;
	@SerializedName("item_name")
	private String name;
	@SerializedName("icon")
	private String imageUrl;
	
	public String getImageUrl() {
		return imageUrl;
	}
	public String getName() {
		return name;
	}
	public String getScoreId() {
		return scoreId;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setScoreId(String scoreId) {
		this.scoreId = scoreId;
	}
}
