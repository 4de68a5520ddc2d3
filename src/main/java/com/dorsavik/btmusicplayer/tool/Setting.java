package com.dorsavik.btmusicplayer.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsavik.btmusicplayer.R;

/**
 * The app's saved settings. The skin is stored as an index into the main_bg drawables.
 */
public class Setting {

	private static final String PREFERENCE_NAME = "setting";
	private static final String KEY_SKIN_ID = "skin_id";

	private static final int[] SKIN_RESOURCES = { R.drawable.main_bg01, R.drawable.main_bg02,
			R.drawable.main_bg03, R.drawable.main_bg04, R.drawable.main_bg05, R.drawable.main_bg06 };

	private final SharedPreferences mPreferences;

	/**
	 * isWrite tells whether the caller means to change the settings; nothing here writes yet, so
	 * both open the same preferences.
	 */
	public Setting(Context context, boolean isWrite) {
		mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	// The first skin when none is saved.
	public int getCurrentSkinResId() {
		return SKIN_RESOURCES[mPreferences.getInt(KEY_SKIN_ID, 0)];
	}
}
