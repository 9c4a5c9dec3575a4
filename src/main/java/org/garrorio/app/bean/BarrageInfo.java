/*
 * Holds one barrage entry read from the content key; GsonRoomDetail keeps a list of these under
 * barrages.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BarrageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("content")
	private String content;

	/**
	 * This field has no annotation, so Gson fills it only from a key spelled showBorder; otherwise
	 * it stays false until setShowBorder runs.
	 */
	private boolean showBorder;

	public String getContent() {
		return content;
	}

	public boolean isShowBorder() {
		return showBorder;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
	}

}
