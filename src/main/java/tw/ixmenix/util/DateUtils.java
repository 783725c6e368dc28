/*
 * Date helpers for the loader, entries and list: string parsing and formatting with
 * SimpleDateFormat, and day counts taken between local midnights so the time of day never matters.
 */
package tw.ixmenix.util;

import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期相關的工具函式
 */
public final class DateUtils {
	/**
	 * 86,400,000 ms.
	 */
	private static final long DAY = 1000 * 60 * 60 * 24;

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Text without a year, such as "05/17", is read as month and day whatever the pattern. It is
	 * read in the leap year 2000 so that 02/29 stays 02/29.
	 */
	public static Date parse(String text, String pattern) {
		if (isEmpty(text)) {
			return null;
		}
		if (text.split("/").length == 2) {
			text = "2000/" + text;
			pattern = "yyyy/MM/dd";
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			// Unparseable text also gives null.
			return null;
		}
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 從該日到今天的天數，今天為 0
	 */
	public static int daysSince(Date date) {
		return daysBetween(midnight(date), today());
	}

	/**
	 * 從今天到該日期的月日下一次到來的天數，今天為 0
	 */
	public static int daysUntil(Date date) {
		Calendar today = today();
		Calendar next = today();
		// Date.getMonth and Calendar months are both zero-based, so the month passes straight
		// through; a 02/29 date in a non-leap year rolls to 03/01 because Calendar is lenient by
		// default.
		next.set(today.get(Calendar.YEAR), date.getMonth(), date.getDate());
		// A date already past this year moves to next year: on 06/01 a 05/17 birthday is counted
		// to next year's 05/17, while today's date gives 0.
		if (next.before(today)) {
			next.set(today.get(Calendar.YEAR) + 1, date.getMonth(), date.getDate());
		}
		return daysBetween(today, next);
	}

	public static Bitmap createColorBitmap(int size, int color) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private static Calendar today() {
		return midnight(new Date());
	}

	private static Calendar midnight(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Rounded, so that a daylight-saving hour does not lose a day.
	 */
	private static int daysBetween(Calendar from, Calendar to) {
		// A 23-hour day across a clock change gives 0.958, which rounds to 1.
		return (int) Math.round((double) (to.getTimeInMillis() - from.getTimeInMillis()) / DAY);
	}
}
