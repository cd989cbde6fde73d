/*
 * A plain bean of an ambassador's id, name, age, city, prof and two image URLs, with one getter
 * and one setter per field and no other logic.
 */
package com.rennobex.swisscities.itemclass;

import java.io.Serializable;

/**
 * An ambassador; Serializable so that it travels as an intent extra.
 */
public class Ambassador implements Serializable {
	/**
	 * A fixed serialVersionUID keeps a serialized Ambassador readable after the class is rebuilt,
	 * as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setAmbassadorId is called, as age does until setAge.
	 */
	private int ambassadorId;
	private String name;
	private int age;
	private String city;
	private String prof;
	private String urlImage;
	private String urlBigImage;

	public int getAmbassadorId() {
		return ambassadorId;
	}

	public void setAmbassadorId(int ambassadorId) {
		this.ambassadorId = ambassadorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProf() {
		return prof;
	}

	public void setProf(String prof) {
		this.prof = prof;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}

	public String getUrlBigImage() {
		return urlBigImage;
	}

	public void setUrlBigImage(String urlBigImage) {
		this.urlBigImage = urlBigImage;
	}
}
