/*
 * Turns a list of BirthdayEntry into rows of the show_today_item layout, filling photo, name,
 * formatted birthday, days to go, age and star sign. Rows are reused through convertView, and
 * getItem hands back the entry itself; dateFormat applies only to birthdays that have a year.
 */
package tw.ixmenix.happybirthday;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import tw.ixmenix.happybirthday.chinese.R;
import tw.ixmenix.util.DateUtils;

/**
 * 主畫面各分頁的聯絡人清單。每一列的 tag 是它的 BirthdayEntry。
 */
public class BirthdayListAdapter extends BaseAdapter {
	private Context context;
	private List<BirthdayEntry> items;
	private String dateFormat;

	public BirthdayListAdapter(Context context, List<BirthdayEntry> items, String dateFormat) {
		this.context = context;
		this.items = items;
		this.dateFormat = dateFormat;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BirthdayEntry entry = items.get(position);
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.show_today_item, parent, false);
		}
		// Set on every bind because a recycled row still carries the tag of its previous entry.
		view.setTag(entry);
		((QuickContactBadge) view.findViewById(R.id.badge)).setImageBitmap(entry.photo);
		setText(view, R.id.name, entry.name);

		// 沒有生日的聯絡人只顯示姓名
		String birthday = entry.getBirthday();
		// Every field starts empty and all four are written below, so a recycled row that showed a
		// birthday never keeps it for a contact without one.
		String date = "", upcoming = "", age = "", astro = "";
		if (!DateUtils.isEmpty(birthday)) {
			// Yearless text is read in the year 2000, so it is shown as stored below rather than
			// formatted with that year.
			Date d = DateUtils.parse(birthday, "yyyy/MM/dd");
			// 沒有年份的生日照原樣顯示 MM/dd
			date = birthday.split("/").length == 3 ? DateUtils.format(d, dateFormat) : birthday;
			int days = DateUtils.daysUntil(d);
			if (days == 0) {
				upcoming = context.getString(R.string.widget_today_birthday);
			} else {
				// Exactly one day uses its own singular string; any other count fills the plural
				// format, such as 5.
				upcoming = String.format(context.getString(days == 1 ? R.string.upcoming_date_1 : R.string.upcoming_date), days);
			}
			int years = entry.getAge();
			// getAge returns -1 for a yearless birthday, which falls through to "??".
			age = String.format(context.getString(R.string.age), years > 0 ? years : "??");
			// getAstro gives "1" to "12", shifted here to the array's zero-based index.
			astro = context.getResources().getStringArray(R.array.astro)[Integer.parseInt(entry.getAstro()) - 1];
		}
		setText(view, R.id.birthday, date);
		setText(view, R.id.upcoming, upcoming);
		setText(view, R.id.age, age);
		setText(view, R.id.astro, astro);
		return view;
	}

	private static void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
