/*
 * Builds one list row per City. Each row is a fresh city_row view that shows the city's name and
 * an image, taken either from NewImageLoader by the city's urlImage or from a bundled drawable
 * when urlImage is the marker "all_cities".
 */
package com.rennobex.swisscities.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.swisscities.CitiesActivity;
import com.rennobex.swisscities.R;
import com.rennobex.swisscities.itemclass.City;
import com.rennobex.swisscities.utils.NewImageLoader;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {

	ArrayList<City> list;
	Context con;
	LayoutInflater inflater;

	NewImageLoader imageLoader;
	Typeface FONT;


	public CityListAdapter(ArrayList<City> list, Context con) {
		this.con = con;
		this.list = list;
		imageLoader = NewImageLoader.getInstance(con);
		inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public String getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so every row gets its
		// own font pass and image request.
		View row = inflater.inflate(R.layout.city_row, parent, false);

		// set base font
		if (FONT != null) {
			CitiesActivity.setAppFont((ViewGroup) row, FONT);
		}
		TextView textview = (TextView) row.findViewById(R.id.TextView01);

		ImageView image = (ImageView) row.findViewById(R.id.cityImage);

		// urlImage must be non-null here because equals is called on it; the "all_cities" entry
		// skips the loader and uses a packaged drawable.
		if (!list.get(position).urlImage.equals("all_cities")) {
			imageLoader.loadImage(list.get(position).urlImage, image);
			

		} else {
			image.setImageDrawable(con.getResources().getDrawable(
					R.drawable.all_sities_res));
		}
		textview.setText(list.get(position).name);

		return row;
	}
}
