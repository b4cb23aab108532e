package com.bravara.fpsmeter.shell;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.nsd.NsdManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.core.AdbBridge;
import app.core.PairingCallbacks;
import app.core.PairingTask;
import app.core.PairingJob;
import app.core.ServiceRegistry;

import com.bravara.fpsmeter.R;

/**
 * Foreground service that takes the wireless-debugging pairing code. It looks for the pairing
 * port over mDNS, asks for the 6 digits in a notification whose reply field (or the connection
 * screen's field) sends them back as action "code", then pairs off the main thread through
 * PairingJob and reports the result in the notification.
 */
public final class PairingService extends Service {
    public static final String CHANNEL = "pairing";
    public static final int NOTIFICATION_ID = 2;
    public static volatile boolean running;
    public static final Object handlerToken = new Object();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean pairingActive;
    // 0 or less until mDNS reports the pairing port; PairingJob then searches itself.
    public volatile int pairingPort;
    public ServiceRegistry registry;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        NotificationManager manager = getSystemService(NotificationManager.class);
        // High importance so the code prompt pops up over Settings while the code is shown.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Pairing", NotificationManager.IMPORTANCE_HIGH));
        startForeground(NOTIFICATION_ID, build("Pairing TrueTrace", false, "Open \"Pair device with pairing code\" in Wireless debugging."),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        registry = new ServiceRegistry(this, "adb-tls-pairing", new PairingCallbacks(this));
        registry.started = true;
        try {
            registry.nsdManager.discoverServices(registry.serviceType, NsdManager.PROTOCOL_DNS_SD, registry.discoveryListener);
        } catch (Throwable e) {
            // Without mDNS the code is still taken and PairingJob scans for the port.
        }
        // If mDNS has not found the port after a few seconds, ask for the code anyway.
        handler.postDelayed(new PairingTask(this, (byte) 0), 3000L);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "code".equals(intent.getAction())) {
            CharSequence code = intent.getStringExtra("code");
            if (code == null) {
                Bundle typed = RemoteInput.getResultsFromIntent(intent);
                code = typed != null ? typed.getCharSequence("code") : null;
            }
            if (code != null && code.length() > 0 && !pairingActive) {
                pairingActive = true;
                showNotification("Pairing\u2026", false, "Keep \"Pair device with pairing code\" open.");
                AdbBridge bridge = AdbBridge.COMPANION.getStore(this);
                Thread worker = new Thread(new PairingJob(bridge, pairingPort, new PairingCallbacks(this), code.toString()), "pairing");
                worker.setDaemon(true);
                worker.start();
            }
        }
        return START_NOT_STICKY;
    }

    public void showNotification(String title, boolean askCode, String text) {
        getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, build(title, askCode, text));
    }

    Notification build(String title, boolean askCode, String text) {
        Notification.Builder builder = new Notification.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_truetrace)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setOngoing(true);
        if (askCode) {
            RemoteInput input = new RemoteInput.Builder("code").setLabel("6-digit code").build();
            // Mutable, so the system can add the typed text to the intent.
            PendingIntent reply = PendingIntent.getService(this, 1, new Intent(this, PairingService.class).setAction("code"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            builder.addAction(new Notification.Action.Builder(null, "Enter code", reply).addRemoteInput(input).build());
        }
        return builder.build();
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacksAndMessages(null);
        if (registry != null) {
            registry.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
