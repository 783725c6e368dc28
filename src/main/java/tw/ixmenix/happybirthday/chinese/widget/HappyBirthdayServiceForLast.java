package tw.ixmenix.happybirthday.chinese.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Time;
import android.widget.RemoteViews;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Same scheme as HappyBirthdayService, but with its own queue, lock and action string, for
 * HappyBirthdayWidgetProviderForLast. The interval is fixed instead of read from preferences.
 */
public class HappyBirthdayServiceForLast extends Service implements Runnable {

    /**
     * Kept separate from HappyBirthdayService's queue, so the two services never consume each
     * other's ids.
     */
    private static Queue pendingIds = new LinkedList();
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
     * The empty check and the clearing of refreshing happen under one lock. A later onStart then
     * starts a fresh thread.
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
        // action "tw.ixmenix.happybirthday.forlast.UPDATE_ALL". So in this case
        // update all available widgets.
        if (intent != null
                && "tw.ixmenix.happybirthday.forlast.UPDATE_ALL"
                .equalsIgnoreCase(intent
                .getAction())) {
            // Only the alarm action queues all widgets of this provider.
            int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(
                    new ComponentName(this, HappyBirthdayWidgetProviderForLast.class));
            HappyBirthdayServiceForLast.enqueueWidgetIds(ids);
        }

        synchronized (lock) {
            // At most one worker thread at a time.
            if (!refreshing) {
                refreshing = true;
                new Thread(this).start();
            }
        }
    }

    @Override
    public void run () {

        // Loop while there's still work to do. Note that this doesn't
        // use wakelocks so there's a chance that we could miss an update
        // if this is pre-empted.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        while (HappyBirthdayServiceForLast.hasPendingIds()) {
            int appWidgetId = HappyBirthdayServiceForLast.pollWidgetId();

            // Update an individual widget.
            RemoteViews views = HappyBirthdayWidgetProviderForLast.buildRemoteViews(this, appWidgetId);
            if (views != null) {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }

        // Schedule a wakeup after a fixed number of minutes.
        Intent updateIntent = new Intent("tw.ixmenix.happybirthday.forlast.UPDATE_ALL");
        updateIntent.setClass(this, HappyBirthdayServiceForLast.class);
        // Request code 0 and an identical intent mean each alarm replaces the previous one.
        PendingIntent wakeupIntent = PendingIntent.getService(this, 0, updateIntent, 0);

        // Fixed refresh time
        Time nextRun = new Time();
        //一次性的
        nextRun.set(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR);
        // Fixed at 60 minutes: 60 * 60 * 1000 = 3,600,000 ms after now.
        long nextRunPoint = nextRun.toMillis(true);

        // The refresh task has run completely - schedule the next one.
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // One-shot: each completed run schedules the next wakeup.
        alarm.set(AlarmManager.RTC_WAKEUP, nextRunPoint, wakeupIntent);
        HappyBirthdayServiceForLast.this.stopSelf();
    }
}
