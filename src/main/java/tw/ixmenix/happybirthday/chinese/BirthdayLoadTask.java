/*
 * Rebuilds the full birthday list off the UI thread while a modal progress dialog is showing. The
 * constructor shows the dialog at once. doInBackground loads every birthday into a
 * BirthdayListAdapter that uses the host's date format. onPostExecute runs back on the UI thread,
 * installs that adapter on the host's maintainList and dismisses the dialog.
 */
package tw.ixmenix.happybirthday.chinese;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import tw.ixmenix.util.BirthdayLoader;
import tw.ixmenix.happybirthday.BirthdayListAdapter;

/**
 * <code>BirthdayLoadTask</code><br>
 * Loads all birthdays behind a progress dialog.
 * 
 */
final class BirthdayLoadTask extends AsyncTask {
	final main host;
	ProgressDialog dialog;

	public BirthdayLoadTask(main host, Context context, String title, String message) {
		super();
		this.host = host;
    	this.dialog = ProgressDialog.show(context, title, message, true);
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return new BirthdayListAdapter(
				this.host.getApplicationContext(),
				BirthdayLoader.loadAll(this.host.getApplicationContext()),
				this.host.dateFormat);
	}

	@Override
	protected final void onPostExecute(Object result) {
		this.host.maintainList.setAdapter((BirthdayListAdapter)result);
		this.dialog.dismiss();
	 }
}
