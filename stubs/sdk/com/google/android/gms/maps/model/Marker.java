package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps v2 Marker: a marker that the map holds until it is removed or cleared.
 */
public final class Marker {
	/** Told when the marker changes, so that the map's view redraws. */
	public interface Owner {
		void onMarkerChanged(Marker marker, boolean removed);
	}

	private final String id;
	private final MarkerOptions options;
	private final Owner owner;
	private boolean infoWindowShown;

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

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		owner.onMarkerChanged(this, false);
	}

	public void remove() {
		owner.onMarkerChanged(this, true);
	}
}
