package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

/**
 * Stand-in for the Maps v2 SupportMapFragment. Its view is a plain list: the camera's target and
 * zoom, then one line per marker (title and snippet); tapping a marker's line is a tap on its info
 * window.
 */
public class SupportMapFragment extends Fragment {
	private GoogleMap map;
	private LinearLayout list;

	/**
	 * Always gives a map, made on first call; the SDK's getMap() returns null until the fragment's
	 * map view is ready.
	 */
	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(new Runnable() {
				@Override
				public void run() {
					render();
				}
			});
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(inflater.getContext()) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				getMap().widthPx = w;
				getMap().heightPx = h;
			}
		};
		list = new LinearLayout(inflater.getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		render();
		return scroll;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		list = null;
	}

	private void render() {
		if (list == null) {
			return;
		}
		GoogleMap map = getMap();
		list.removeAllViews();
		TextView camera = new TextView(list.getContext());
		camera.setText(String.format(Locale.US, "camera %.5f, %.5f zoom %.1f",
				map.getCameraTarget().latitude, map.getCameraTarget().longitude,
				map.getCameraZoom()));
		list.addView(camera);
		for (final Marker marker : map.getMarkers()) {
			TextView line = new TextView(list.getContext());
			line.setText(marker.getSnippet() == null ? marker.getTitle()
					: marker.getTitle() + " - " + marker.getSnippet());
			if (marker.getIcon() != null) {
				line.setCompoundDrawablesWithIntrinsicBounds(marker.getIcon().resourceId, 0, 0, 0);
			}
			line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMap().clickInfoWindow(marker);
				}
			});
			list.addView(line);
		}
	}
}
