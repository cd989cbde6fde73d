package com.rennobex.swisscities.itemclass;

import com.rennobex.swisscities.R;

/**
 * The moods as the content names them in mood_name, in every language.
 */
public enum MoodType {
	ACTIVE("Active", R.string.active),
	CULTURAL("Cultural", R.string.cultural),
	SOCIAL("Social", R.string.social),
	STYLISH("Stylish", R.string.stylish),
	ALL_MOOD("", R.string.all_moods);

	private final String mood;
	private final int nameId;

	MoodType(String mood, int nameId) {
		this.mood = mood;
		this.nameId = nameId;
	}

	public String getMood() {
		return mood;
	}

	/**
	 * The string resource of a content mood name, -1 for any other name.
	 */
	public static int getMoodId(String mood) {
		for (MoodType type : values()) {
			if (type != ALL_MOOD && type.mood.equals(mood)) {
				return type.nameId;
			}
		}
		return -1;
	}
}
