/*
 * Drives a home-screen widget that shows up to four upcoming birthdays. Both onReceive and
 * onUpdate pass widget ids to HappyBirthdayServiceForLast through its static enqueueWidgetIds and
 * then start that service. The custom refresh and change-style actions first cancel any alarm that
 * targets the same service with the UPDATE_ALL action. The static buildRemoteViews builds the
 * views for one widget id. It reads the date format and colours from the default shared
 * preferences, loads the upcoming entries, and fills either the entry slots with click intents or
 * a no-body message.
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

import tw.ixmenix.util.BirthdayLoader;
import tw.ixmenix.util.DateUtils;
import tw.ixmenix.happybirthday.BirthdayEntry;
import tw.ixmenix.happybirthday.chinese.R;
import tw.ixmenix.happybirthday.chinese.main;

public class HappyBirthdayWidgetProviderForLast extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both custom actions are handled the same way: every instance of this provider is
        // refreshed, not just one. Any other broadcast goes to the framework's dispatch, which
        // calls onUpdate and the other callbacks.
        if ("tw.ixmenix.happybirthday.forlast.REFRESH".equals(intent.getAction())
                || "tw.ixmenix.happybirthday.forlast.CHANGESTYLE".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                    HappyBirthdayWidgetProviderForLast.class));
            Intent serviceIntent = new Intent("tw.ixmenix.happybirthday.forlast.UPDATE_ALL");
            serviceIntent.setClass(context, HappyBirthdayServiceForLast.class);
            // AlarmManager.cancel only removes an alarm whose PendingIntent matches this one by
            // action, target component and request code 0. Extras are not part of that match.
            PendingIntent alarmPendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmPendingIntent);
            // The ids are queued statically before startService because the start intent itself
            // carries no ids. The service has to read them from the queue.
            HappyBirthdayServiceForLast.enqueueWidgetIds(appWidgetIds);
            context.startService(new Intent(context, HappyBirthdayServiceForLast.class));
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Same hand-off as the refresh path, but without cancelling any alarm.
        HappyBirthdayServiceForLast.enqueueWidgetIds(appWidgetIds);
        context.startService(new Intent(context, HappyBirthdayServiceForLast.class));
    }

    /**
     * Every preference read falls back to a literal default when p is null, so a missing
     * preferences object still yields a complete view.
     */
    public static RemoteViews buildRemoteViews(final Context context, final int appWidgetId) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String dateFormat = p != null ? p.getString("preference_config_basic_settings_date_format", "yyyy/MM/dd") : "yyyy/MM/dd";

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_22);

        // Defaults are a black background and white text.
        final int bgColor = p != null ? p.getInt("preference_config_widget_settings_style_2x2_bg_color", Color.BLACK) : Color.BLACK;
        final int fontColor = p != null ? p.getInt("preference_config_widget_settings_style_2x2_font_color", Color.WHITE) : Color.WHITE;

        List<BirthdayEntry> list = BirthdayLoader.loadUpcoming(context);
        int listSize = list.size();

        if (listSize > 0) {
            rv.setViewVisibility(R.id.widget_no_body, View.GONE);
            // The loop walks the whole list, but only indices 0 to 3 map to slots, so entries
            // after the fourth are ignored. With fewer than four entries, the unused slots keep
            // whatever the layout supplies.
            for (int i = 0; i < listSize; i++) {
                BirthdayEntry entry = list.get(i);

                String birthday = entry.getBirthday();
                // A stored birthday of five characters or fewer, such as "03/15", has no year and
                // is parsed as MM/dd. A longer one, such as "1990/03/15", is parsed as yyyy/MM/dd.
                String birthdayDateFormat = birthday.length() <= 5 ? "MM/dd" : "yyyy/MM/dd";

                Date date = DateUtils.parse(birthday, birthdayDateFormat);

                // Days left until the birthday comes round again, 0 for today
                long distance = DateUtils.daysUntil(date);
                // The four branches are identical except for which slot's views they target, so a
                // change to one must be copied to the others.
                if (i == 0) {
                    rv.setImageViewBitmap(R.id.widget_photo_for_last_1, entry.photo);
                    rv.setTextViewText(R.id.widget_name_for_last_1, entry.name);
                    rv.setTextViewText(R.id.widget_birthday_for_last_1, DateUtils.format(date, dateFormat));
                    // A distance of 0 shows the today string in red. Otherwise a distance of 1
                    // picks the singular format, and a distance such as 3 fills 3 into the plural
                    // format, both using the preference font colour.
                    if (distance == 0) {
                        rv.setTextViewText(R.id.widget_upcoming_for_last_1, context.getString(R.string.widget_today_birthday));
                        rv.setTextColor(R.id.widget_upcoming_for_last_1, Color.RED);
                    } else {
                        rv.setTextViewText(R.id.widget_upcoming_for_last_1, String.format((distance == 1 ? context.getString(R.string.widget_upcoming_date_1) : context.getString(R.string.widget_upcoming_date)), distance));
                        rv.setTextColor(R.id.widget_upcoming_for_last_1, fontColor);
                    }
                } else if (i == 1) {
                    rv.setImageViewBitmap(R.id.widget_photo_for_last_2, entry.photo);
                    rv.setTextViewText(R.id.widget_name_for_last_2, entry.name);
                    rv.setTextViewText(R.id.widget_birthday_for_last_2, DateUtils.format(date, dateFormat));
                    if (distance == 0) {
                        rv.setTextViewText(R.id.widget_upcoming_for_last_2, context.getString(R.string.widget_today_birthday));
                        rv.setTextColor(R.id.widget_upcoming_for_last_2, Color.RED);
                    } else {
                        rv.setTextViewText(R.id.widget_upcoming_for_last_2, String.format((distance == 1 ? context.getString(R.string.widget_upcoming_date_1) : context.getString(R.string.widget_upcoming_date)), distance));
                        rv.setTextColor(R.id.widget_upcoming_for_last_2, fontColor);
                    }
                } else if (i == 2) {
                    rv.setImageViewBitmap(R.id.widget_photo_for_last_3, entry.photo);
                    rv.setTextViewText(R.id.widget_name_for_last_3, entry.name);
                    rv.setTextViewText(R.id.widget_birthday_for_last_3, DateUtils.format(date, dateFormat));
                    if (distance == 0) {
                        rv.setTextViewText(R.id.widget_upcoming_for_last_3, context.getString(R.string.widget_today_birthday));
                        rv.setTextColor(R.id.widget_upcoming_for_last_3, Color.RED);
                    } else {
                        rv.setTextViewText(R.id.widget_upcoming_for_last_3, String.format((distance == 1 ? context.getString(R.string.widget_upcoming_date_1) : context.getString(R.string.widget_upcoming_date)), distance));
                        rv.setTextColor(R.id.widget_upcoming_for_last_3, fontColor);
                    }
                } else if (i == 3) {
                    rv.setImageViewBitmap(R.id.widget_photo_for_last_4, entry.photo);
                    rv.setTextViewText(R.id.widget_name_for_last_4, entry.name);
                    rv.setTextViewText(R.id.widget_birthday_for_last_4, DateUtils.format(date, dateFormat));
                    if (distance == 0) {
                        rv.setTextViewText(R.id.widget_upcoming_for_last_4, context.getString(R.string.widget_today_birthday));
                        rv.setTextColor(R.id.widget_upcoming_for_last_4, Color.RED);
                    } else {
                        rv.setTextViewText(R.id.widget_upcoming_for_last_4, String.format((distance == 1 ? context.getString(R.string.widget_upcoming_date_1) : context.getString(R.string.widget_upcoming_date)), distance));
                        rv.setTextColor(R.id.widget_upcoming_for_last_4, fontColor);
                    }
                }
            }

            // Name and birthday colours are applied after the loop to all four slots, whether or
            // not they were filled. The upcoming line is coloured inside the loop instead, because
            // today's entry overrides it with red.
            rv.setTextColor(R.id.widget_no_body, fontColor);

            rv.setTextColor(R.id.widget_name_for_last_1, fontColor);
            rv.setTextColor(R.id.widget_name_for_last_2, fontColor);
            rv.setTextColor(R.id.widget_name_for_last_3, fontColor);
            rv.setTextColor(R.id.widget_name_for_last_4, fontColor);
            rv.setTextColor(R.id.widget_birthday_for_last_1, fontColor);
            rv.setTextColor(R.id.widget_birthday_for_last_2, fontColor);
            rv.setTextColor(R.id.widget_birthday_for_last_3, fontColor);
            rv.setTextColor(R.id.widget_birthday_for_last_4, fontColor);

            // The extra tells the main activity which widget launched it.
            Intent i = new Intent(context, main.class);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Using appWidgetId as the request code keeps a separate PendingIntent per widget.
            // Intents that differ only in extras would otherwise share one PendingIntent, and
            // FLAG_UPDATE_CURRENT would overwrite another widget's id.
            PendingIntent pi = PendingIntent.getActivity(context, appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_photo_for_last_1, pi);
            rv.setOnClickPendingIntent(R.id.widget_photo_for_last_2, pi);
            rv.setOnClickPendingIntent(R.id.widget_photo_for_last_3, pi);
            rv.setOnClickPendingIntent(R.id.widget_photo_for_last_4, pi);
            rv.setOnClickPendingIntent(R.id.widget_name_for_last_1, pi);
            rv.setOnClickPendingIntent(R.id.widget_birthday_for_last_1, pi);
            rv.setOnClickPendingIntent(R.id.widget_upcoming_for_last_1, pi);
            rv.setOnClickPendingIntent(R.id.widget_name_for_last_2, pi);
            rv.setOnClickPendingIntent(R.id.widget_birthday_for_last_2, pi);
            rv.setOnClickPendingIntent(R.id.widget_upcoming_for_last_2, pi);
            rv.setOnClickPendingIntent(R.id.widget_name_for_last_3, pi);
            rv.setOnClickPendingIntent(R.id.widget_birthday_for_last_3, pi);
            rv.setOnClickPendingIntent(R.id.widget_upcoming_for_last_3, pi);
            rv.setOnClickPendingIntent(R.id.widget_name_for_last_4, pi);
            rv.setOnClickPendingIntent(R.id.widget_birthday_for_last_4, pi);
            rv.setOnClickPendingIntent(R.id.widget_upcoming_for_last_4, pi);
            // The background also opens the activity, so a tap anywhere on the widget launches
            // main.
            rv.setOnClickPendingIntent(R.id.widget_bg, pi);
            // The background colour is applied as a generated bitmap on widget_bg.
            rv.setImageViewBitmap(R.id.widget_bg, DateUtils.createColorBitmap(140, bgColor));
        } else {
            // The empty-list branch shows only the message. Its click intent carries no widget id,
            // uses request code 0, and is the same for every widget.
            rv.setTextViewText(R.id.widget_no_body, context.getString(R.string.no_body));
            rv.setViewVisibility(R.id.widget_no_body, View.VISIBLE);
            Intent i = new Intent(context, main.class);
            PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
            rv.setOnClickPendingIntent(R.id.widget_no_body, pi);
        }

        return rv;
    }
}
