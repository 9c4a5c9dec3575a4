/*
 * Holds one banner entry, the kind GsonLogin reads from its carousels array: url lands in jump,
 * img in imageUrl and title in title.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the annotations tie fields to JSON keys, so renaming a field is harmless but editing an
	 * annotation breaks the mapping.
	 */
	@SerializedName("url")
	private String jump;
	@SerializedName("img")
	private String imageUrl;
	@SerializedName("title")
	private String title;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getJump() {
		return jump;
	}

	public String getTitle() {
		return title;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setJump(String jump) {
		this.jump = jump;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
