/*
 * Opens a date edit dialog when a row of the full birthday list is tapped, preset to that row's
 * stored birthday. The tapped entry is kept on the host as selectedEntry. BirthdayPickCallback,
 * handed to the dialog, saves the chosen date to that entry. Birthdays made of month and day only
 * open with the year ignored.
 */
package tw.ixmenix.happybirthday.chinese;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.Calendar;
import java.util.Date;

import tw.ixmenix.util.DateUtils;
import tw.ixmenix.happybirthday.BirthdayEntry;
import tw.ixmenix.widget.DateEditDialog;

/**
 * <code>BirthdayPickerClickListener</code><br>
 * Deal with clicks on birthday edit list items.
 * 
 */
final class BirthdayPickerClickListener implements OnItemClickListener {
	final main host;

	/**
	 * Create a new instance of BirthdayPickerClickListener
	 */
	BirthdayPickerClickListener(main host) {
		this.host = host;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.host.selectedEntry = (BirthdayEntry)view.getTag();
		int year = this.host.year, month = this.host.month, day = this.host.day;
		String bir = this.host.selectedEntry.getBirthday();
		// Starting at true means an entry with no birthday opens with the host's year shown and
		// the year kept, unlike the upcoming-list listener.
		boolean containsYear = true;
		if(!DateUtils.isEmpty(bir)) {
			if(bir.split("/").length == 3) {
				containsYear = true;
			} else {
				containsYear = false;
			}
		}

		if(!DateUtils.isEmpty(bir)) {
			if(containsYear) {
				Date date = DateUtils.parse(bir, "yyyy/MM/dd");
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DATE);
			} else {
				Date date = DateUtils.parse(bir, "MM/dd");
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				// A year of -1 marks that the stored birthday has no year.
				year = -1;
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DATE);
			}
		}

		// Calendar months start at 0, so month+1 turns January (0) into 1 for the dialog.
		new DateEditDialog(
				this.host.context, 
				new BirthdayPickCallback(this), 
				year, month+1, day, !containsYear).show();
	}
}
