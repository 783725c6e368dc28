/*
 * Reads every contact with its birthday, photo and last-contact time from the contacts provider,
 * and writes birthday rows back. loadAll joins three queries by contact id: birthdays and photos
 * go into maps first, then each contact row looks them up. loadUpcoming and loadTodayBirthdays
 * filter and reorder loadAll's result, and saveBirthday also updates the entry in memory so a list
 * can show the change without reloading.
 */
package tw.ixmenix.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.ixmenix.happybirthday.BirthdayEntry;

/**
 * 從通訊錄讀取與寫入生日。生日是 Event 類型的 Data，START_DATE 為 "yyyy-MM-dd"，沒有年份時為
 * "--MM-dd"。
 */
public final class BirthdayLoader {
	/**
	 * Matches birthday Event rows; the update in saveBirthday adds a contact-id condition to it.
	 */
	private static final String BIRTHDAY_SELECTION = Data.MIMETYPE + "=? AND " + Event.TYPE + "=?";

	/**
	 * 所有聯絡人，不論有沒有生日，依姓名排序
	 */
	public static List<BirthdayEntry> loadAll(Context context) {
		ContentResolver resolver = context.getContentResolver();

		Map<String, String> birthdays = new HashMap<String, String>();
		Cursor c = resolver.query(Data.CONTENT_URI,
				new String[] { Event.CONTACT_ID, Event.START_DATE },
				BIRTHDAY_SELECTION,
				new String[] { Event.CONTENT_ITEM_TYPE, String.valueOf(Event.TYPE_BIRTHDAY) },
				null);
		while (c.moveToNext()) {
			// Dates are converted to slash form as they are read; if a contact has several
			// birthday rows, the last one read wins.
			birthdays.put(c.getString(0), toBirthday(c.getString(1)));
		}
		c.close();

		Map<String, Bitmap> photos = new HashMap<String, Bitmap>();
		c = resolver.query(Data.CONTENT_URI,
				new String[] { Photo.CONTACT_ID, Photo.PHOTO },
				Data.MIMETYPE + "=?",
				new String[] { Photo.CONTENT_ITEM_TYPE },
				null);
		while (c.moveToNext()) {
			byte[] photo = c.getBlob(1);
			// Photo rows can hold no image; those contacts get no map entry and so a null photo.
			if (photo != null) {
				photos.put(c.getString(0), BitmapFactory.decodeByteArray(photo, 0, photo.length));
			}
		}
		c.close();

		List<BirthdayEntry> entries = new ArrayList<BirthdayEntry>();
		c = resolver.query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY, Contacts.LAST_TIME_CONTACTED },
				null, null, Contacts.DISPLAY_NAME);
		while (c.moveToNext()) {
			String id = c.getString(0);
			String birthday = birthdays.get(id);
			long lastContacted = c.getLong(3);
			// Contacts with no birthday row get "" rather than null, and a last-contact time of 0
			// or less becomes "".
			entries.add(new BirthdayEntry(id, c.getString(1), c.getString(2),
					birthday == null ? "" : birthday,
					lastContacted > 0 ? DateUtils.format(new Date(lastContacted), "yyyy/MM/dd") : "",
					photos.get(id)));
		}
		c.close();
		return entries;
	}

	/**
	 * 有生日的聯絡人，依距離下次生日的天數排序，今天生日的在最前
	 */
	public static List<BirthdayEntry> loadUpcoming(Context context) {
		List<BirthdayEntry> entries = new ArrayList<BirthdayEntry>();
		for (BirthdayEntry entry : loadAll(context)) {
			if (!DateUtils.isEmpty(entry.getBirthday())) {
				entries.add(entry);
			}
		}
		// A stable sort: entries with the same day stay in name order.
		Collections.sort(entries, new Comparator<BirthdayEntry>() {
			@Override
			public int compare(BirthdayEntry a, BirthdayEntry b) {
				// Day counts are small and non-negative, so subtracting them cannot overflow.
				return daysUntil(a) - daysUntil(b);
			}
		});
		return entries;
	}

	/**
	 * 今天生日的聯絡人
	 */
	public static List<BirthdayEntry> loadTodayBirthdays(Context context) {
		List<BirthdayEntry> entries = new ArrayList<BirthdayEntry>();
		for (BirthdayEntry entry : loadUpcoming(context)) {
			// Upcoming order puts these first and keeps them in name order.
			if (daysUntil(entry) == 0) {
				entries.add(entry);
			}
		}
		return entries;
	}

	/**
	 * 寫入生日：更新聯絡人的生日資料，沒有時新增一筆到它的 raw contact
	 *
	 * @param month 1 到 12
	 * @param ignoreYear true 時不存年份
	 */
	public static void saveBirthday(Context context, BirthdayEntry entry, String year, String month, String day, boolean ignoreYear) {
		// Pads to two digits: month "5" and day "7" give "05-07", stored as "1990-05-07" with year
		// "1990" or as "--05-07" with ignoreYear.
		String monthDay = String.format("%02d-%02d", Integer.parseInt(month), Integer.parseInt(day));
		String startDate = ignoreYear ? "--" + monthDay : year + "-" + monthDay;

		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Event.START_DATE, startDate);
		// Rewrites every birthday row this contact already has.
		int updated = resolver.update(Data.CONTENT_URI, values,
				BIRTHDAY_SELECTION + " AND " + Event.CONTACT_ID + "=?",
				new String[] { Event.CONTENT_ITEM_TYPE, String.valueOf(Event.TYPE_BIRTHDAY), entry.contactId });
		// No row existed, so one is inserted on the contact's first raw contact; MIMETYPE and TYPE
		// make it match BIRTHDAY_SELECTION on later reads.
		if (updated == 0) {
			Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
					RawContacts.CONTACT_ID + "=?", new String[] { entry.contactId }, null);
			c.moveToFirst();
			values.put(Event.RAW_CONTACT_ID, c.getLong(0));
			c.close();
			values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			resolver.insert(Data.CONTENT_URI, values);
		}
		// Keeps the in-memory entry in the same slash form loadAll produces.
		entry.setBirthday(toBirthday(startDate));
	}

	private static int daysUntil(BirthdayEntry entry) {
		// Yearless birthdays parse too, since DateUtils.parse reads "MM/dd" in 2000.
		return DateUtils.daysUntil(DateUtils.parse(entry.getBirthday(), "yyyy/MM/dd"));
	}

	/**
	 * "1990-05-17" 轉為 "1990/05/17"，"--05-17" 轉為 "05/17"
	 */
	private static String toBirthday(String startDate) {
		return (startDate.startsWith("--") ? startDate.substring(2) : startDate).replace('-', '/');
	}
}
