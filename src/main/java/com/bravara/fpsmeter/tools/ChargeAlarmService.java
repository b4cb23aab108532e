package com.bravara.fpsmeter.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.R;

import app.core.ReceiverDispatcher;

/**
 * Foreground service that watches battery broadcasts and rings once per charging session when the
 * level reaches the stored target.
 */
public final class ChargeAlarmService extends Service {
    public boolean alarmFired;
    public ReceiverDispatcher receiver;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = getSystemService(NotificationManager.class);
        // The ongoing notification uses minimum importance (1) and the alarm uses high importance
        // (4) with vibration. Creating an existing channel again keeps the user's settings for it.
        NotificationChannel channel = new NotificationChannel("charge_alarm_on", "Charge alarm (on)", NotificationManager.IMPORTANCE_MIN);
        nm.createNotificationChannel(channel);
        channel = new NotificationChannel("charge_alarm", "Charge alarm", NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        nm.createNotificationChannel(channel);
        Intent open = new Intent(this, MainActivity.class);
        int immutable = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(this, 40, open, immutable);
        Notification foreground;
        Notification.Builder bb = new Notification.Builder(this, "charge_alarm_on");
        bb.setSmallIcon(R.drawable.ic_stat_truetrace);
        SharedPreferences prefs = getSharedPreferences("chargealarm", Context.MODE_PRIVATE);
        // Target defaults to 80% when nothing is stored.
        bb.setContentTitle("Charge alarm on: " + prefs.getInt("level", 80) + "%");
        prefs = getSharedPreferences("chargealarm", Context.MODE_PRIVATE);
        bb.setContentText("Rings when charging reaches " + prefs.getInt("level", 80) + "%");
        bb.setContentIntent(pi);
        bb.setOngoing(true);
        foreground = bb.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On API 34 and up a foreground service type is required.
            startForeground(40, foreground, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            startForeground(40, foreground);
        }
        // onStartCommand can run many times, so the receiver is registered only once.
        if (receiver == null) {
            ReceiverDispatcher r = new ReceiverDispatcher(this, (byte) 0);
            receiver = r;
            // The sticky broadcast gives the current battery state right away
            Intent sticky = registerReceiver(r, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if (sticky != null) {
                handleBatteryStatus(sticky);
            }
        }
        // START_STICKY; the incoming intent is never read, so a restart with a null intent works.
        return 1;
    }

    @Override
    public final void onDestroy() {
        if (receiver != null) {
            try {
                // An unregister failure is ignored so onDestroy still completes.
                unregisterReceiver(receiver);
            } catch (Throwable th) {
            }
        }
        receiver = null;
        super.onDestroy();
    }

    public final void handleBatteryStatus(Intent intent) {
        int plugged = intent.getIntExtra("plugged", 0) != 0 ? 1 : 0;
        int raw = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);
        // Scale below 1 is clamped to avoid division by zero. For level 45 and scale 50, pct is
        // 90.
        int pct = (raw * 100) / (scale < 1 ? 1 : scale);
        if (plugged == 0) {
            // Unplugging rearms the alarm for the next charging session.
            alarmFired = false;
            return;
        }
        if (!alarmFired) {
            SharedPreferences prefs = getSharedPreferences("chargealarm", Context.MODE_PRIVATE);
            int target = prefs.getInt("level", 80);
            // Fire once when the level is within 4% above the target
            if (target <= pct) {
                // With target 80 the alarm fires from 80% to 84%. If charging starts above 84%, it
                // does not fire that session.
                if (pct <= target + 4) {
                    alarmFired = true;
                    Intent open = new Intent(this, MainActivity.class);
                    int immutable = PendingIntent.FLAG_IMMUTABLE;
                    PendingIntent pi = PendingIntent.getActivity(this, 41, open, immutable);
                    Notification.Builder bb = new Notification.Builder(this, "charge_alarm");
                    bb.setSmallIcon(R.drawable.ic_stat_truetrace);
                    bb.setContentTitle("Battery at " + pct + "%");
                    bb.setContentText("Unplug now: stopping around 80% keeps the battery healthy longer.");
                    bb.setCategory("alarm");
                    bb.setAutoCancel(true);
                    bb.setContentIntent(pi);
                    Notification note = bb.build();
                    // Id 41 differs from the foreground id 40, so the ongoing notification is not
                    // replaced.
                    getSystemService(NotificationManager.class).notify(41, note);
                }
            }
        }
    }
}
