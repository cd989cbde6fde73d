package com.rennobex.swisscities.itemclass;

/**
 * A city of the city lists; urlImage "all_cities" marks the all-cities entry.
 */
public class City {
	public String name;
	public String urlImage;
	public String cityId;

	public City(String name, String urlImage, String cityId) {
		this.name = name;
		this.urlImage = urlImage;
		this.cityId = cityId;
	}
}
