/*
 * Exercises the two home-screen widget providers under Robolectric. Creating a widget through
 * ShadowAppWidgetManager makes its provider start a service. runStartedService runs that service
 * until it stops itself, and then the remote views for the widget id and the single refresh alarm
 * are read back. The tests cover the 2x1 widget rotating through birthdays within its window, text
 * colours, the empty message, countdowns across a daylight-saving change, and the 2x2 widget's
 * first four birthdays with an hourly refresh.
 */
package tw.ixmenix.happybirthday.chinese.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.ixmenix.happybirthday.chinese.TestContacts.add;
import static tw.ixmenix.happybirthday.chinese.TestContacts.day;
import static tw.ixmenix.happybirthday.chinese.TestContacts.startDate;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

import tw.ixmenix.happybirthday.chinese.R;
import tw.ixmenix.happybirthday.chinese.TestContacts;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		TestContacts.setUp();
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// rotationIndex is static and lives across tests in one JVM, so without this reset a
		// previous test's rotation would shift which birthday shows first.
		HappyBirthdayWidgetProvider.rotationIndex = 0;
	}

	/**
	 * Runs the service that the provider started, as Android would, until it stops itself.
	 */
	private void runStartedService(Class<? extends Service> type) throws InterruptedException {
		// Takes the next started-service intent off the queue and checks that the provider started
		// the expected service.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		// The service's work may finish after startCommand returns, so this polls every 10 ms, at
		// most 500 times (about 5 s), for stopSelf. The assertion after the loop fails if the
		// service never stops.
		for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(10);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Delivers what the service posted to the main looper, so the widget views are current
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int widgetId, int viewId) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	private ScheduledAlarm nextAlarm() {
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Exactly one alarm: each refresh must replace the previous one.
		assertEquals(1, alarms.size());
		return alarms.get(0);
	}

	@Test
	public void widget21RotatesTheBirthdaysWithinItsWindow() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("preference_config_widget_settings_refresh", "30")
				.putString("preference_config_basic_settings_date_format", "dd/MM/yyyy")
				.putInt("preference_config_widget_settings_style_2x1_font_color", 0xFF00FF00).commit();
		// day(0).substring(4) keeps "-MM-dd", so 甲's birthday is today in 2000; for example
		// "2024-05-17" becomes "2000-05-17". Year 2000 is a leap year, so 29 February still works.
		add("甲", "2000" + day(0).substring(4));
		add("乙", startDate(2, 28));
		// 40 days out, which is beyond the 14-day window.
		add("丙", startDate(40, 28));

		int id = widgets.createWidget(HappyBirthdayWidgetProvider.class, R.layout.widget_21);
		runStartedService(HappyBirthdayService.class);
		assertEquals("甲", text(id, R.id.widget_name));
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/")) + "2000", text(id, R.id.widget_birthday));
		assertEquals("今天生日", text(id, R.id.widget_upcoming));
		// The countdown text for a birthday today has its own colour, 0xFFFF0000, while the name
		// uses the configured font colour.
		assertEquals(0xFFFF0000, ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_upcoming)).getCurrentTextColor());
		assertEquals(0xFF00FF00, ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_name)).getCurrentTextColor());
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_no_body).getVisibility());
		ScheduledAlarm alarm = nextAlarm();
		// The refresh alarm must fall within a minute of 30 minutes from now, the stored refresh
		// value.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 30 * 60 * 1000) < 60 * 1000);
		assertEquals("tw.ixmenix.happybirthday.UPDATE_ALL", shadowOf(alarm.operation).getSavedIntent().getAction());

		// A tap on the photo refreshes every 2x1 widget and moves on to the next birthday.
		widgets.getViewFor(id).findViewById(R.id.widget_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The click's broadcast is handled on the main looper first, and that starts the service
		// again.
		runStartedService(HappyBirthdayService.class);
		assertEquals("乙", text(id, R.id.widget_name));
		assertEquals("2 天後", text(id, R.id.widget_upcoming));
		assertEquals("28 歲", text(id, R.id.widget_age));

		// 丙 is outside the 14-day window, so the rotation starts again.
		app.sendBroadcast(new Intent("tw.ixmenix.happybirthday.CHANGESTYLE").setClass(app, HappyBirthdayWidgetProvider.class));
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService(HappyBirthdayService.class);
		assertEquals("甲", text(id, R.id.widget_name));
	}

	@Test
	public void countdownsHoldAcrossTheClocksGoingForward() throws Exception {
		// A zone whose clocks go forward in the 182 days to the birthday, in either half of the year.
		long now = System.currentTimeMillis(), later = now + 182 * 86400000L;
		TimeZone zone = TimeZone.getDefault(), summer = TimeZone.getTimeZone("America/New_York");
		// If New York's offset does not grow over the span, Sydney is used instead. A day count
		// taken by dividing a millisecond gap by a day's length would see 182 days less one hour
		// and give 181.
		if (summer.getOffset(later) <= summer.getOffset(now)) {
			summer = TimeZone.getTimeZone("Australia/Sydney");
		}
		TimeZone.setDefault(summer);
		try {
			add("甲", startDate(182, 28));
			int id = widgets.createWidget(HappyBirthdayWidgetProvider.class, R.layout.widget_21);
			runStartedService(HappyBirthdayService.class);
			// Both widget types are built under the same zone, so both must show 182.
			int last = widgets.createWidget(HappyBirthdayWidgetProviderForLast.class, R.layout.widget_22);
			runStartedService(HappyBirthdayServiceForLast.class);

			assertEquals("182 天後", text(id, R.id.widget_upcoming));
			assertEquals("182 天後", text(last, R.id.widget_upcoming_for_last_1));
		} finally {
			// Restores the default zone even on failure, so later tests run in the original zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void widget21ShowsNoBodyWithoutBirthdays() throws Exception {
		// The only contact has no birthday row, so the widget has nothing to show.
		add("丁", "");
		int id = widgets.createWidget(HappyBirthdayWidgetProvider.class, R.layout.widget_21);
		runStartedService(HappyBirthdayService.class);

		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_no_body).getVisibility());
		assertEquals("沒有生日資料", text(id, R.id.widget_no_body));
	}

	@Test
	public void widget22ShowsTheFirstFourBirthdaysAndRefreshesHourly() throws Exception {
		// Counting days to the birthday: 丙 0 (yearless), 乙 1, 甲 3, 丁 20, 戊 30. Only the first four
		// fit, so 戊 is not shown.
		add("甲", startDate(3, 28));
		add("乙", startDate(1, 28));
		add("丙", startDate(0, 0));
		add("丁", startDate(20, 28));
		add("戊", startDate(30, 28));

		int id = widgets.createWidget(HappyBirthdayWidgetProviderForLast.class, R.layout.widget_22);
		runStartedService(HappyBirthdayServiceForLast.class);

		int[] names = { R.id.widget_name_for_last_1, R.id.widget_name_for_last_2, R.id.widget_name_for_last_3, R.id.widget_name_for_last_4 };
		int[] days = { R.id.widget_upcoming_for_last_1, R.id.widget_upcoming_for_last_2, R.id.widget_upcoming_for_last_3, R.id.widget_upcoming_for_last_4 };
		String[][] expected = { { "丙", "今天生日" }, { "乙", "明天" }, { "甲", "3 天後" }, { "丁", "20 天後" } };
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i][0], text(id, names[i]));
			assertEquals(expected[i][1], text(id, days[i]));
		}
		// startDate(0, 0) is "--MM-dd", so substring(2) with slashes gives "MM/dd". This must
		// match the first slot's birthday text after its first five characters.
		assertEquals(startDate(0, 0).substring(2).replace('-', '/'), text(id, R.id.widget_birthday_for_last_1).substring(5));
		ScheduledAlarm alarm = nextAlarm();
		// No refresh preference is set here, and the 2x2 widget's alarm comes about 60 minutes
		// ahead.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 60 * 60 * 1000) < 60 * 1000);
		assertEquals("tw.ixmenix.happybirthday.forlast.UPDATE_ALL", shadowOf(alarm.operation).getSavedIntent().getAction());
	}
}
