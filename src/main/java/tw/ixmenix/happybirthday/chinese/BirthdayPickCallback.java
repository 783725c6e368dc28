/*
 * Handles the date picked in the dialog opened by BirthdayPickerClickListener. It saves the date
 * to the host's selected entry and reloads the full birthday list.
 */
package tw.ixmenix.happybirthday.chinese;

import tw.ixmenix.util.BirthdayLoader;
import tw.ixmenix.widget.DateSetListener;

/**
 * <code>BirthdayPickCallback</code><br>
 * Set time callback for date edit dialog.
 * 
 */
final class BirthdayPickCallback implements DateSetListener {
	final BirthdayPickerClickListener parent;

	/**
	 * Create a new instance of BirthdayPickCallback
	 */
	BirthdayPickCallback(BirthdayPickerClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onDateSet(int year, int month, int day, boolean ignoreYear) {
		BirthdayLoader.saveBirthday(this.parent.host.context, this.parent.host.selectedEntry, year+"", month+"", day+"", ignoreYear);
		//刷新生日列表
		new BirthdayLoadTask(this.parent.host, this.parent.host.context, this.parent.host.getString(R.string.progress_loading_title), this.parent.host.getString(R.string.progress_reloading_content)).execute();
		// Pages 0 and 1 are flagged so that MainPageChangeListener reloads them when they are next
		// selected. Page 2 is cleared because the task just started already reloads it.
		this.parent.host.reloadFlags[0] = true;
		this.parent.host.reloadFlags[1] = true;
		this.parent.host.reloadFlags[2] = false;
	}
}
