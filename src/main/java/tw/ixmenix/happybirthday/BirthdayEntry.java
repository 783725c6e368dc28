/*
 * Holds one contact's display data and derives age and star sign from its birthday string;
 * BirthdayLoader builds entries and BirthdayListAdapter reads them. Both derived values re-parse
 * the birthday through DateUtils on every call, so they follow setBirthday at once.
 */
package tw.ixmenix.happybirthday;

import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.Date;

import tw.ixmenix.util.DateUtils;

/**
 * 一位聯絡人與他的生日。生日為 "yyyy/MM/dd"，沒有年份時為 "MM/dd"，沒有生日時為 ""。
 */
public class BirthdayEntry {
	/**
	 * 各星座開始的日子，依月份排列：1 月 20 日起為水瓶座，以此類推
	 */
	private static final int[] ASTRO_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	public String name;
	public String contactId;
	/**
	 * 聯絡人的相片，沒有時為 null
	 */
	public Bitmap photo;
	private String birthday;
	private String lastContacted;
	private String lookupKey;

	public BirthdayEntry(String contactId, String name, String lookupKey, String birthday, String lastContacted, Bitmap photo) {
		this.contactId = contactId;
		this.name = name;
		this.lookupKey = lookupKey;
		this.birthday = birthday;
		this.lastContacted = lastContacted;
		this.photo = photo;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * 最後聯絡的日期 "yyyy/MM/dd"，從未聯絡時為 ""
	 */
	public String getLastContacted() {
		return lastContacted;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	/**
	 * 下一次生日（今天生日則為今天）時的歲數；生日沒有年份時為 -1
	 */
	public int getAge() {
		// A yearless "MM/dd" birthday splits into two parts and has no age.
		if (birthday.split("/").length != 3) {
			return -1;
		}
		Date date = DateUtils.parse(birthday, "yyyy/MM/dd");
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DATE, DateUtils.daysUntil(date));
		// The year of the next birthday minus the birth year, where Date.getYear counts from 1900:
		// born 1990 with the next birthday falling in 2030 gives 40.
		return next.get(Calendar.YEAR) - (date.getYear() + 1900);
	}

	/**
	 * 星座，"1"（摩羯座）到 "12"（射手座），與 R.array.astro 的順序相同
	 */
	public String getAstro() {
		Date date = DateUtils.parse(birthday, "yyyy/MM/dd");
		int month = date.getMonth();
		// getMonth is zero-based, so May 17 gives month 4; 17 is before ASTRO_START[4] = 21, so
		// the sign is 5. Dec 25 gives 13, which wraps to 1. Yearless birthdays work too, because
		// parse reads them in 2000.
		int astro = date.getDate() >= ASTRO_START[month] ? month + 2 : month + 1;
		return String.valueOf(astro > 12 ? 1 : astro);
	}
}
