/*
 * Lays out events three to a list row. Row p shows event 3p in a full-width banner and events 3p+1
 * and 3p+2 in two buttons below it, one wide and one narrow. A missing neighbour is replaced by a
 * random event whose button is then hidden. The static leftRight counter, reset by the constructor
 * and bumped by every getView call, swaps which lower button is wide and which image URL each one
 * uses. Each button carries event id, first image URL and city id as tags, which listner reads to
 * open EventDescriptionActivity.
 */
package com.rennobex.swisscities.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennobex.swisscities.EventDescriptionActivity;
import com.rennobex.swisscities.R;
import com.rennobex.swisscities.itemclass.EventSwiss;
import com.rennobex.swisscities.utils.NewImageLoader;

import java.util.ArrayList;
import java.util.Random;

public class EventsListAdapter extends BaseAdapter {

	NewImageLoader imLoader;
	LayoutInflater lInflater;
	ArrayList<EventSwiss> eventsList;
	Context ctx;
	/**
	 * Static, so every adapter instance shares it; its parity sets the wide/narrow arrangement,
	 * and it counts getView calls, not positions.
	 */
	static int leftRight = 0;
	private int size;
	/**
	 * Captured once at construction; an event shows its "new" badge only if its time_added is
	 * nonzero and later than this moment.
	 */
	private long systemTime = System.currentTimeMillis();
	Activity activity;
	boolean trigerShowMood;

	public EventsListAdapter(Activity act, Context context,
			ArrayList<EventSwiss> list, boolean trigerActivity) {

		leftRight = 0;
		activity = act;
		trigerShowMood = trigerActivity;
		ctx = context;
		eventsList = list;
		imLoader = NewImageLoader.getInstance(ctx);
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		size = eventsList.size();
	}

	@Override
	public int getCount() {

		// Rows needed is the event count divided by three, rounded up: 7 events give 2 full rows
		// plus 1 for the leftover, so 3.
		int returnCount = eventsList.size() / 3;

		if (eventsList.size() % 3 == 1 || eventsList.size() % 3 == 2) {
			returnCount++;
		}

		return returnCount;

	}

	@Override
	public Object getItem(int position) {
		return eventsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		

		Display display = activity.getWindowManager().getDefaultDisplay();
		int pxW = display.getWidth();
		// Banner height is the screen width over 2.65: a 1080 px wide display gives a 1080 x 407
		// banner.
		int pxH = (int) (pxW / 2.65);

		// For every position below getCount, position * 3 is inside the list, so the first event
		// of a row always exists.
		EventSwiss item = eventsList.get(position * 3);
		EventSwiss item2;
		EventSwiss item3;
		boolean notShow1 = false;
		boolean notShow2 = false;

		// This guard compares position + 1 to size, not the index it reads. An index past the end
		// throws, and the catch picks a random event from 1..size-1 and marks it hidden. With a
		// single event the hidden filler is that event itself.
		if (position + 1 < size) {

			try {
				item2 = eventsList.get(position * 3 + 1);
			} catch (Exception e) {
				Random random = new Random();
				// This catch is reached only when size is at least 2, so nextInt gets a positive
				// bound and the filler index lands in 1..size-1.
				int randomNumber = random.nextInt(size - 1) + 1;

				item2 = eventsList.get(randomNumber);
				notShow1 = true;

				if (size < 7) {
				}
			}

		} else {
			Random random = new Random();
			// The size > 1 test keeps the bound passed to nextInt positive.
			int randomNumber = size > 1 ? random.nextInt(size - 1) + 1 : 0;

			item2 = eventsList.get(randomNumber);
			notShow1 = true;
		}

		if (position + 2 < size) {
			try {
				item3 = eventsList.get(position * 3 + 2);
			} catch (Exception e) {
				Random random = new Random();
				int randomNumber = random.nextInt(size - 1) + 1;

				item3 = eventsList.get(randomNumber);
				notShow2 = true;

				if (size < 7) {
					// With fewer than seven events, a missing third slot is dropped instead of
					// filled, so the null branch below hides the right button.
					item3 = null;
				}
			}

		} else {
			Random random = new Random();
			int randomNumber = size > 1 ? random.nextInt(size - 1) + 1 : 0;

			item3 = eventsList.get(randomNumber);
			notShow2 = true;
		}

		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.new_item, parent, false);
		}

		String urlImage = item.image_url_1;

		RelativeLayout layoutOne = (RelativeLayout) view
				.findViewById(R.id.layout_one);
		ImageButton btn = (ImageButton) view.findViewById(R.id.one);

		btn.setLayoutParams(new RelativeLayout.LayoutParams(pxW, pxH));
		layoutOne.setLayoutParams(new LinearLayout.LayoutParams(pxW, pxH));

		ImageView newItem1 = (ImageView) view.findViewById(R.id.new_event1);

		if (item.time_added != 0 && item.time_added > systemTime) {
			newItem1.setVisibility(View.VISIBLE);
		} else {
			newItem1.setVisibility(View.GONE);
		}

		btn.setOnClickListener(listner);

		btn.setTag(R.integer.tag0, item.eventId);
		btn.setTag(R.integer.tag1, item.image_url_1);
		btn.setTag(R.integer.tag2, item.cityId);

		imLoader.loadImage(urlImage, btn);

		// size images

		int h = (int) ((pxH * 0.6) * 1.085);
		// The lower buttons share one height derived from the banner: with pxH 407, h is 264, the
		// wide slot 686 and the narrow slot 396, which together roughly span 1080 px.
		int wBig = (int) (h * 2.6);
		int wSmall = (int) (h * 1.5);

		ImageButton btnL = (ImageButton) view.findViewById(R.id.imageButton1);
		ImageButton btnR = (ImageButton) view.findViewById(R.id.imageButton2);
		btn.setBackgroundResource(R.drawable.item_selector);
		RelativeLayout layout1 = (RelativeLayout) view
				.findViewById(R.id.layout_imageButton1);
		RelativeLayout layout2 = (RelativeLayout) view
				.findViewById(R.id.layout_imageButton2);

		btnL.setLayoutParams(new RelativeLayout.LayoutParams(wSmall, h));
		btnR.setLayoutParams(new RelativeLayout.LayoutParams(wBig, h));

		layout1.setLayoutParams(new LinearLayout.LayoutParams(wSmall, h));
		layout2.setLayoutParams(new LinearLayout.LayoutParams(wBig, h));

		// Set images

		if (item2 != null) {

			btnL.setVisibility(View.VISIBLE);
			layout1.setVisibility(View.VISIBLE);
			ImageView newItem2 = (ImageView) view.findViewById(R.id.new_event2);

			if (item2.time_added != 0 && item2.time_added > systemTime) {
				newItem2.setVisibility(View.VISIBLE);
			} else {
				newItem2.setVisibility(View.GONE);
			}

			urlImage = item2.image_url_2;
			// On odd calls the left button is narrow and uses image_url_3; the right button does
			// the mirror swap, so image_url_2 always goes to the wide slot and image_url_3 to the
			// narrow one.
			if (leftRight % 2 != 0) {
				urlImage = item2.image_url_3;

			}

			btnL.setOnClickListener(listner);
			btnL.setTag(R.integer.tag0, item2.eventId);
			btnL.setTag(R.integer.tag1, item2.image_url_1);
			btnL.setTag(R.integer.tag2, item2.cityId);
			imLoader.loadImage(urlImage, btnL);

			// The filler event is still loaded and tagged, but its button is hidden and its
			// listener removed, so the randomly picked event is not shown in this row.
			if (notShow1 == true) {
				btnL.setOnClickListener(null);
				btnL.setVisibility(View.GONE);
				layout1.setVisibility(View.GONE);
			}

		} else {
			btnL.setVisibility(View.GONE);
			layout1.setVisibility(View.GONE);
		}

		if (item3 != null) {
			btnR.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);

			ImageView newItem3 = (ImageView) view.findViewById(R.id.new_event3);

			if (item3.time_added != 0 && item3.time_added > systemTime) {
				newItem3.setVisibility(View.VISIBLE);
			} else {
				newItem3.setVisibility(View.GONE);
			}

			String urlImageSmall = item3.image_url_3;
			if (leftRight % 2 != 0) {
				urlImageSmall = item3.image_url_2;
			}

			btnR.setOnClickListener(listner);
			imLoader.loadImage(urlImageSmall, btnR);

			btnR.setTag(R.integer.tag0, item3.eventId);
			btnR.setTag(R.integer.tag1, item3.image_url_1);
			btnR.setTag(R.integer.tag2, item3.cityId);
			btnL.setTag(R.integer.tag3, urlImageSmall);

			if (notShow2 == true) {
				btnR.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
			}

		} else {
			btnR.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
		}

		// Even parity makes the left button wide and the right one narrow, reversing the sizes set
		// above.
		if (leftRight % 2 == 0) {

			btnL.setLayoutParams(new RelativeLayout.LayoutParams(wBig, h));
			btnR.setLayoutParams(new RelativeLayout.LayoutParams(wSmall, h));

			layout1.setLayoutParams(new LinearLayout.LayoutParams(wBig, h));
			layout2.setLayoutParams(new LinearLayout.LayoutParams(wSmall, h));

		}
		// Incremented after layout, so the next getView call, whichever row it draws, gets the
		// opposite arrangement.
		leftRight++;
		return view;
	}

	View.OnClickListener listner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String eventId = String.valueOf(v.getTag(R.integer.tag0));
			String imageUrl = String.valueOf(v.getTag(R.integer.tag1));
			String cityId = String.valueOf(v.getTag(R.integer.tag2));

			// SINGLE_TOP reuses an EventDescriptionActivity already on top of the stack instead of
			// stacking another.
			Intent intent = new Intent(ctx, EventDescriptionActivity.class)
					.putExtra("eventId", eventId)
					.putExtra("eventImageUrl", imageUrl)
					.putExtra("cityid", cityId)
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			if (trigerShowMood) {
				intent.putExtra("showMood", "showMood");
			}

			ctx.startActivity(intent);

		}
	};

	public float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi over the 160 dpi baseline: 10 dp on a 240 dpi screen gives 15 px;
		// convertPixelsToDp divides by the same factor.
		return dp * (metrics.densityDpi / 160f);
	}

	public float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}

}
