/*
 * Robolectric tests that open DateEditDialog from rows of the main activity's lists and check both
 * the picker's starting state and what OK or Cancel writes to the test contacts. TestContacts
 * seeds contacts and reads back their stored START_DATE, and MainTest supplies the activity start,
 * idle and context-menu helpers.
 */
package tw.ixmenix.happybirthday.chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tw.ixmenix.happybirthday.chinese.MainTest.idle;
import static tw.ixmenix.happybirthday.chinese.MainTest.longPressFirstRow;
import static tw.ixmenix.happybirthday.chinese.MainTest.selectPage;
import static tw.ixmenix.happybirthday.chinese.MainTest.start;
import static tw.ixmenix.happybirthday.chinese.TestContacts.add;
import static tw.ixmenix.happybirthday.chinese.TestContacts.storedBirthdays;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.ixmenix.happybirthday.BirthdayEntry;
import tw.ixmenix.widget.DateEditDialog;

@RunWith(RobolectricTestRunner.class)
public class DateEditTest {
	@Before
	public void setUp() {
		TestContacts.setUp();
	}

	/**
	 * Depth-first search that returns the first view of the given type, the view itself included,
	 * or null.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static DateEditDialog tapFirstRow(ListView list) {
		// Builds the row for position 0 through the adapter and clicks it, then idles so the
		// dialog it opens has been shown.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		return (DateEditDialog) ShadowDialog.getLatestDialog();
	}

	static DatePicker picker(DateEditDialog dialog) {
		// Both controls are found by type in the decor view because the dialog builds them in code
		// with no ids.
		return find(dialog.getWindow().getDecorView(), DatePicker.class);
	}

	static CheckBox noYear(DateEditDialog dialog) {
		return find(dialog.getWindow().getDecorView(), CheckBox.class);
	}

	static void press(DateEditDialog dialog, int button) {
		// Idling after the click lets work posted by it run before the next assertion.
		dialog.getButton(button).performClick();
		idle();
	}

	static String firstBirthday(ListView list) {
		return ((BirthdayEntry) list.getAdapter().getItem(0)).getBirthday();
	}

	@Test
	public void tapOnUpcomingRowSavesThePickedDate() throws Exception {
		long id = add("甲", "1990-05-17");
		main activity = start();

		DateEditDialog dialog = tapFirstRow(activity.contactsList);
		assertEquals(1990, picker(dialog).getYear());
		// DatePicker months are zero-based: 4 is May.
		assertEquals(4, picker(dialog).getMonth());
		assertEquals(17, picker(dialog).getDayOfMonth());
		assertFalse(noYear(dialog).isChecked());
		// Month index 6 is July, so OK must store "1991-07-08" and the row must show "1991/07/08".
		picker(dialog).updateDate(1991, 6, 8);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("1991-07-08", storedBirthdays(id));
		assertEquals("1991/07/08", firstBirthday(activity.contactsList));

		dialog = tapFirstRow(activity.contactsList);
		// Ticking no-year keeps the picked month and day and stores them in "--MM-dd" form.
		noYear(dialog).setChecked(true);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("--07-08", storedBirthdays(id));
		assertEquals("07/08", firstBirthday(activity.contactsList));
	}

	@Test
	public void tapOnMaintainRowWithoutBirthdayOpensOnTodayAndSaves() throws Exception {
		long id = add("丁", "");
		main activity = start();
		selectPage(activity, 2);

		DateEditDialog dialog = tapFirstRow(activity.maintainList);
		LocalDate today = LocalDate.now();
		assertEquals(today.getYear(), picker(dialog).getYear());
		assertEquals(today.getMonthValue() - 1, picker(dialog).getMonth());
		assertEquals(today.getDayOfMonth(), picker(dialog).getDayOfMonth());
		assertFalse(noYear(dialog).isChecked());

		// Cancel writes nothing; storedBirthdays reads "" for a contact without a birthday.
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", storedBirthdays(id));

		dialog = tapFirstRow(activity.maintainList);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// LocalDate prints yyyy-MM-dd, the same form the provider stores.
		assertEquals(today.toString(), storedBirthdays(id));
		assertEquals(today.toString().replace('-', '/'), firstBirthday(activity.maintainList));
	}

	@Test
	public void longPressEditOpensOnTheRowsDate() throws Exception {
		long id = add("甲", "--05-17");
		main activity = start();

		longPressFirstRow(activity.contactsList, 0);
		DateEditDialog dialog = (DateEditDialog) ShadowDialog.getLatestDialog();
		// A yearless birthday opens on the current year with the check box already ticked.
		assertEquals(LocalDate.now().getYear(), picker(dialog).getYear());
		assertEquals(4, picker(dialog).getMonth());
		assertEquals(17, picker(dialog).getDayOfMonth());
		assertTrue(noYear(dialog).isChecked());

		// 2000 is a leap year, so the picker accepts 02/29, and the no-year form keeps it.
		picker(dialog).updateDate(2000, 1, 29);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("--02-29", storedBirthdays(id));
		assertEquals("02/29", firstBirthday(activity.contactsList));
	}
}
