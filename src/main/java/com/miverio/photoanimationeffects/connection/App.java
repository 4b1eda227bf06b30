/*
 * Plain holder for one app entry's name, link, image link and label, each read and written through
 * a matching getter and setter with no checks; the label accessors are named getAppLabel and
 * setAppLabel.
 */
package com.miverio.photoanimationeffects.connection;

public class App {
	private String appName, appUrl;
	private String imgUrl;
	private String label;

	
	public String getAppName() {
		return appName;
	}
	public String getAppUrl() {
		return appUrl;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getAppLabel() {
		return label;
	}


	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setAppLabel(String label) {
		this.label = label;
	}	
}
