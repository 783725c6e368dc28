package tw.ixmenix.happybirthday.chinese.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.RemoteViews;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Refreshes widgets on a worker thread. The ids sit in a static queue, so repeated starts share
 * one queue and at most one thread.
 */
public class HappyBirthdayService extends Service implements Runnable {

    /**
     * Holds boxed Integer ids. Read and written only under lock.
     */
    private static Queue pendingIds = new LinkedList();
    /**
     * True while a worker thread is running. Cleared only under lock, at the moment the queue is
     * seen empty.
     */
    private static boolean refreshing = false;
    private static Object lock = new Object();

    public static void enqueueWidgetIds(final int[] updateIds) {
        synchronized (lock) {
            for (int id : updateIds) {
                pendingIds.add(id);
            }
        }
    }

    /**
     * The empty check and the clearing of refreshing happen under one lock. An id queued
     * afterwards is therefore handled by a new thread on the next onStart.
     */
    private static boolean hasPendingIds() {
        synchronized (lock) {
            boolean hasIds = !pendingIds.isEmpty();
            if (!hasIds) {
                refreshing = false;
            }
            return hasIds;
        }
    }

    /**
     * Returns 0 when the queue is empty.
     */
    private static int pollWidgetId() {
        synchronized (lock) {
            if (pendingIds.peek() == null) {
                return 0;
            }
            return (Integer) pendingIds.poll();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // "Our" pending intent is the alarm triggered pending intent which has
        // action "tw.ixmenix.happybirthday.UPDATE_ALL". So in this case
        // update all available widgets.
        if (intent != null
                && "tw.ixmenix.happybirthday.UPDATE_ALL"
                .equalsIgnoreCase(intent
                .getAction())) {
            // Only the alarm action queues every widget of this provider. Other starts process
            // only ids that callers queued beforehand.
            int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(
                    new ComponentName(this, HappyBirthdayWidgetProvider.class));
            HappyBirthdayService.enqueueWidgetIds(ids);
        }

        synchronized (lock) {
            // Starts a thread only if none is running. Otherwise the running loop picks up the new
            // ids.
            if (!refreshing) {
                refreshing = true;
                new Thread(this).start();
            }
        }
    }

    @Override
    public void run () {

        // The interval in minutes is stored as a string, and Long.parseLong throws on non-numeric
        // text. The default is 1 minute.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // 讀取更新頻率
        String sRefresh = sharedPreferences.getString("preference_config_widget_settings_refresh", "1");

        // Loop while there's still work to do. Note that this doesn't
        // use wakelocks so there's a chance that we could miss an update
        // if this is pre-empted.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        while (HappyBirthdayService.hasPendingIds()) {
            int appWidgetId = HappyBirthdayService.pollWidgetId();

            // Update an individual widget.
            RemoteViews views = HappyBirthdayWidgetProvider.buildRemoteViews(this, appWidgetId);
            if (views != null) {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }

        // Schedule a wakeup after minutes which have been chosen in the preferences.
        Intent updateIntent = new Intent("tw.ixmenix.happybirthday.UPDATE_ALL");
        updateIntent.setClass(this, HappyBirthdayService.class);
        // This uses the same action, class and request code 0 every time. Each alarm therefore
        // replaces the previous one, and the provider's cancel matches it.
        PendingIntent wakeupIntent = PendingIntent.getService(this, 0, updateIntent, 0);

        // Fixed refresh time
        Time nextRun = new Time();
        //一次性的
        nextRun.set(System.currentTimeMillis() + Long.parseLong(sRefresh) * 60 * 1000);
        // For example, "30" gives now + 30 * 60 * 1000 = 1,800,000 ms.
        long nextRunPoint = nextRun.toMillis(true);

        // The refresh task has run completely - schedule the next one.
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // A one-shot alarm: each run schedules the next. RTC_WAKEUP fires even while the device
        // sleeps.
        alarm.set(AlarmManager.RTC_WAKEUP, nextRunPoint, wakeupIntent);

        HappyBirthdayService.this.stopSelf();
    }
}
