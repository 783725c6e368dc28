/*
 * Builds its content in code from a DatePicker and a no-year check box; only the OK button has a
 * click handler, which reports the picked date with a 1-based month to the listener, while Cancel
 * just dismisses.
 */
package tw.ixmenix.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

import tw.ixmenix.happybirthday.chinese.R;

/**
 * 編輯生日的對話框：日期與「不含年份」選項。按下確定時呼叫 DateSetListener，取消則不儲存。
 */
public class DateEditDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final DateSetListener listener;
	private final DatePicker picker;
	private final CheckBox noYearBox;

	/**
	 * @param year -1 表示沒有年份，此時顯示今年
	 * @param month 1 到 12
	 */
	public DateEditDialog(Context context, DateSetListener listener, int year, int month, int day, boolean noYear) {
		super(context);
		this.listener = listener;

		picker = new DatePicker(context);
		// The picker's month is zero-based, hence month - 1; a yearless birthday opens on the
		// current year.
		picker.init(year < 0 ? Calendar.getInstance().get(Calendar.YEAR) : year, month - 1, day, null);
		noYearBox = new CheckBox(context);
		noYearBox.setText(R.string.date_edit_no_year);
		noYearBox.setChecked(noYear);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(picker);
		layout.addView(noYearBox);
		setView(layout);
		setTitle(R.string.date_edit_title);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		// A null listener means Cancel only closes the dialog and calls nothing.
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clearing focus lets the picker take in a value still being typed into one of its fields
		// before it is read.
		picker.clearFocus();
		listener.onDateSet(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth(), noYearBox.isChecked());
	}
}
