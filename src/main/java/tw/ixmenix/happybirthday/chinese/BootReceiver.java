/*
 * On any broadcast it receives, reschedules the daily today-birthday alarm if the show-today
 * preference is on. The alarm uses the stored time, or "08:00" if no time is stored.
 */
package tw.ixmenix.happybirthday.chinese;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tw.ixmenix.util.AlarmScheduler;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		if(preference != null) {
			if(preference.getBoolean("preference_config_service_show_today", false)) {
				// Nothing is cancelled here before scheduling.
				AlarmScheduler.schedule(context, preference.getString("preference_config_service_show_today_time", "08:00"));
			}
		}
	}

}
