/*
 * Reloads a page's list when the user selects that page and its reload flag is set. The date
 * callbacks set these flags after saving. Each flag is cleared once its page is reloaded, so later
 * selections do not reload again until a save sets the flag again.
 */
package tw.ixmenix.happybirthday.chinese;

import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * <code>MainPageChangeListener</code><br>
 * Reloads a page's list when it is selected and marked for refresh.
 * 
 */
final class MainPageChangeListener implements OnPageChangeListener {
	final main host;

	/**
	 * Create a new instance of MainPageChangeListener
	 */
	MainPageChangeListener(main host) {
		this.host = host;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int page) {
		// Page 0 shows today's birthdays, page 1 the upcoming ones and page 2 all birthdays, each
		// with its own load task.
		switch(page) {
		// 联系人
		case 0:
			// 刷新数据
			if(this.host.reloadFlags[0]) {
				new ContactLoadTask(this.host, this.host.context, this.host.getString(R.string.progress_loading_title), this.host.getString(R.string.progress_loading_content)).execute();
				// Clearing the flag right after starting the task stops a second selection from
				// starting another load.
				this.host.reloadFlags[0] = false;
			}
			break;
		// 近期
		case 1:
			// 刷新数据
			if(this.host.reloadFlags[1]) {
				new UpcomingLoadTask(this.host, this.host.context, this.host.getString(R.string.progress_loading_title), this.host.getString(R.string.progress_loading_content)).execute();
				this.host.reloadFlags[1] = false;
			}
			break;
		// 所有生日
		case 2:
			// 刷新数据
			if(this.host.reloadFlags[2]) {
				new BirthdayLoadTask(this.host, this.host.context, this.host.getString(R.string.progress_loading_title), this.host.getString(R.string.progress_loading_content)).execute();
				this.host.reloadFlags[2] = false;
			}
			break;
		}
		// tabMode is updated for every page, reloaded or not, and the tab indicator follows it.
		this.host.tabMode = page;
		this.host.indicator.setCurrentTab(this.host.tabMode);
	}
}
