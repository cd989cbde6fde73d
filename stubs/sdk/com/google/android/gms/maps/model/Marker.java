package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps v2 Marker: a marker that the map holds until it is removed or cleared.
 */
public final class Marker {
	/** Told when the marker is removed, so that the map's view redraws. */
	public interface Owner {
		void onMarkerRemoved(Marker marker);
	}

	private final String id;
	private final MarkerOptions options;
	private final Owner owner;

	public Marker(String id, MarkerOptions options, Owner owner) {
		this.id = id;
		this.options = options;
		this.owner = owner;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	/** The plain map view shows every marker's title and snippet already. */
	public void showInfoWindow() {
	}

	public void remove() {
		owner.onMarkerRemoved(this);
	}
}
