/*
 * Rebuilds the list of upcoming birthdays off the UI thread while a modal progress dialog is
 * showing. doInBackground wraps the loaded entries in a BirthdayListAdapter that uses the host's
 * date format. onPostExecute installs that adapter on the host's contactsList and dismisses the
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
 * <code>UpcomingLoadTask</code><br>
 * Loads the upcoming birthdays behind a progress dialog.
 * 
 */
final class UpcomingLoadTask extends AsyncTask {
	final main host;
	ProgressDialog dialog;

	public UpcomingLoadTask(main host, Context context, String title, String message) {
		super();
		this.host = host;
    	this.dialog = ProgressDialog.show(context, title, message, true);
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return new BirthdayListAdapter(
				this.host.getApplicationContext(),
				BirthdayLoader.loadUpcoming(this.host.getApplicationContext()),
				this.host.dateFormat);
	}

	@Override
	protected final void onPostExecute(Object result) {
		this.host.contactsList.setAdapter((BirthdayListAdapter)result);
		// The contacts view's "no birthdays" message shows only when the new adapter has no rows.
		this.host.contactsView.findViewById(R.id.no_msg).setVisibility(this.host.contactsList.getCount() > 0 ? View.GONE : View.VISIBLE);
		this.dialog.dismiss();
	 }
}
