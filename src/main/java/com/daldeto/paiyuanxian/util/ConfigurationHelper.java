/*
 * Reads and writes a few app settings in the private preferences file named by
 * CONFIGURATION_PREFERENCES: the background picture, the city id and name, and whether to show the
 * guide. Each getter opens the file and falls back to a default when the key is absent. Each
 * setter writes one key and commits synchronously before returning.
 */
package com.daldeto.paiyuanxian.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldeto.paiyuanxian.config.Global;

public class ConfigurationHelper{
	private static final String CONFIGURATION_PREFERENCES = "preferences.configuration";
	
	/**
	 * Removes every key in this file, so afterwards all getters return their defaults, including
	 * true from IsShowGuide.
	 */
	public static void clear(Context context) {
		SharedPreferences preference = context.getSharedPreferences(CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor eidtor = preference.edit();
		eidtor.clear();
		eidtor.commit();
	}

	public static String getBackgroundPicture(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		// Returns an empty string, not null, when nothing was stored.
		return sp.getString("backgroundPicture", "");
	}

	public static void setBackgroundPicture(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString("backgroundPicture", value);
	    editor.commit();
	}

	public static String getCityId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		// Until setCityId stores a value, the result is Global.global_c_id, read at call time.
		return sp.getString("cityId", Global.global_c_id);
	}

	public static void setCityId(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString("cityId", value);
	    editor.commit();
	}

	public static String getCityName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		// Falls back to Global.global_c_name in the same way that getCityId falls back to its id.
		return sp.getString("cityName", Global.global_c_name);
	}

	public static void setCityName(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString("cityName", value);
	    editor.commit();
	}

	public static boolean IsShowGuide(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		// Defaults to true, so the guide shows until setShowGuide stores false; clear brings it
		// back.
		return sp.getBoolean("showGuide_19", true);
	}

	public static void setShowGuide(Context context, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putBoolean("showGuide_19", value);
	    editor.commit();
	}
}
