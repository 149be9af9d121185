/*
 * Holds one process-wide reader of the default shared preferences. init must run with a Context
 * before any getter is called, because preferences stays null until then. The getters return their
 * defaults until the user stores a value.
 */
package polis.app.callrecorder.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {

	private static final AppSettings instance = new AppSettings();
	private SharedPreferences preferences;

	public static AppSettings getInstance() {
		return instance;
	}

	public void init(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	// opens recordings in another app instead of the own Player
	public boolean useExternalPlayer() {
		return preferences.getBoolean("use_external_player", false);
	}

	// days a recording that is not locked is kept before the daily cleanup deletes it
	public int getKeepDays() {
		return preferences.getInt("keep_days", 30);
	}
}
