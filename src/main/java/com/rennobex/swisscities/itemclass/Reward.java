/*
 * Holds a reward's texts and image URL in public fields; only title and urlImage also have
 * getters.
 */
package com.rennobex.swisscities.itemclass;

/**
 * A reward; description keeps the spans of its HTML text.
 */
public class Reward {
	public String title;
	public String intro;
	public String id;
	public String urlImage;
	public String body;
	/**
	 * Stored as the caller built it; the constructor does no parsing.
	 */
	public CharSequence description;

	public Reward(String title, String intro, String id, String urlImage, String body,
			CharSequence description) {
		this.title = title;
		this.intro = intro;
		this.id = id;
		this.urlImage = urlImage;
		this.body = body;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public String getUrlImage() {
		return urlImage;
	}
}
