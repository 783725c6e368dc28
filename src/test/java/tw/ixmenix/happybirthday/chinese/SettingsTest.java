/*
 * Drives the settings screen (HappyBirthdayConfig) under Robolectric as a user would and checks
 * what each setting changes elsewhere: list summaries, the date format in the main list, the daily
 * reminder alarm that opens ShowToday, rescheduling at boot, and the stored and broadcast font
 * colour. Tests seed the default shared preferences before opening the screen, so the screen
 * starts from those values. The helpers read results back through Robolectric shadows: tap returns
 * the latest dialog, alarms lists AlarmManager's scheduled alarms, and assertDailyAlarmAt checks
 * the single alarm's time, interval and target.
 */
package tw.ixmenix.happybirthday.chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.ixmenix.happybirthday.chinese.DateEditTest.find;
import static tw.ixmenix.happybirthday.chinese.MainTest.idle;
import static tw.ixmenix.happybirthday.chinese.TestContacts.day;
import static tw.ixmenix.happybirthday.chinese.TestContacts.startDate;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import tw.ixmenix.happybirthday.BirthdayEntry;
import tw.ixmenix.stubs.ContactsProviderStub;
import tw.ixmenix.util.AlarmScheduler;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Registers a fresh, empty in-memory contacts provider and makes AsyncTask background
		// parts run inline, so no contact carries over from an earlier test.
		TestContacts.setUp();
		app = RuntimeEnvironment.getApplication();
		// The tests write these preferences and then expect the settings screen and the alarm code
		// to read them back.
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private HappyBirthdayConfig openSettings() {
		HappyBirthdayConfig config = Robolectric.buildActivity(HappyBirthdayConfig.class).setup().get();
		idle();
		return config;
	}

	/**
	 * Taps the preference in the settings list, as a user does, and returns its dialog.
	 */
	private AlertDialog tap(HappyBirthdayConfig config, String key) {
		ListView list = config.getListView();
		// Every row is checked and there is no break, so each row with a matching key is clicked
		// and the last dialog shown wins.
		for (int i = 0; i < list.getCount(); i++) {
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
				// Passes a null view and uses the position as the id; the click on the list opens
				// the preference's own dialog.
				list.performItemClick(null, i, i);
			}
		}
		idle();
		// If no key matched, this is whatever dialog was shown last, or null when none was.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private List<ScheduledAlarm> alarms() {
		// Read again on each call, so it shows the alarms as they stand after the latest schedule
		// or cancel.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Asserts one daily alarm at the next hour:minute, opening ShowToday; returns its intent.
	 */
	private Intent assertDailyAlarmAt(int hour, int minute) {
		// Exactly one alarm: scheduling must replace any earlier alarm, not add another.
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		// Together with the next line, the trigger must be the next hour:minute. At 10:00, asking
		// for 9:05 needs tomorrow 9:05, 23 h 05 ahead; today's 9:05 would fail this check.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The PendingIntent's saved intent has to launch the ShowToday activity.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ShowToday.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void settingsListsShowTheirCurrentValues() {
		// ListPreference values are strings, so the 30-minute refresh is stored as "30"; the other
		// two keys are left unset, so their summaries show the values the screen uses when nothing
		// is stored.
		prefs.edit().putString("preference_config_widget_settings_refresh", "30").commit();
		HappyBirthdayConfig config = openSettings();

		ListPreference format = (ListPreference) config.findPreference("preference_config_basic_settings_date_format");
		ListPreference upcoming = (ListPreference) config.findPreference("preference_config_widget_settings_show_upcoming");
		ListPreference refresh = (ListPreference) config.findPreference("preference_config_widget_settings_refresh");
		assertEquals("yyyy/MM/dd", format.getSummary());
		assertEquals("14 天", upcoming.getSummary());
		assertEquals("30 分鐘", refresh.getSummary());
	}

	@Test
	public void dateFormatChangesMainListsOnNextLoad() throws Exception {
		TestContacts.add("甲", "1990-05-17");
		((ListPreference) openSettings().findPreference("preference_config_basic_settings_date_format")).setValue("dd/MM/yyyy");

		main activity = MainTest.start();
		// Builds row 0 straight from the adapter rather than from laid-out children, so no layout
		// pass is needed.
		TextView birthday = (TextView) activity.contactsList.getAdapter().getView(0, null, activity.contactsList).findViewById(R.id.birthday);
		assertEquals("17/05/1990", birthday.getText().toString());
	}

	@Test
	public void reminderSwitchSchedulesAndCancelsTheAlarm() {
		// The time is stored as "H:MM" text, here hour 9 and minute 5, with no leading zero on the
		// hour.
		prefs.edit().putString("preference_config_service_show_today_time", "9:05").commit();
		// The controller is kept so the lifecycle can be paused and resumed later in the test.
		ActivityController<HappyBirthdayConfig> settings = Robolectric.buildActivity(HappyBirthdayConfig.class).setup();
		CheckBoxPreference reminder = (CheckBoxPreference) settings.get().findPreference("preference_config_service_show_today");

		// No idle follows, so checking the box must schedule the alarm at once.
		reminder.setChecked(true);
		assertDailyAlarmAt(9, 5);
		// The user leaves the settings and comes back before switching the reminder off.
		settings.pause().resume();
		reminder.setChecked(false);
		// Unchecking after the resume must still reach the code that cancels the alarm, leaving
		// none scheduled.
		assertEquals(0, alarms().size());
	}

	@Test
	public void closingTheTimeDialogReschedulesAtTheNewTime() {
		// The reminder is switched on so that a new time reschedules the alarm; with it off, no
		// alarm would be expected.
		prefs.edit().putBoolean("preference_config_service_show_today", true).commit();
		AlertDialog dialog = tap(openSettings(), "preference_config_service_show_today_time");
		TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
		// With no stored time, the picker opens at 8:00.
		assertEquals(8, (int) picker.getCurrentHour());
		assertEquals(0, (int) picker.getCurrentMinute());

		picker.setCurrentHour(21);
		picker.setCurrentMinute(30);
		// Only the positive button stores the time; the dialog is read again after idle.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("21:30", prefs.getString("preference_config_service_show_today_time", null));
		assertDailyAlarmAt(21, 30);
	}

	@Test
	public void alarmOpensShowTodayListingTodaysBirthdays() throws Exception {
		// 甲 has a birthday today 28 years back and was last contacted 3 days ago. 乙 and 丙 have
		// yearless birthdays today, 乙 contacted today and 丙 never. 丁's birthday is tomorrow, so 丁
		// must not be listed.
		ContactsProviderStub.addContact(app.getContentResolver(), "甲", startDate(0, 28), day(-3));
		ContactsProviderStub.addContact(app.getContentResolver(), "乙", startDate(0, 0), day(0));
		ContactsProviderStub.addContact(app.getContentResolver(), "丙", startDate(0, 0), "");
		ContactsProviderStub.addContact(app.getContentResolver(), "丁", startDate(1, 28), "");
		// Schedules directly rather than through the settings screen; the alarm's own intent then
		// starts ShowToday below, as the alarm would.
		AlarmScheduler.schedule(app, "8:00");

		ShowToday showToday = Robolectric.buildActivity(ShowToday.class, assertDailyAlarmAt(8, 0)).setup().get();
		ListView list = showToday.findViewById(R.id.contactsList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Four columns are read from each row, so the expected list below has four entries per
			// contact.
			for (int id : new int[] { R.id.name, R.id.upcoming, R.id.age, R.id.astro }) {
				rows.add(((TextView) row.findViewById(id)).getText().toString());
			}
		}
		String[] signs = app.getResources().getStringArray(R.array.astro);
		// getAstro returns a 1-based index as text, so 1 is subtracted before reading the astro
		// array; today's date gives the sign that all three rows share.
		String sign = signs[Integer.parseInt(new BirthdayEntry("", "", "", day(0).replace('-', '/'), "", null).getAstro()) - 1];
		// The order asserted is 丙, 乙, 甲. The upcoming column holds each contact's last-contact
		// text, yearless birthdays show "?? 歲" for age, and 甲 shows 28.
		assertEquals(Arrays.asList("丙", "從未聯絡", "?? 歲", sign, "乙", "今天聯絡過", "?? 歲", sign,
				"甲", "3 天前聯絡過", "28 歲", sign), rows);
	}

	@Test
	public void bootReschedulesOnlyWhenTheReminderIsOn() {
		// With the reminder off, boot must not schedule anything.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(0, alarms().size());

		prefs.edit().putBoolean("preference_config_service_show_today", true)
				.putString("preference_config_service_show_today_time", "7:45").commit();
		// The second boot reads the preferences written just before, so it schedules 7:45.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertDailyAlarmAt(7, 45);
	}

	@Test
	public void colourSetInItsDialogIsStoredAndBroadcast() {
		AlertDialog dialog = tap(openSettings(), "preference_config_widget_settings_style_2x2_font_color");
		List<SeekBar> bars = new ArrayList<SeekBar>();
		// Takes the first SeekBar's parent so that every sibling bar is collected in child order.
		ViewGroup content = (ViewGroup) find(dialog.getWindow().getDecorView(), SeekBar.class).getParent();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof SeekBar) {
				bars.add((SeekBar) content.getChildAt(i));
			}
		}
		// The bars run alpha, red, green, blue, as the packing below shows: 0x80, 0x12, 0x34, 0x56
		// become 0x80123456.
		assertEquals(0xFF, bars.get(1).getProgress());
		int[] argb = { 0x80, 0x12, 0x34, 0x56 };
		for (int i = 0; i < 4; i++) {
			bars.get(i).setProgress(argb[i]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(0x80123456, prefs.getInt("preference_config_widget_settings_style_2x2_font_color", 0));
		// Index 0 assumes that nothing else was broadcast earlier in this test.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("tw.ixmenix.happybirthday.forlast.CHANGESTYLE", broadcast.getAction());
		// The style change goes to the 2x2 widget provider, the ForLast one.
		assertEquals("tw.ixmenix.happybirthday.chinese.widget.HappyBirthdayWidgetProviderForLast", broadcast.getComponent().getClassName());
	}
}
