package com.google.android.gms.maps;

/**
 * Stand-in for the Maps v2 UiSettings: the settings are kept; the plain map view has no controls.
 */
public final class UiSettings {
	boolean zoomControlsEnabled = true;
	boolean myLocationButtonEnabled;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
