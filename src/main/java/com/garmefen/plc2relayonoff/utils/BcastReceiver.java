/*
 * Relays each alarm firing as an app-wide broadcast, then schedules the next alarm from the saved
 * refresh rate, so refreshes repeat until Util.cancelTimer removes the alarm.
 */
package com.garmefen.plc2relayonoff.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BcastReceiver extends BroadcastReceiver {

    public String BROADCAST_ACTION = "com.zenoapp.kmtplctempmonitor.refreshTemps";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sent before rescheduling, so listeners still refresh even when the settings cannot be
        // read.
        Intent i = new Intent(BROADCAST_ACTION);
        context.sendBroadcast(i);
        rescheduleAlarmEntry(context);
    }

    private void rescheduleAlarmEntry(Context context) {
        try {
            // Expects refresh_rate in seconds, stored as a string inside the settings JSON; "30"
            // read at 12:00:00 sets the next alarm for 12:00:30.
            JSONObject jObj = new JSONObject(Util.getData(context, "settings", ""));
            int seconds = Integer.parseInt(jObj.getString("refresh_rate"));
            Calendar c = Calendar.getInstance();
            c.add(Calendar.SECOND, seconds);
            Util.setTimer(context, c.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
