package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps v2 GoogleMap (the map renderer is not rebuilt here): it keeps the markers,
 * the camera and the info-window listener; SupportMapFragment shows them as a plain list.
 */
public final class GoogleMap implements Marker.Owner {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/** Width of the world in pixels at zoom 0. */
	private static final double WORLD_PX = 256;

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private final Runnable onChange;
	private OnInfoWindowClickListener infoWindowClickListener;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;
	private int nextMarkerId;
	int widthPx;
	int heightPx;

	GoogleMap(Runnable onChange) {
		this.onChange = onChange;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options, this);
		markers.add(marker);
		onChange.run();
		return marker;
	}

	public void clear() {
		markers.clear();
		onChange.run();
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.bounds == null ? update.zoom : fitZoom(update);
		onChange.run();
	}

	/**
	 * Jumps at once; the SDK animates the move.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	@Override
	public void onMarkerRemoved(Marker marker) {
		markers.remove(marker);
		onChange.run();
	}

	List<Marker> getMarkers() {
		return markers;
	}

	LatLng getCameraTarget() {
		return cameraTarget;
	}

	float getCameraZoom() {
		return cameraZoom;
	}

	void clickInfoWindow(Marker marker) {
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** The largest zoom at which the bounds fit the view less its padding. */
	private float fitZoom(CameraUpdate update) {
		// A zero-size view counts as one pixel; the SDK throws IllegalStateException for bounds
		// before layout.
		double width = Math.max(widthPx - 2 * update.padding, 1);
		double height = Math.max(heightPx - 2 * update.padding, 1);
		double lngSpan = Math.max(update.bounds.northeast.longitude
				- update.bounds.southwest.longitude, 1e-6);
		double latSpan = Math.max(update.bounds.northeast.latitude
				- update.bounds.southwest.latitude, 1e-6);
		double zoom = Math.min(log2(width * 360 / (WORLD_PX * lngSpan)),
				log2(height * 180 / (WORLD_PX * latSpan)));
		// Floored to a whole zoom level; the SDK may use a fractional zoom.
		return (float) Math.max(0, Math.min(21, Math.floor(zoom)));
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
