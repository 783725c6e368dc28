package tw.ixmenix.happybirthday.chinese;

import tw.ixmenix.util.BirthdayLoader;
import tw.ixmenix.widget.DateSetListener;

/**
 * <code>DateChangeCallback</code><br>
 * Saves the edited birthday and reloads the list of the current tab.
 * 
 */
final class DateChangeCallback implements DateSetListener {
	final main host;

	/**
	 * Create a new instance of DateChangeCallback
	 */
	DateChangeCallback(main host) {
		this.host = host;
	}
	
	@Override
	public final void onDateSet(int year, int month, int day, boolean ignoreYear) {
		BirthdayLoader.saveBirthday(this.host.context, this.host.selectedEntry, year+"", month+"", day+"", ignoreYear);
		// Only the list of the current tab is reloaded. On tab 0 nothing reloads and no flag is
		// set.
		switch(this.host.tabMode) {
		// 近期
		case 1:
			// 刷新联系人列表
			new UpcomingLoadTask(this.host, this.host.context, this.host.getString(R.string.progress_loading_title), this.host.getString(R.string.progress_reloading_content)).execute();
			break;
		// 所有生日
		case 2:
			// 刷新生日列表
			new BirthdayLoadTask(this.host, this.host.context, this.host.getString(R.string.progress_loading_title), this.host.getString(R.string.progress_reloading_content)).execute();
			break;
		}
	}
}
