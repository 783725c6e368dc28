/*
 * Plain holder for a list row's name view, contact badge and contact.
 */
package tw.ixmenix.happybirthday;

import android.widget.QuickContactBadge;
import android.widget.TextView;

/**
 * 清單一列的元件與其聯絡人
 */
public class BirthdayViewHolder {
	public TextView nameView;
	public QuickContactBadge badge;
	public BirthdayEntry entry;
}
