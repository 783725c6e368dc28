/*
 * Shows the settings screen and reacts to each saved change while the screen is in the foreground.
 * Turning show-today on or off cancels the daily alarm and, if it is now on, schedules it again. A
 * change to a widget style or to the upcoming setting sends a CHANGESTYLE broadcast to the
 * matching widget provider. A date format change notifies both providers. The listener is
 * registered only between onResume and onPause, so changes saved elsewhere while the screen is
 * paused are not handled here.
 */
package tw.ixmenix.happybirthday.chinese;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import tw.ixmenix.util.AlarmScheduler;
import tw.ixmenix.happybirthday.chinese.widget.HappyBirthdayWidgetProvider;
import tw.ixmenix.happybirthday.chinese.widget.HappyBirthdayWidgetProviderForLast;

public class HappyBirthdayConfig extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	/**
	 * Holds this activity, which is used as the target context for the broadcast intents.
	 */
	private Context context;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		addPreferencesFromResource(R.xml.config);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ListPreference lp = (ListPreference)findPreference("preference_config_widget_settings_show_upcoming");
		// The stored value, or the defaults "14", "10" and "yyyy/MM/dd", is written into each list
		// so that it starts with a selected entry.
		lp.setValue(prefs.getString("preference_config_widget_settings_show_upcoming", "14"));
		lp = (ListPreference)findPreference("preference_config_widget_settings_refresh");
		lp.setValue(prefs.getString("preference_config_widget_settings_refresh", "10"));
		lp = (ListPreference)findPreference("preference_config_basic_settings_date_format");
		lp.setValue(prefs.getString("preference_config_basic_settings_date_format", "yyyy/MM/dd"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		// Unregistering before super.onPause balances the register call in onResume, so no
		// callbacks arrive while the screen is paused.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(sharedPreferences != null) {
			if(key.equals("preference_config_service_show_today")) {
				boolean isShowToday = sharedPreferences.getBoolean("preference_config_service_show_today", false);
				// Cancelling first means turning the option off stops the alarm, and turning it on
				// does not leave an earlier alarm in place.
				AlarmScheduler.cancel(this);
				if(isShowToday) {
					// The alarm time falls back to "08:00" when none is stored.
					AlarmScheduler.schedule(this, sharedPreferences.getString("preference_config_service_show_today_time", "08:00"));
				}
			} else if(key.equals("preference_config_widget_settings_style_2x1_bg_color") ||
				key.equals("preference_config_widget_settings_style_2x1_font_color") ||
				key.equals("preference_config_widget_settings_show_upcoming")) {
				// Covers the 2x1 colours and the show-upcoming setting; the intent goes only to
				// HappyBirthdayWidgetProvider.
				Intent intent = new Intent(context, HappyBirthdayWidgetProvider.class);
				intent.setAction("tw.ixmenix.happybirthday.CHANGESTYLE");
				this.sendBroadcast(intent);
			} else if(key.equals("preference_config_widget_settings_style_2x2_bg_color") ||
				key.equals("preference_config_widget_settings_style_2x2_font_color")) {
				// Covers the 2x2 colours; the intent goes only to
				// HappyBirthdayWidgetProviderForLast, with its own action.
				Intent intent = new Intent(context, HappyBirthdayWidgetProviderForLast.class);
				intent.setAction("tw.ixmenix.happybirthday.forlast.CHANGESTYLE");
				this.sendBroadcast(intent);
			}

			// This check stands apart from the chain above because the date format affects both
			// providers, so each gets its own broadcast.
			if(key.equals("preference_config_basic_settings_date_format")) {
				Intent intent = new Intent(context, HappyBirthdayWidgetProvider.class);
				intent.setAction("tw.ixmenix.happybirthday.CHANGESTYLE");
				this.sendBroadcast(intent);
				Intent intent2 = new Intent(context, HappyBirthdayWidgetProviderForLast.class);
				intent2.setAction("tw.ixmenix.happybirthday.forlast.CHANGESTYLE");
				this.sendBroadcast(intent2);
			}
		}
	}

}
