/*
 * Custom view that draws one centred title per ViewPager page, a footer line across the bottom
 * and, with the Underline style, a bar under the current title. setViewPager installs a page
 * listener that keeps currentTab in step; every setter stores a value and calls invalidate so
 * onDraw repaints with it. Titles come from casting the pager's adapter to TextLookup.
 */
package tw.ixmenix.happybirthday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 顯示各分頁標題的列，目前的頁面以底線標示。標題由 ViewPager 的 adapter 以 TextLookup 提供。
 */
public class TitlePageIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private int currentTab;
	private float footerLineHeight;
	private float underlineHeight;
	private TitleStyle footerStyle;
	private int footerColor = Color.GRAY;
	private int textColor = Color.GRAY;
	private int selectedColor = Color.GRAY;
	private boolean selectedBold;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 連結 ViewPager，並隨它切換頁面；使用者可另外設定 ViewPager 的 listener 取代它
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any listener already on the pager, and a later setOnPageChangeListener
		// call replaces this one.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentTab(position);
			}
		});
		// Syncs with the page already showing, since no change event fires for it.
		setCurrentTab(pager.getCurrentItem());
	}

	public void setCurrentTab(int tab) {
		currentTab = tab;
		invalidate();
	}

	/**
	 * 底部線條的高度（像素）
	 */
	public void setFooterLineHeight(float height) {
		footerLineHeight = height;
		invalidate();
	}

	/**
	 * 目前頁面底線的高度（像素）
	 */
	public void setFooterIndicatorHeight(float height) {
		underlineHeight = height;
		invalidate();
	}

	public void setFooterIndicatorStyle(TitleStyle style) {
		footerStyle = style;
		invalidate();
	}

	/**
	 * 底部線條的顏色
	 */
	public void useOrangeFooter() {
		footerColor = 0xFFFF8C00;
		invalidate();
	}

	/**
	 * 標題文字的顏色
	 */
	public void useLightGrayTitles() {
		textColor = 0xFFAAAAAA;
		invalidate();
	}

	/**
	 * 目前頁面標題的顏色
	 */
	public void useWhiteSelectedTitle() {
		selectedColor = Color.WHITE;
		invalidate();
	}

	/**
	 * 目前頁面的標題以粗體顯示
	 */
	public void useBoldSelectedTitle() {
		selectedBold = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		// The adapter must implement TextLookup, or this cast throws.
		TextLookup titles = (TextLookup) pager.getAdapter();
		int count = pager.getAdapter().getCount();
		// Pages share the width equally: 300 px over 3 pages gives 100 px each, with titles
		// centred at 50, 150 and 250.
		float tabWidth = (float) getWidth() / count;
		float footerTop = getHeight() - footerLineHeight;

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() * 0.4f);
		for (int i = 0; i < count; i++) {
			paint.setColor(i == currentTab ? selectedColor : textColor);
			paint.setFakeBoldText(i == currentTab && selectedBold);
			// Baseline is half of the space above the underline plus the text size: height 50,
			// footer 2 and underline 4 give footerTop 48, text size 20 and baseline (48 - 4 + 20)
			// / 2 = 32.
			canvas.drawText(titles.resolve(i), tabWidth * (i + 0.5f), (footerTop - underlineHeight + paint.getTextSize()) / 2, paint);
		}

		paint.setColor(footerColor);
		canvas.drawRect(0, footerTop, getWidth(), getHeight(), paint);
		// The underline reuses the footer colour still set on the paint.
		if (footerStyle == TitleStyle.Underline) {
			canvas.drawRect(tabWidth * currentTab, footerTop - underlineHeight, tabWidth * (currentTab + 1), footerTop, paint);
		}
	}
}
