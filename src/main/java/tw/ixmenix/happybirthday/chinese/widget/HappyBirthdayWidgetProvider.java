/*
 * Builds the content of the 2x1 birthday home-screen widget and routes update requests to
 * HappyBirthdayService. onUpdate and the refresh or style broadcasts queue widget ids into that
 * service. Its worker thread calls buildRemoteViews for each id, then sets a one-shot alarm for
 * the next pass. buildRemoteViews reads the upcoming-days window, date format and colors from the
 * default preferences, loads birthdays and picks one entry to show. When any entry falls within
 * the window, it rotates through them one call at a time using the static rotationIndex; otherwise
 * it shows the first entry.
 */
package tw.ixmenix.happybirthday.chinese.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Date;
import java.util.List;

import tw.ixmenix.happybirthday.BirthdayEntry;
import tw.ixmenix.happybirthday.chinese.R;
import tw.ixmenix.happybirthday.chinese.main;
import tw.ixmenix.util.BirthdayLoader;
import tw.ixmenix.util.DateUtils;

/**
 * rotationIndex is static, so it is shared by every widget instance and every call; with two
 * widgets, each rebuild advances the same counter.
 */
public class HappyBirthdayWidgetProvider extends AppWidgetProvider {
	
	/**
	 * 記錄下來一次只能取得一張圖並用於切換，這個用來記錄切換順序用
	 */
	static int rotationIndex = 0;
	
	/**
	 * 產生要被更新到 RemoteView 物件的內容
	 * 
	 * @param context Context 物件
	 * @param widgetId 要被更新的 widget ID
	 * @return 更新好的 widget RemoteView 物件
	 */
	public static RemoteViews buildRemoteViews(Context context, int widgetId) {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// 讀取即將生日的設定
		int upcoming = 14;
    	if (sharedPreferences != null) {
    		// The window is kept as a string preference and parsed, so the stored text must be a
    		// plain integer; by default it is 14 days.
    		upcoming = 
    			Integer.parseInt(
    				sharedPreferences.getString(
    						"preference_config_widget_settings_show_upcoming", "14")
    			);
    	}
		String dateFormat = "yyyy/MM/dd";
    	if (sharedPreferences != null) {
    		//對日期顯示格式作處理
    		dateFormat = sharedPreferences.getString("preference_config_basic_settings_date_format", "yyyy/MM/dd");
    	}
    	
		// 建立 widget 的 RemoteViews
		RemoteViews updateViews = new RemoteViews(
				context.getPackageName(), 
				R.layout.widget_21);

		// 讀取背景與前景顏色
		int bgColor = Color.BLACK;
     	if (sharedPreferences != null) {
     		bgColor = sharedPreferences.getInt("preference_config_widget_settings_style_2x1_bg_color", Color.BLACK);
     	}
		int fontColor = Color.WHITE;
     	if (sharedPreferences != null) {
     		fontColor = sharedPreferences.getInt("preference_config_widget_settings_style_2x1_font_color", Color.WHITE);
     	}
     	
     	// 取得通訊錄中的生日資料清單並研判可以顯示的資料
     	List<BirthdayEntry> result = BirthdayLoader.loadUpcoming(context);
    	
     	// A size of 0 takes the empty branch, which shows the no-body text linked to the main
     	// activity and leaves the colors and background unset.
     	int size = result.size();
     	// 準備一個整數陣列存放各個生日的日期差
     	int[] distance = new int[size];
     	// 是否有即將生日的資料，及最近的沒有即將生日的資料位置
     	boolean hasUpcoming = false;
     	int nextPosition = -1;
    	
    	// 沒有生日資料
     	if (size <= 0) {
     		// 顯示空 View
     		updateViews.setTextViewText(R.id.widget_no_body, 
     				context.getString(R.string.no_body));
     		updateViews.setViewVisibility(R.id.widget_no_body, View.VISIBLE);
     		
			// 點取前往
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 
					0, 
					new Intent(context, main.class), 
					0);
			updateViews.setOnClickPendingIntent(R.id.widget_no_body, pendingIntent);
     	} else {
     		updateViews.setViewVisibility(R.id.widget_no_body, View.GONE);
     		
	    	// 取得現在的日期，並計算與生日的差
	     	for (int i = 0; i < size; i++) {
	     		// 取得日期差
	     		Date date = 
	     			DateUtils.parse(
	     					result.get(i).getBirthday(),
	     					"yyyy/MM/dd");
	     		// distance holds the days from today to each birthday. Entries within the window
	     		// set hasUpcoming, and the first entry beyond it is remembered as nextPosition.
	     		distance[i] = DateUtils.daysUntil(date);
	     		// 是否有即將生日的存在
	     		if (distance[i] <= upcoming) {
	     			hasUpcoming = true;
	     		} else if (distance[i] > upcoming && nextPosition == -1) {
	     			nextPosition = i;
	     		}
	     	}
	    	
	     	// 取得最新的生日 Entry
	     	BirthdayEntry entry;
	     	
	     	// 取得最新的一筆資料
	     	if (hasUpcoming) {
	     		// 清單變短時從頭輪起
	     		if (rotationIndex >= size) {
	     			// The list can shrink between calls, so an index past the end restarts at 0.
	     			rotationIndex = 0;
	     		}
	     		// 若有即將生日的就用輪流方式播出
	     		// 如果有預備好的資料，則依序輪顯示
	     		entry = result.get(rotationIndex);
	     		
	     		// 如果還有下一個預備資訊
	     		if (nextPosition >= 0) {
	     			// With an entry beyond the window, rotation wraps before nextPosition.
	     			// Example: distances 0, 3, 20, 30 with a 14-day window give nextPosition 2, so
	     			// successive calls show entries 0, 1, 0, 1.
	     			if (rotationIndex < nextPosition - 1) {
		     			rotationIndex++;
	     			} else {
	     				// 否則從頭輪起
	     				rotationIndex = 0;
	     			}
	     		} else {
	     			// When every entry is within the window, rotation runs over the whole list and
	     			// wraps after size - 1.
	     			if (rotationIndex < size - 1) {
	     				rotationIndex++;
	     			} else {
	     				// 否則從頭輪起
	     				rotationIndex = 0;
	     			}
	     		}
	     	} else {
	     		// 若都沒有，就顯示第一個（最即將生日）
	     		entry = result.get(0);
	     	}
	     	
	     	// 計算日期
	     	Date target = DateUtils.parse(entry.getBirthday(), "yyyy/MM/dd");
	     	
	    	// 計算年紀
	    	int age = entry.getAge();
     		updateViews.setTextViewText(R.id.widget_name, 
     				entry.name);
     		updateViews.setTextViewText(R.id.widget_birthday, 
      				DateUtils.format(
     						target, dateFormat));
     		updateViews.setTextViewText(R.id.widget_age, String.format(
     				context.getString(R.string.age), 
     				(age < 0) ? "??" : age));
     		// getAstro returns a 1-based number as text; subtracting 1 indexes the astro array, so
     		// "1" shows its first element.
     		updateViews.setTextViewText(R.id.widget_astro, 
     				context.getResources().getStringArray(R.array.astro)[
     				                                                    Integer.parseInt(entry.getAstro()) - 1]);
     		
    		// 設置文字
 			// Days until the birthday comes round, counted as the window above is. 0 shows the
 			// today text in red.
 			long days = DateUtils.daysUntil(target);
			if (days == 0) {
				updateViews.setTextViewText(
						R.id.widget_upcoming,  
						context.getString(R.string.widget_today_birthday));
	    		updateViews.setTextColor(R.id.widget_upcoming, Color.RED);
			} else {
				// A count of 1 uses its own string; any other count is formatted into the general
				// one.
				updateViews.setTextViewText(
						R.id.widget_upcoming, 
						String.format(
								(days == 1) ? context.getString(R.string.widget_upcoming_date_1) : context.getString(R.string.widget_upcoming_date), days));
	    		updateViews.setTextColor(R.id.widget_upcoming, fontColor);
			}
     		
			updateViews.setTextColor(R.id.widget_no_body, fontColor);
     		updateViews.setTextColor(R.id.widget_name, fontColor);
     		updateViews.setTextColor(R.id.widget_birthday, fontColor);
     		updateViews.setTextColor(R.id.widget_age, fontColor);
     		updateViews.setTextColor(R.id.widget_astro, fontColor);
     		
			updateViews.setImageViewBitmap(R.id.widget_photo, entry.photo);
    		
    		// Register an onClickListener
    		// Click to update
    		Intent clickIntent = new Intent(context,
    				HappyBirthdayWidgetProvider.class);

     		// The widget id is both an extra and the request code, so each widget gets its own
     		// PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
     		clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    		clickIntent.setAction("tw.ixmenix.happybirthday.REFRESH");

    		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
    				widgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    		// Click to open the main Activity
    		Intent infoIntent = new Intent(context,
    				main.class);
    		// All other views share one activity PendingIntent with request code 0, opening the
    		// main screen.
    		PendingIntent infoPendingIntent = PendingIntent.getActivity(context, 0,
    				infoIntent, 0);

    		// Only the photo triggers a refresh broadcast; every other view opens the activity.
    		updateViews.setOnClickPendingIntent(R.id.widget_photo, pendingIntent);
    		updateViews.setOnClickPendingIntent(R.id.widget_name, infoPendingIntent);
    		updateViews.setOnClickPendingIntent(R.id.widget_birthday, infoPendingIntent);
    		updateViews.setOnClickPendingIntent(R.id.widget_age, infoPendingIntent);
    		updateViews.setOnClickPendingIntent(R.id.widget_astro, infoPendingIntent);
    		updateViews.setOnClickPendingIntent(R.id.widget_upcoming, infoPendingIntent);
    		updateViews.setOnClickPendingIntent(R.id.widget_bg, infoPendingIntent);
    		
     		updateViews.setImageViewBitmap(R.id.widget_bg, DateUtils.createColorBitmap(60, bgColor));
     	}
		
		return updateViews;
	}
	
	/* (非 Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A refresh tap or style change rebuilds every instance of this widget, not only the one
		// tapped.
		if ("tw.ixmenix.happybirthday.REFRESH".equals(intent.getAction())
				|| "tw.ixmenix.happybirthday.CHANGESTYLE".equals(intent.getAction())) {
			// Update also by a direct click on the widget.
			ComponentName thisWidget = new ComponentName(context,
					HappyBirthdayWidgetProvider.class);
			int[] appWidgetIds = AppWidgetManager.getInstance(context)
			.getAppWidgetIds(thisWidget);

			Intent updateIntent = new Intent(
					"tw.ixmenix.happybirthday.UPDATE_ALL");
			updateIntent.setClass(context,
					HappyBirthdayService.class);
			// This matches the PendingIntent the service schedules (same action, class and request
			// code 0), so cancel drops the pending alarm before the new pass sets another.
			PendingIntent wakeupIntent = PendingIntent.getService(context, 0, updateIntent, 0);

			// Stop the current refresh Service
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(wakeupIntent);
				
			HappyBirthdayService.enqueueWidgetIds(appWidgetIds);
			context.startService(new Intent(context,
					HappyBirthdayService.class));
		} else {
			// Other actions, including the system update broadcast, go through the base class,
			// which dispatches them to onUpdate.
			super.onReceive(context, intent);
		}
	}
	/* (非 Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The views are built on the service's worker thread, not here; the service starts a
		// thread only when none is already draining the queue.
		HappyBirthdayService.enqueueWidgetIds(appWidgetIds);
		context.startService(new Intent(context, HappyBirthdayService.class));
	}
}
