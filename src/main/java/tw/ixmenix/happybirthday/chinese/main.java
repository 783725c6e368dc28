/*
 * Runs the app's main screen: three inflated pages in a swipeable pager with a title indicator,
 * each page holding a contact list. onCreate builds the pages, reads the date format preference,
 * starts loading the upcoming page, and wires the click and long-press handlers. A long press on
 * the upcoming or maintain list opens a menu whose item ids are option indexes.
 * onContextItemSelected then either edits the birthday through a date dialog or deletes it from
 * the contacts provider, then reloads the page in view. The listener, callback and task objects
 * below are all constructed with this activity.
 */
package tw.ixmenix.happybirthday.chinese;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.ixmenix.happybirthday.BirthdayEntry;
import tw.ixmenix.happybirthday.BirthdayPagerAdapter;
import tw.ixmenix.happybirthday.TitlePageIndicator;
import tw.ixmenix.happybirthday.TitleStyle;
import tw.ixmenix.util.DateUtils;
import tw.ixmenix.widget.DateEditDialog;

/**
 * Hosts the three pages in a ViewPager, in the order of TITLES. tabMode holds the index of the
 * visible page, and reloadFlags marks the pages that load again when next selected.
 */
public class main extends Activity {
	/**
	 * 各分頁的標題
	 */
	public static final String[] TITLES = {
			"本日壽星",
			"生日快樂",
			"編輯生日"
	};
	
	TitlePageIndicator indicator;
	
	private LayoutInflater inflater;
	private ViewPager pager;
	private BirthdayPagerAdapter pagerAdapter;
	private List pageViews;
	
	View todayView = null;
	View contactsView = null;
	private View maintainView = null;
	
	Context context;
	
	ListView contactsList;
	ListView todayList;
	ListView maintainList;
	
	private LayoutAnimationController layoutAnimation;
	
	/**
	 * Today's date, captured at the end of onCreate with the month 0-based as Calendar gives it;
	 * these are the edit dialog's defaults for an entry with no birthday.
	 */
	int year;
	int month;
	int day;
	
	/**
	 * Set on each long press, from the menu info or the pressed row's tag, and read by the menu
	 * handlers.
	 */
	BirthdayEntry selectedEntry = null;
	
	SharedPreferences prefs = null;
	/**
	 * 顯示用的日期字串
	 */
	String dateFormat = "yyyy/MM/dd";
	/**
	 * 現在顯示哪一個頁面
	 * 0: 壽星頁面
	 * 1: 即將生日的聯絡人
	 * 2: 維護生日
	 */
	int tabMode = 1;
	
	/**
	 * 維護選單的事件處理
	 * 功能：
	 * 變更日期
	 * 刪除生日
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the long-pressed row; its view's tag is cast to BirthdayEntry, so
        // every row view must carry one.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // 記錄點選的資料
        selectedEntry = (BirthdayEntry) info.targetView.getTag();

        // Item ids are the option indexes given in onCreateContextMenu: 0 edits the date and 1
        // deletes it.
        switch (item.getItemId()) {
	        case 0:
	        	int y = year;
	        	int m = month;
	        	int d = day;
	        	boolean hasYear;
	        	String date = selectedEntry.getBirthday();
	        	DateUtils.isEmpty(date);
	        	// A stored date with three slash-separated parts has a year; otherwise it is read
	        	// as month and day only.
	        	if (!DateUtils.isEmpty(date)) {
	        		// 檢查日期，若有年則是 yyyy/MM/dd，否則是 MM/dd
	        		if (date.split("/").length == 3) {
	    	        	hasYear = true;
	        		} else {
	            		hasYear = false;
	        		}
	        		
	        		// Example: "1990/03/15" gives y=1990, m=2, d=15, since Calendar months start
	        		// at 0; "03/15" takes the else branch and gives y=-1, m=2, d=15.
	        		if (hasYear) {
	        			Date birthday = DateUtils.parse(date, "yyyy/MM/dd");
	        			Calendar c = Calendar.getInstance();
	        			c.setTime(birthday);
	        	
	        			y = c.get(Calendar.YEAR);
	        			m = c.get(Calendar.MONTH);
	        			d = c.get(Calendar.DAY_OF_MONTH);
	        		} else {
	        			Date birthday = DateUtils.parse(date, "MM/dd");
	        			Calendar c = Calendar.getInstance();
	        			c.setTime(birthday);

	        			y = -1;
	        			m = c.get(Calendar.MONTH);
	        			d = c.get(Calendar.DAY_OF_MONTH);
	        		}
	        	} else {
	        		// 沒有生日資料時以今天的日期編輯
	        		hasYear = true;
	        	}
	        	
	        	// The month is shifted to 1-based for the dialog, and the last flag is true only
	        	// for a stored MM/dd date. Continuing the example, 1990/03/15 opens as 1990, 3, 15
	        	// with false.
	        	new DateEditDialog(
	        			context,
	        			new DateChangeCallback(this),
	        			y,
	        			m + 1,
	        			d,
	        			!hasYear).show();
	            break;
	        // Removes every birthday Event row of the contact from the contacts Data table,
	        // binding only the contact id as an argument. The in-memory entry is then blanked so
	        // the row no longer shows a date.
	        case 1:
	        	// 刪除 Events 資料
	        	context.getContentResolver().delete(
	        			Data.CONTENT_URI,
	        			Event.MIMETYPE + "='" + Event.CONTENT_ITEM_TYPE + "'" 
	        			+ " And " + Event.TYPE + "='" + Event.TYPE_BIRTHDAY + "'" +
	        			" And " + Event.CONTACT_ID + " = ?",
	        			new String[] { selectedEntry.contactId });
	        	
	        	// 更新該位置生日資料
	        	selectedEntry.setBirthday("");
	        	
	        	// 相關資料更新
	        	switch (tabMode) {
	        		// Only the page in view reloads now. The flags mark the other two pages to
	        		// load when selected and clear the current page's flag, since it has just been
	        		// reloaded.
	        		case 1:
			        	new UpcomingLoadTask(
			        			this,
			        			context,
			        			getString(R.string.progress_loading_title), 
			        			getString(R.string.progress_reloading_content))
			            .execute();
			        	
			        	reloadFlags[0] = true;
			        	reloadFlags[1] = false;
			        	reloadFlags[2] = true;
			        	break;
	        		// Same pattern for the maintain page, which reloads through BirthdayLoadTask.
	        		case 2:
			            new BirthdayLoadTask(
			            		this,
			            		context,
			            		getString(R.string.progress_loading_title), 
			            		getString(R.string.progress_reloading_content))
		        		.execute();
			            
			        	reloadFlags[0] = true;
			        	reloadFlags[1] = true;
		        		reloadFlags[2] = false;
		        		break;
		        	// Page 0 does not reach here, because onCreateContextMenu adds no items while
		        	// tabMode is 0.
		        	default:
		        		break;
	        	}
	        	
	        	break;
	        default:
	            break;
        }
        // Returns true for every item, so the selection counts as consumed.
        return true;
    }

	
	
	/**
	 * 各分頁的載入狀態旗標
	 */
	boolean[] reloadFlags = new boolean[] { true, false, true };
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_layout);
        
        // 初始化各值
        pageViews = new ArrayList();
        inflater = getLayoutInflater();
        todayView = inflater.inflate(R.layout.show_today, null);
        contactsView = inflater.inflate(R.layout.main, null);
        maintainView = inflater.inflate(R.layout.maintain, null);
        
        // Add order must match TITLES and the tabMode indexes: 0 today, 1 upcoming, 2 maintain.
        pageViews.add(todayView);
        pageViews.add(contactsView);
        pageViews.add(maintainView);
        
        pagerAdapter = new BirthdayPagerAdapter(pageViews);
        
        pager = findViewById(R.id.viewpagerLayout);
        pager.setAdapter(pagerAdapter);
        
        indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // This runs before the change listener is attached at the end of onCreate, so the first
        // selection does not reach MainPageChangeListener; page 1 is loaded directly below
        // instead.
        pager.setCurrentItem(tabMode);
        
		// Footer sizes are in dp scaled by density; at a density of 2 the line is 2 px and the
		// indicator 6 px.
		float density = this.getResources().getDisplayMetrics().density;
	        
		// 設置 TitlePageIndicator 的各項屬性
		indicator.setBackgroundColor(0x183C3C3C);
		indicator.useOrangeFooter();
		indicator.setFooterLineHeight(1 * density);
		indicator.setFooterIndicatorHeight(3 * density);
		indicator.setFooterIndicatorStyle(TitleStyle.Underline);
		indicator.useBoldSelectedTitle();
		indicator.useLightGrayTitles();
		indicator.useWhiteSelectedTitle();
		
        // context must be set before the load task and dialogs below receive it.
        context = this;
        
        // 隱藏壽星頁面的標題
        todayView.findViewById(R.id.show_today_title).setVisibility(View.GONE);
        
        // 讀取顯示日期選項
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (prefs != null) {
        	// 讀取日期顯示方式
        	dateFormat = prefs.getString("preference_config_basic_settings_date_format", "yyyy/MM/dd");
        }
        
        contactsList = contactsView.findViewById(R.id.contactsList);
        
        // 設置清單的動畫
        AnimationSet set = new AnimationSet(true);
        // Each row slides in from one full width to its left over 200 ms. The 0.5 delay starts
        // each following row 100 ms after the previous one. This one controller is shared by all
        // three lists.
        Animation animation = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, -1.0f,
        		Animation.RELATIVE_TO_SELF, 0.0f,
        		Animation.RELATIVE_TO_SELF, 0.0f,
        		Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(200);
        set.addAnimation(animation);
        
        layoutAnimation = new LayoutAnimationController(set, 0.5f);
        contactsList.setLayoutAnimation(layoutAnimation);
        
        // Only the upcoming and maintain lists get a long-press menu; the today list is not
        // registered.
        registerForContextMenu(contactsList);
        
        new UpcomingLoadTask(this, context, 
        		getString(R.string.progress_loading_title), 
        		getString(R.string.progress_loading_content))
        	.execute();
        	
        // 聯絡人選項點取解析
        contactsList.setOnItemClickListener(new BirthdayEditClickListener(this));
        
        // 用來顯示生日壽星清單的容器
        todayList = todayView.findViewById(R.id.contactsList);
        todayList.setLayoutAnimation(layoutAnimation);
        
        // All three layouts name their list contactsList, which is why onCreateContextMenu can
        // check a single id.
        maintainList = maintainView.findViewById(R.id.contactsList);
        maintainList.setLayoutAnimation(layoutAnimation);
        registerForContextMenu(maintainList);
        // 聯絡人選項點取解析
        maintainList.setOnItemClickListener(new BirthdayPickerClickListener(this));
        
        // 取出今天日期
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        
        pager.setOnPageChangeListener(new MainPageChangeListener(this));
    }
    
    /**
     * 長按聯絡人清單時建立選單內容
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
        // Both registered lists share this id, so which menu appears depends on tabMode, not on
        // which list was pressed.
        if (v.getId() == R.id.contactsList) {
            menu.setHeaderTitle(R.string.menu_select_title);

            String[] options = getResources().getStringArray(R.array.context_menu);

            switch(tabMode) {
            	// Each item's id and order equal its option index, matching the switch in
            	// onContextItemSelected.
            	case 1:
		            for (int i = 0; i < options.length; i++) {
		                menu.add(Menu.NONE, i, i, options[i]);
		            }
            		break;
            	case 2:
		            // 記錄點選的資料
		            selectedEntry = (BirthdayEntry) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag();
		            
		            // 沒有生日資料時只顯示第一個選項
		            int length = 
		            	DateUtils.isEmpty(selectedEntry.getBirthday()) ? 1 : options.length;
		        	
		            // An entry with no birthday gets only item 0, so deletion is not offered for
		            // it.
		            for (int i = 0; i < length; i++) {
		                menu.add(Menu.NONE, i, i, options[i]);
		            }
            		break;
            	default:
            		break;
            }
        }
    }
    
	/**
	 * 建立選項選單
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	/**
	 * 選項選單處理函式
	 * 功能：切換頁面、開啟設定畫面
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		Intent i;
		
		// The page items only move the pager; any reloading is left to the page change listener.
		switch (item.getItemId()) {
			// 壽星頁面選單項目
			case R.id.menu_today_birthday:
				pager.setCurrentItem(0);
				break;
			// 維護生日的選單項目
			case R.id.menu_maintain:
				pager.setCurrentItem(2);
				break;
			// 開啟設定畫面
			case R.id.menu_setting:
				i = new Intent();
				i.setClass(this, HappyBirthdayConfig.class);
				startActivityForResult(i, 0);
				break;
			// 其它項目交由預設處理
			default:
				// Unhandled ids go to the platform default, whose result is returned.
				ret = super.onOptionsItemSelected(item);
				break;
		}
		
		return ret;
	}
}
