package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps v2 LatLng (Maps is a renderer that is not rebuilt here): a point in
 * degrees.
 */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
