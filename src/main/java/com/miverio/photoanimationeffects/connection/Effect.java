/*
 * Serializable holder for one effect's name, fit value, main and mini thumbnails, and archive
 * location, filled by Utils from an effect element's children; zip stores the text of the path
 * child.
 */
package com.miverio.photoanimationeffects.connection;

import java.io.Serializable;

public class Effect implements Serializable{
	String name;
	String fitValue;
	String mainThumb;
	String miniThumb;
	String zip;

	public String getFitValue() {
		return fitValue;
	}

	public String getMainThumb() {
		return mainThumb;
	}

	public String getMiniThumb() {
		return miniThumb;
	}

	public String getName() {
		return name;
	}

	public String getZip() {
		return zip;
	}

	public void setFitValue(String fitValue) {
		this.fitValue = fitValue;
	}

	public void setMainThumb(String mainThumb) {
		this.mainThumb = mainThumb;
	}

	public void setMiniThumb(String miniThumb) {
		this.miniThumb = miniThumb;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

}
