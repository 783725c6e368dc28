package tw.ixmenix.widget;

/**
 * DateEditDialog 按下確定時的回呼
 */
public interface DateSetListener {
	/**
	 * @param month 1 到 12
	 * @param ignoreYear 使用者勾選了「不含年份」
	 */
	public void onDateSet(int year, int month, int day, boolean ignoreYear);
}
