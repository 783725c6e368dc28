/*
 * Lets the user pick the daily alarm time with a 24-hour TimePicker, stored as an "H:M" string.
 * The dialog opens at the stored time, or at the XML default if nothing is stored. Each change in
 * the picker is written at once. Closing the dialog cancels the alarm and schedules it again from
 * the stored show-today time.
 */
package tw.ixmenix.happybirthday.chinese;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import tw.ixmenix.util.AlarmScheduler;

public class TimePickerPreference extends DialogPreference implements TimePicker.OnTimeChangedListener {

	private Context context;
	private String defaultTime;

	public TimePickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPersistent(true);
	}

	public TimePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Reads the raw android:defaultValue attribute from XML, e.g. "08:00", to use as the
		// fallback time.
		defaultTime = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
		setPersistent(true);
	}

	@Override
	protected View onCreateDialogView() {
		int hour = -1, min = -1;
		TimePicker tp = new TimePicker(getContext());
		tp.setIs24HourView(true);
		tp.setOnTimeChangedListener(this);
		String time = this.getPersistedString(this.defaultTime);
		// The pattern accepts forms such as "8:5", "08:05" and "23:59". A value that fails it
		// leaves hour at -1.
		if(time != null && time.matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
			hour = Integer.valueOf(time.split(":")[0]);
		}
		time = this.getPersistedString(this.defaultTime);
		if(time != null && time.matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
			min = Integer.valueOf(time.split(":")[1]);
		}
		// The picker is moved only when both parts parsed. Otherwise it keeps its own starting
		// time.
		if(hour >= 0 && min >= 0) {
			tp.setCurrentHour(hour);
			tp.setCurrentMinute(min);
		}
		return tp;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		AlarmScheduler.cancel(this.context);
		// The alarm is rescheduled whether the dialog was confirmed or dismissed, because the time
		// has already been saved while it changed.
		AlarmScheduler.schedule(this.context, prefs.getString("preference_config_service_show_today_time", "08:00"));
		super.onDialogClosed(positiveResult);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Numbers are not zero-padded, so 08:05 is stored as "8:5". The pattern above still
		// accepts this form.
		this.persistString(hourOfDay+":"+minute);
	}

	@Override
	public void setDefaultValue(Object defaultValue) {
		super.setDefaultValue(defaultValue);
		// Only a string that matches the time pattern replaces defaultTime; anything else keeps
		// the earlier default.
		if(defaultValue instanceof String) {
			if(((String)defaultValue).matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
				this.defaultTime = (String)defaultValue;
			}
		}
	}

}
