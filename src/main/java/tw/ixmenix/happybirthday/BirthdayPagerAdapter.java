/*
 * Pages through a fixed list of prebuilt views and supplies their titles to TitlePageIndicator
 * through TextLookup. Each page object is its own view, so isViewFromObject is an identity check
 * and destroyItem only detaches the view, which stays in the list for reuse.
 */
package tw.ixmenix.happybirthday;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tw.ixmenix.happybirthday.chinese.main;

/**
 * 主畫面三個分頁的 PagerAdapter，分頁標題取自 main.TITLES
 */
public class BirthdayPagerAdapter extends PagerAdapter implements TextLookup {
	private List views;

	public BirthdayPagerAdapter(List views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = (View) views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public String resolve(int position) {
		// main.TITLES needs an entry for every position in views.
		return main.TITLES[position];
	}
}
