/*
 * Checks BirthdayLoader's reading and writing of birthday rows in the in-memory contacts provider,
 * along with the date arithmetic of BirthdayEntry and DateUtils. The loader tests cover the order
 * of loadAll, loadUpcoming and loadTodayBirthdays; the others cover age, sign borders, day counts
 * and parsing. Contacts are seeded through TestContacts relative to today, after setUp registers a
 * fresh provider.
 */
package tw.ixmenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static tw.ixmenix.happybirthday.chinese.TestContacts.add;
import static tw.ixmenix.happybirthday.chinese.TestContacts.day;
import static tw.ixmenix.happybirthday.chinese.TestContacts.startDate;
import static tw.ixmenix.happybirthday.chinese.TestContacts.storedBirthdays;

import android.content.Context;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.ixmenix.happybirthday.BirthdayEntry;
import tw.ixmenix.happybirthday.chinese.TestContacts;

@RunWith(RobolectricTestRunner.class)
public class BirthdayLoaderTest {
	private Context context;

	@Before
	public void setUp() {
		TestContacts.setUp();
		context = RuntimeEnvironment.getApplication();
	}

	private static List<String> names(List<BirthdayEntry> entries) {
		List<String> names = new ArrayList<String>();
		for (BirthdayEntry entry : entries) {
			names.add(entry.name);
		}
		return names;
	}

	private static BirthdayEntry entry(String birthday) {
		// Only the birthday varies; it is given as "yyyy/MM/dd" or as yearless "MM/dd".
		return new BirthdayEntry("1", "甲", "key", birthday, "", null);
	}

	@Test
	public void readsAndWritesEveryBirthdayForm() throws Exception {
		long withYear = add("丁", "1990-05-17");
		long noYear = add("乙", "--05-17");
		long none = add("丙", "");

		List<BirthdayEntry> all = BirthdayLoader.loadAll(context);
		// The order is not insertion order: the yearless 乙 comes after 丙, which has no birthday.
		assertEquals(Arrays.asList("丁", "丙", "乙"), names(all));
		// Stored "yyyy-MM-dd" reads as "yyyy/MM/dd", "--MM-dd" reads as "MM/dd", and a missing row
		// reads as "".
		assertEquals("1990/05/17", all.get(0).getBirthday());
		assertEquals("", all.get(1).getBirthday());
		assertEquals("05/17", all.get(2).getBirthday());
		assertEquals(String.valueOf(withYear), all.get(0).contactId);
		assertFalse(all.get(0).getLookupKey().isEmpty());
		assertEquals("", all.get(0).getLastContacted());
		assertNull(all.get(0).photo);

		// When the last argument is true, the year is dropped and the birthday is stored as
		// "--05-17". When it is false, the year is kept and month and day are zero-padded, so "12"
		// and "3" become "2001-12-03".
		BirthdayLoader.saveBirthday(context, all.get(0), "1990", "5", "17", true);
		BirthdayLoader.saveBirthday(context, all.get(1), "2001", "12", "3", false);
		// 2001 has no 29 February, but a yearless birthday is stored as "--02-29" unchanged.
		BirthdayLoader.saveBirthday(context, all.get(2), "2001", "2", "29", true);
		assertEquals("--05-17", storedBirthdays(withYear));
		assertEquals("2001-12-03", storedBirthdays(none));
		assertEquals("--02-29", storedBirthdays(noYear));
		// Saving also updates the in-memory entries, not only the stored rows.
		assertEquals(Arrays.asList("05/17", "2001/12/03", "02/29"),
				Arrays.asList(all.get(0).getBirthday(), all.get(1).getBirthday(), all.get(2).getBirthday()));
		// Reloading shows that 丙, who had no birthday row, now has one.
		assertEquals("2001/12/03", BirthdayLoader.loadAll(context).get(1).getBirthday());
	}

	@Test
	public void loadUpcomingOrdersByDaysUntilAcrossTheYearsTurn() throws Exception {
		add("昨", startDate(-1, 28));
		add("今", startDate(0, 0));
		add("明", startDate(1, 28));
		add("遠", startDate(200, 28));
		add("無", "");

		// Days until the birthday: 今 0, 明 1, 遠 200, and 昨 about 364, since yesterday's birthday
		// wraps to next year. 無 has no birthday and is left out.
		assertEquals(Arrays.asList("今", "明", "遠", "昨"), names(BirthdayLoader.loadUpcoming(context)));
	}

	@Test
	public void loadTodayBirthdaysKeepsOnlyTodaysByMonthAndDay() throws Exception {
		add("昨", startDate(-1, 28));
		add("今", startDate(0, 28));
		add("年", startDate(0, 0));
		add("明", startDate(1, 0));
		add("無", "");

		// Only month and day are compared, so today's birthday is kept both with a year (今) and
		// without one (年).
		assertEquals(Arrays.asList("今", "年"), names(BirthdayLoader.loadTodayBirthdays(context)));
	}

	@Test
	public void ageCountsToTheComingBirthday() {
		assertEquals(28, entry(startDate(0, 28).replace('-', '/')).getAge());
		assertEquals(28, entry(startDate(1, 28).replace('-', '/')).getAge());
		// Yesterday's birthday has passed, so the coming one is next year's: 28 + 1 = 29. Without
		// a year, the age is -1.
		assertEquals(29, entry(startDate(-1, 28).replace('-', '/')).getAge());
		assertEquals(-1, entry("05/17").getAge());
	}

	@Test
	public void signChangesOnItsFirstDay() {
		// Each pair is a sign's first day and the expected 1-based index. 29 February and the
		// yearless "12/22" are also checked.
		String[][] borders = { { "2000/01/19", "1" }, { "2000/01/20", "2" }, { "2000/02/29", "3" },
				{ "2000/03/21", "4" }, { "2000/12/21", "12" }, { "2000/12/22", "1" }, { "12/22", "1" } };
		for (String[] border : borders) {
			assertEquals(border[0], border[1], entry(border[0]).getAstro());
		}
	}

	@Test
	public void dayCountsForTodayTomorrowAndYesterday() {
		LocalDate today = LocalDate.now();
		// Today without a year, tomorrow this year, and yesterday this year, which must count on
		// to next year.
		String[] birthdays = { startDate(0, 0).substring(2), day(1), day(-1) };
		// Yesterday's date next year; a 29 February comes on 1 March in other years.
		LocalDate next = today.minusDays(1).plusYears(1);
		// plusYears turns 29 February into 28 February; adding the day-of-month gap moves it on.
		// For example, 2024-02-29 becomes 2025-02-28, then 2025-03-01.
		next = next.plusDays(today.minusDays(1).getDayOfMonth() - next.getDayOfMonth());
		long[] expected = { 0, 1, ChronoUnit.DAYS.between(today, next) };
		for (int i = 0; i < birthdays.length; i++) {
			String birthday = birthdays[i].replace('-', '/');
			assertEquals(birthday, expected[i], DateUtils.daysUntil(DateUtils.parse(birthday, "yyyy/MM/dd")));
		}
		// daysSince counts backwards, so three days ago gives 3.
		assertEquals(3, DateUtils.daysSince(DateUtils.parse(day(-3).replace('-', '/'), "yyyy/MM/dd")));
	}

	@Test
	public void parseReadsTextWithoutYearAsMonthAndDay() {
		Date date = DateUtils.parse("02/29", "yyyy/MM/dd");
		// Date.getMonth is zero-based, so 1 is February; text without a year keeps 29 February and
		// does not roll over into March.
		assertEquals(1, date.getMonth());
		assertEquals(29, date.getDate());
		// Empty text parses to null rather than throwing.
		assertNull(DateUtils.parse("", "yyyy/MM/dd"));
	}
}
