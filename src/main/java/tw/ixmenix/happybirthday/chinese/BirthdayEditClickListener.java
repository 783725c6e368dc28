/*
 * Opens a date edit dialog when a row of the upcoming list is tapped, preset to the birthday
 * stored on that row's entry. The row view's tag supplies the BirthdayEntry. It is stored on the
 * host as selectedEntry so that DateSetCallback can later save the chosen date to it.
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
 * <code>BirthdayEditClickListener</code><br>
 * Deal with clicks on birthday list items.
 * 
 */
final class BirthdayEditClickListener implements OnItemClickListener {
	final main host;

	/**
	 * Create a new instance of BirthdayEditClickListener
	 */
	BirthdayEditClickListener(main host) {
		this.host = host;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.host.selectedEntry = (BirthdayEntry)view.getTag();
		int year = this.host.year, month = this.host.month, day = this.host.day;
		String bir = this.host.selectedEntry.getBirthday();
		// An empty birthday leaves containsYear false, so the dialog opens at the host's year,
		// month and day with the year ignored.
		boolean containsYear = !DateUtils.isEmpty(bir);
		if(!DateUtils.isEmpty(bir)) {
			// A value such as "1990/05/17" splits into three parts and keeps its year; "05/17"
			// splits into two and does not.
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
				// A year of -1 stands for no year when only month and day are stored.
				year = -1;
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DATE);
			}
		}

		// Calendar months start at 0, so month+1 turns May (4) into 5 for the dialog.
		new DateEditDialog(
				this.host.context, 
				new DateSetCallback(this), 
				year, month+1, day, !containsYear).show();
	}
}
