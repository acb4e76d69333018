/*
 * Static helpers used across the app: string storage in the default SharedPreferences, one-shot
 * wake-up alarms that fire BcastReceiver, and applying a bundled font to every TextView in a view
 * tree. BcastReceiver reads its settings through getData and calls setTimer again each time it
 * fires, so the alarm chain goes on until cancelTimer removes it.
 */
package com.garmefen.plc2relayonoff.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

public class Util {
    /**
     * Loaded from assets on first use, then shared by every TextView it is applied to.
     */
    private static Typeface custom_typeface;

    public static boolean saveData(Context con, String key, String data) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        // commit writes synchronously and returns whether the write succeeded.
        return prefs.edit().putString(key, data).commit();
    }

    public static String getData(Context con, String key, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        return prefs.getString(key, defaultValue);
    }

    @SuppressLint("NewApi")
    public static void setTimer(Context con, Date date) {
        Intent intent = new Intent(con, BcastReceiver.class);
        // cancelTimer uses the same request code and intent so that its PendingIntent matches this
        // one. Setting a new time therefore replaces the pending alarm and does not add a second
        // one.
        int entryId = 420;
        PendingIntent sender = PendingIntent.getBroadcast(con, entryId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set may be deferred by the system, so setExact keeps the requested time;
        // RTC_WAKEUP uses wall-clock time and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, date.getTime(), sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, date.getTime(), sender);
        }
    }

    public static void cancelTimer(Context con) {
        Intent intent = new Intent(con, BcastReceiver.class);
        int entryId = 420;
        PendingIntent sender = PendingIntent.getBroadcast(con, entryId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    public static void setViewGroupTypeface(final Context context, final ViewGroup container) {
        int children = container.getChildCount();
        // Recurses into nested groups so TextViews at any depth get the font; TextView subclasses
        // such as Button also match.
        for (int i = 0; i < children; ++i) {
            View child = container.getChildAt(i);
            if (child instanceof TextView) {
                setCustomTypeface(context, (TextView) child);
            } else if (child instanceof ViewGroup) {
                setViewGroupTypeface(context, (ViewGroup) child);
            }
        }
    }

    private static void setCustomTypeface(final Context context, final TextView tv) {
        if (custom_typeface == null) {
            custom_typeface = Typeface.createFromAsset(context.getAssets(), "fonts/whitney_light.otf");
        }
        tv.setTypeface(custom_typeface);
    }
}
