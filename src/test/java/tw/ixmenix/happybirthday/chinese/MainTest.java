/*
 * Robolectric tests of the main activity's three pages, its options menu and its row context menu,
 * run against contacts seeded by TestContacts. Its static helpers, which DateEditTest also
 * imports, start the activity, drain the main looper after each action so posted work finishes,
 * switch pages and read the names a list shows.
 */
package tw.ixmenix.happybirthday.chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tw.ixmenix.happybirthday.chinese.TestContacts.add;
import static tw.ixmenix.happybirthday.chinese.TestContacts.startDate;
import static tw.ixmenix.happybirthday.chinese.TestContacts.storedBirthdays;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.ixmenix.happybirthday.BirthdayEntry;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void setUp() {
		TestContacts.setUp();
	}

	static main start() {
		// setup drives the activity through creation to a resumed state before the looper is
		// drained.
		main activity = Robolectric.buildActivity(main.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		// Runs the tasks already queued on the main looper, so work posted by the activity is done
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void selectPage(main activity, int page) {
		((ViewPager) activity.findViewById(R.id.viewpagerLayout)).setCurrentItem(page);
		idle();
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Reads entries through the adapter, so rows not yet laid out are included too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((BirthdayEntry) list.getAdapter().getItem(i)).name);
		}
		return names;
	}

	/**
	 * Long-presses the list's first row and picks the context menu's item.
	 */
	static void longPressFirstRow(ListView list, int item) {
		// The context menu shows as an AlertDialog whose list items are the menu entries; the
		// entry at position item is then clicked.
		list.getChildAt(0).showContextMenu();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		idle();
	}

	@Test
	public void upcomingPageListsBirthdaysNearestFirst() throws Exception {
		add("甲", startDate(10, 28));
		add("乙", startDate(0, 28));
		add("丙", startDate(-1, 0));
		add("丁", "");
		main activity = start();

		// The activity opens on page 1, the upcoming list.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpagerLayout)).getCurrentItem());
		// 丁 has no birthday and is left off this page.
		assertEquals(Arrays.asList("乙", "甲", "丙"), names(activity.contactsList));
		assertEquals(View.GONE, activity.contactsView.findViewById(R.id.no_msg).getVisibility());
	}

	@Test
	public void upcomingPageShowsNoMessageWithoutBirthdays() throws Exception {
		add("丁", "");
		main activity = start();

		assertEquals(0, activity.contactsList.getCount());
		assertEquals(View.VISIBLE, activity.contactsView.findViewById(R.id.no_msg).getVisibility());
	}

	@Test
	public void todayAndMaintainPagesLoadWhenSelected() throws Exception {
		add("乙", startDate(10, 28));
		add("甲", startDate(0, 0));
		add("丁", "");
		main activity = start();
		// The today and maintain lists get no adapter until their page is first selected.
		assertNull(activity.todayList.getAdapter());
		assertNull(activity.maintainList.getAdapter());

		selectPage(activity, 0);
		assertEquals(Arrays.asList("甲"), names(activity.todayList));
		assertEquals(View.GONE, activity.todayView.findViewById(R.id.no_msg).getVisibility());

		selectPage(activity, 2);
		// The maintain page lists every contact, including 丁 without a birthday.
		assertEquals(Arrays.asList("丁", "乙", "甲"), names(activity.maintainList));
	}

	@Test
	public void todayPageShowsNoMessageWithoutTodaysBirthdays() throws Exception {
		add("乙", startDate(10, 28));
		main activity = start();
		selectPage(activity, 0);

		assertEquals(0, activity.todayList.getCount());
		assertEquals(View.VISIBLE, activity.todayView.findViewById(R.id.no_msg).getVisibility());
	}

	@Test
	public void optionsMenuSwitchesPagesAndOpensSettings() {
		main activity = start();
		ViewPager pager = activity.findViewById(R.id.viewpagerLayout);

		shadowOf(activity).clickMenuItem(R.id.menu_today_birthday);
		assertEquals(0, pager.getCurrentItem());
		// Choosing the today item is also expected to set tabMode to 0.
		assertEquals(0, activity.tabMode);
		shadowOf(activity).clickMenuItem(R.id.menu_maintain);
		assertEquals(2, pager.getCurrentItem());
		shadowOf(activity).clickMenuItem(R.id.menu_setting);
		// Settings is expected to start HappyBirthdayConfig for a result rather than switch pages.
		assertEquals(HappyBirthdayConfig.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void deleteFromLongPressMenuRemovesBirthdayAndReloads() throws Exception {
		long first = add("甲", startDate(3, 28));
		add("乙", startDate(5, 28));
		main activity = start();

		// Menu item 1 is the delete entry for the first row.
		longPressFirstRow(activity.contactsList, 1);

		assertEquals("", storedBirthdays(first));
		assertEquals(Arrays.asList("乙"), names(activity.contactsList));
	}

	@Test
	public void maintainRowWithoutBirthdayOffersOnlyEdit() throws Exception {
		add("丁", "");
		main activity = start();
		selectPage(activity, 2);

		activity.maintainList.getChildAt(0).showContextMenu();
		idle();
		// A row without a birthday gets a context menu with a single entry.
		assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
	}
}
