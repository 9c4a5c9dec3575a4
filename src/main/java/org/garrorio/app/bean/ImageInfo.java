/*
 * A plain mutable holder with no JSON key annotations. It has a layout number, four separate
 * location strings, a secret, a folder and a check flag, each set and read through plain getters
 * and setters without checks.
 */
package org.garrorio.app.bean;

import java.io.Serializable;

/**
 * 用来表明所要上传的本地图片资源对象
 * 
 */
public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int number;// 用来表明图片内置布局的编号
	/**
	 * url, localUrl, remoteUrl and uri are independent fields; setting one never fills or clears
	 * the others.
	 */
	private String url;
	private String localUrl;
	private String remoteUrl;
	private String uri;
	private String secret;
	private String folder;// 保存在网络空间中的文件目录
	/**
	 * isCheck starts false, and number starts at 0, until a setter runs.
	 */
	private boolean isCheck;

	public String getFolder() {
		return folder;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public int getNumber() {
		return number;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}

	public String getUri() {
		return uri;
	}

	public String getUrl() {
		return url;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
