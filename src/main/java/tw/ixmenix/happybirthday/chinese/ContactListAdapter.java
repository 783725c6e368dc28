/*
 * Turns the contacts whose birthday falls today into rows for ShowToday. The constructor loads
 * those entries once. getView fills each row with the name, birthday, a countdown or last-contact
 * line, the age, an entry of the astro string array and a contact badge. Text comes from the
 * activity's resources, while the passed context is used for inflating rows.
 */
package tw.ixmenix.happybirthday.chinese;

import android.content.Context;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.ixmenix.util.BirthdayLoader;
import tw.ixmenix.util.DateUtils;
import tw.ixmenix.happybirthday.BirthdayEntry;
import tw.ixmenix.happybirthday.BirthdayViewHolder;

/**
 * <code>ContactListAdapter</code><br>
 * Lists the contacts whose birthday is today.
 * 
 */
final class ContactListAdapter extends BaseAdapter {
	/**
	 * This starting list is replaced in the constructor by the loaded entries.
	 */
	private List<BirthdayEntry> items = new ArrayList<BirthdayEntry>();
	private Context context;
	final ShowToday activity;
	
	/**
	 * Create a new instance of ContactListAdapter
	 */
	public ContactListAdapter(ShowToday activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
		// The entries are loaded only here, so the list does not change while the adapter lives.
		items = BirthdayLoader.loadTodayBirthdays(context);
	}
	

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position itself, not the BirthdayEntry at that position.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		BirthdayEntry birEntry = items.get(position);
		View view = convertView;
		// A recycled row is reused as it is; only a null convertView inflates a new row.
		if(view == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			view = inflater.inflate(R.layout.show_today_item, parent, false);
		}
		TextView tv = view.findViewById(R.id.name);
		tv.setText(birEntry.name);
		tv = view.findViewById(R.id.birthday);
		tv.setText(birEntry.getBirthday());

		Date date = DateUtils.parse(birEntry.getBirthday(), "yyyy/MM/dd");
		// Counts the days from today to the birthday's next coming, 0 for today.
		long upcomingDate = DateUtils.daysUntil(date);

		tv = view.findViewById(R.id.upcoming);
		
		// Zero days means the birthday is today. The line then shows the last contact instead of a
		// countdown, in red.
		if(upcomingDate == 0) {
			if(DateUtils.isEmpty(birEntry.getLastContacted())) {
				tv.setText(this.activity.getString(R.string.last_time_contacted_no));
			} else {
				date = DateUtils.parse(birEntry.getLastContacted(), "yyyy/MM/dd");
				int days = DateUtils.daysSince(date);
				// Zero days since the last contact uses the "today" string. Otherwise the count is
				// formatted in, e.g. 12 days.
				tv.setText(days == 0 ? this.activity.getString(R.string.last_time_contacted_today) : String.format(this.activity.getString(R.string.last_time_contacted_days), days));
			}
			tv.setTextColor(Color.RED);
		}
		else {
			// A count of 1 uses its own string. Any other count, e.g. 5, goes through the general
			// format.
			tv.setText(String.format(upcomingDate == 1 ? this.activity.getString(R.string.upcoming_date_1) : this.activity.getString(R.string.upcoming_date), upcomingDate));
			tv.setTextColor(Color.WHITE);
		}

		int age = birEntry.getAge();
		tv = view.findViewById(R.id.age);
		// An age of 0 or less is shown as "??" instead of the number.
		tv.setText(String.format(this.activity.getString(R.string.age), age > 0 ? age : "??"));

		tv = view.findViewById(R.id.astro);
		// The astro value is 1-based, so "1" picks index 0 of the astro array.
		tv.setText(this.activity.getResources().getStringArray(R.array.astro)[Integer.parseInt(birEntry.getAstro()) - 1]);
		
		// The holder is only used here to bind the badge and is not attached to the view.
		BirthdayViewHolder holder = new BirthdayViewHolder();
		holder.nameView = view.findViewById(R.id.name);
		holder.badge = view.findViewById(R.id.badge);
		holder.badge.setImageBitmap(birEntry.photo);
		holder.entry = birEntry;
		// The badge opens the contact found through the lookup URI built from the numeric
		// contactId and the entry's lookup key.
		holder.badge.assignContactUri(ContactsContract.Contacts.getLookupUri(Long.parseLong(holder.entry.contactId), holder.entry.getLookupKey()));
		return view;
	}
}
