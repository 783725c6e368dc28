package tw.ixmenix.happybirthday.chinese;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tw.ixmenix.stubs.ContactsProviderStub;

/**
 * Seeds the contacts stand-in with birthdays relative to today.
 */
public final class TestContacts {
	/**
	 * Registers the contacts stand-in and runs load tasks' background part at once, leaving
	 * onPostExecute to the main looper.
	 */
	public static void setUp() {
		ContactsProviderStub.register();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * START_DATE of a birthday {@code days} from today, {@code years} back (a multiple of four keeps
	 * 29 February), or without a year when years is 0.
	 */
	public static String startDate(int days, int years) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.add(Calendar.YEAR, -years);
		return new SimpleDateFormat(years == 0 ? "--MM-dd" : "yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * The day {@code days} from today, "yyyy-MM-dd".
	 */
	public static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	public static long add(String name, String startDate) throws Exception {
		return ContactsProviderStub.addContact(resolver(), name, startDate, "");
	}

	/**
	 * The START_DATE of each birthday row of the contact, joined by ",".
	 */
	public static String storedBirthdays(long contactId) {
		Cursor c = resolver().query(Data.CONTENT_URI, new String[] { Event.START_DATE },
				Data.MIMETYPE + "=? AND " + Event.TYPE + "=? AND " + Data.CONTACT_ID + "=?",
				new String[] { Event.CONTENT_ITEM_TYPE, String.valueOf(Event.TYPE_BIRTHDAY), String.valueOf(contactId) }, null);
		StringBuilder dates = new StringBuilder();
		while (c.moveToNext()) {
			dates.append(dates.length() > 0 ? "," : "").append(c.getString(0));
		}
		c.close();
		return dates.toString();
	}
}
