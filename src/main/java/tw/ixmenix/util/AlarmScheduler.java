/*
 * Sets or clears one daily wake-up alarm that opens ShowToday. schedule works out the next time
 * the given hour and minute come round and repeats from there every day; cancel rebuilds the same
 * PendingIntent so AlarmManager can match it.
 */
package tw.ixmenix.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import tw.ixmenix.happybirthday.chinese.ShowToday;

/**
 * 每日提醒：在設定的時間開啟本日壽星畫面
 */
public final class AlarmScheduler {

	/**
	 * @param time "H:m" or "HH:mm", as TimePickerPreference stores it
	 */
	public static void schedule(Context context, String time) {
		// Input without a colon or with non-numeric parts throws while parsing below.
		String[] parts = time.split(":");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// 今天的時間已過就從明天開始
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			// This includes a time equal to now: at 07:30 with time "7:30" the first alarm goes
			// off tomorrow at 07:30.
			c.add(Calendar.DATE, 1);
		}
		getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, showTodayIntent(context));
	}

	public static void cancel(Context context) {
		getAlarmManager(context).cancel(showTodayIntent(context));
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * The same intent and request code each time, so cancel matches the scheduled alarm.
	 */
	private static PendingIntent showTodayIntent(Context context) {
		return PendingIntent.getActivity(context, 0, new Intent(context, ShowToday.class), 0);
	}
}
