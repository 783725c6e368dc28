/*
 * Handles the date picked in the dialog opened by BirthdayEditClickListener. It saves the date to
 * the host's selected entry and reloads the upcoming list.
 */
package tw.ixmenix.happybirthday.chinese;

import tw.ixmenix.util.BirthdayLoader;
import tw.ixmenix.widget.DateSetListener;

/**
 * <code>DateSetCallback</code><br>
 * Set time callback for date edit dialog.
 * 
 */
final class DateSetCallback implements DateSetListener {
	final BirthdayEditClickListener parent;

	/**
	 * Create a new instance of DateSetCallback
	 */
	DateSetCallback(BirthdayEditClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onDateSet(int year, int month, int day, boolean ignoreYear) {
		BirthdayLoader.saveBirthday(this.parent.host.context, this.parent.host.selectedEntry, year+"", month+"", day+"", ignoreYear);
		// 刷新联系人列表
		new UpcomingLoadTask(this.parent.host, this.parent.host.context, this.parent.host.getString(R.string.progress_loading_title), this.parent.host.getString(R.string.progress_reloading_content)).execute();
		// Pages 0 and 2 are flagged for reload when next selected. Page 1 is cleared because
		// UpcomingLoadTask refreshes it now.
		this.parent.host.reloadFlags[0] = true;
		this.parent.host.reloadFlags[1] = false;
		this.parent.host.reloadFlags[2] = true;
	}
}
