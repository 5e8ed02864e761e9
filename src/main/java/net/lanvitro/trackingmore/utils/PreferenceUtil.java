package net.lanvitro.trackingmore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.lanvitro.trackingmore.MainActivity;

/**
 * Settings of the app, kept in its SharedPreferences.
 */
public class PreferenceUtil {

	private static SharedPreferences preferences() {
		return MainActivity.runner.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return preferences().getString(key, defValue);
	}

	public static void setString(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}
}
