/*
 * Shows Reward items in reward_row views with a title, intro text and image. The constructor
 * appends one Reward with all fields null to the given list, and getView draws that last row
 * invisible, leaving an empty slot at the end of the list.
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
import com.rennobex.swisscities.itemclass.Reward;
import com.rennobex.swisscities.utils.NewImageLoader;

import java.util.List;

public class RewardAdapter extends BaseAdapter {

	private List<Reward> rewardList;
	Context context;
	private NewImageLoader imageLoader;
	Typeface FONT;
	Typeface BOLD_FONT;
	int lastItemCount;

	public RewardAdapter(List<Reward> list, Context con) {
		rewardList = list;
		// This modifies the caller's list; building a second adapter on the same list appends
		// another empty entry.
		rewardList.add(new Reward(null, null, null, null, null, null));
		// Index of the appended entry: 4 rewards become 5 entries, and row 4 is the hidden one.
		lastItemCount = rewardList.size() - 1;

		context = con;
		imageLoader = NewImageLoader.getInstance(context);

	}

	@Override
	public int getCount() {
		return rewardList.size();
	}

	@Override
	public Object getItem(int position) {
		return rewardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.reward_row, null);
		}
		// set base font
		if (FONT != null) {
			AmbassadorsListActivity.setAppFont((ViewGroup) v, FONT);
		}

		if(position == lastItemCount){
			// INVISIBLE rather than GONE keeps the row's space in the list.
			v.setVisibility(View.INVISIBLE);
		}else{
			// Reset to visible because a recycled view may be the one hidden earlier as the last
			// row.
			v.setVisibility(View.VISIBLE);
		TextView rewtitle = (TextView) v.findViewById(R.id.rewTitle);

		if (BOLD_FONT != null) {
			rewtitle.setTypeface(BOLD_FONT);

		}
		
		TextView rewtest = (TextView) v.findViewById(R.id.rewText);

		ImageView rewImage = (ImageView) v.findViewById(R.id.ImageView01);

		Reward listitem = rewardList.get(position);

		imageLoader.loadImage(listitem.getUrlImage(), rewImage);


		rewtitle.setText(listitem.getTitle());
		rewtest.setText(listitem.intro);
		}

		return v;
	}

}
