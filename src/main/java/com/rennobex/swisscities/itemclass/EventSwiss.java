package com.rennobex.swisscities.itemclass;

/**
 * An event as the lists and the map show it. time_added is the moment until which the event is
 * marked as new, 0 for never.
 */
public class EventSwiss {
	public int eventId;
	public String eventName;
	public double longitude;
	public double latitude;
	public String moodName;
	public String cityId;
	public int ambassadorId;
	public String image_url_1;
	public String image_url_2;
	public String image_url_3;
	public long time_added;

	public EventSwiss(int eventId, String eventName, double longitude, double latitude,
			String moodName, String cityId, int ambassadorId, String image_url_1,
			String image_url_2, String image_url_3, long time_added) {
		this.eventId = eventId;
		this.eventName = eventName;
		this.longitude = longitude;
		this.latitude = latitude;
		this.moodName = moodName;
		this.cityId = cityId;
		this.ambassadorId = ambassadorId;
		this.image_url_1 = image_url_1;
		this.image_url_2 = image_url_2;
		this.image_url_3 = image_url_3;
		this.time_added = time_added;
	}
}
