/*
 * Rebuilds the list of today's birthdays off the UI thread while a modal progress dialog is
 * showing. doInBackground wraps the loaded entries in a BirthdayListAdapter that uses the host's
 * date format. onPostExecute installs that adapter on the host's todayList and then dismisses the
 * dialog.
 */
package tw.ixmenix.happybirthday.chinese;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import tw.ixmenix.util.BirthdayLoader;
import tw.ixmenix.happybirthday.BirthdayListAdapter;

/**
 * <code>ContactLoadTask</code><br>
 * Loads today's birthdays behind a progress dialog.
 * 
 */
final class ContactLoadTask extends AsyncTask {
	final main host;
	ProgressDialog dialog;

	public ContactLoadTask(main host, Context context, String title, String message) {
		super();
		this.host = host;
    	this.dialog = ProgressDialog.show(context, title, message, true);
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return new BirthdayListAdapter(
				this.host.getApplicationContext(),
				BirthdayLoader.loadTodayBirthdays(this.host.getApplicationContext()),
				this.host.dateFormat);
	}

	@Override
	protected final void onPostExecute(Object result) {
		this.host.todayList.setAdapter((BirthdayListAdapter)result);
		// The "no birthdays" message is shown only when the new list is empty, and hidden
		// otherwise.
		this.host.todayView.findViewById(R.id.no_msg).setVisibility(this.host.todayList.getCount() > 0 ? View.GONE : View.VISIBLE);
		this.dialog.dismiss();
	 }
}
