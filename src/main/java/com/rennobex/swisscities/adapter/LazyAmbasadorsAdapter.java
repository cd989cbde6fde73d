/*
 * Fills amba_row views with an Ambassador's name, age, city, profession and photo, reusing
 * convertView when the list supplies one. Optional FONT and BOLD_FONT typefaces are applied to
 * each row before its text is set.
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

import com.rennobex.swisscities.AmbassadorsListActivity;
import com.rennobex.swisscities.R;
import com.rennobex.swisscities.itemclass.Ambassador;
import com.rennobex.swisscities.utils.NewImageLoader;

import java.util.List;

public class LazyAmbasadorsAdapter extends BaseAdapter {

	Context context;
	private List<Ambassador> data;
	private LayoutInflater inflater = null;
	public NewImageLoader imageLoader;
	Typeface FONT;
	Typeface BOLD_FONT;

	public LazyAmbasadorsAdapter(Context con, List<Ambassador> list) {

		context = con;
		data = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The loader is obtained with the application context, not the context passed in.
		imageLoader = NewImageLoader.getInstance(context.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the Ambassador at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (convertView == null) {
			// Inflated with no parent, so the root layout parameters declared in amba_row are not
			// applied.
			v = inflater.inflate(R.layout.amba_row, null);
		}
		// set base font
		if (FONT != null) {
			AmbassadorsListActivity.setAppFont((ViewGroup) v, FONT);
		}
		TextView nameView = (TextView) v.findViewById(R.id.AmbName);
		TextView ageView = (TextView) v.findViewById(R.id.ambAge);
		TextView cityView = (TextView) v.findViewById(R.id.ambCity);
		TextView proffView = (TextView) v.findViewById(R.id.ambaProf);

		if (BOLD_FONT != null) {
			nameView.setTypeface(BOLD_FONT);
			ageView.setTypeface(BOLD_FONT);
			cityView.setTypeface(BOLD_FONT);
			proffView.setTypeface(BOLD_FONT);

		}
		Ambassador listitem = data.get(position);

		nameView.setText(listitem.getName());
		// Prefixing the age with a string makes setText receive text rather than a number.
		ageView.setText("" + listitem.getAge());
		cityView.setText(listitem.getCity());
		proffView.setText(listitem.getProf());

		ImageView image = (ImageView) v.findViewById(R.id.ImageView01);
		
		// Clears the picture left by the previous ambassador when the row is reused, before
		// loadImage is asked for the new one.
		image.setImageBitmap(null);
		imageLoader.loadImage(listitem.getUrlImage(), image);
		
		return v;
	}

}
