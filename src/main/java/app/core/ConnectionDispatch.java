package app.core;

import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageManager;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.check.BuyerChecklistActivity;
import com.bravara.fpsmeter.check.PhoneCheckActivity;
import com.bravara.fpsmeter.compat.CompatActivity;

/**
 * Runs one background or deferred job chosen by kind; target is cast to the type that kind
 * expects. Used both as a Runnable (threads, handlers) and as an Action (buttons).
 */
public final class ConnectionDispatch implements Runnable, Action {
    public final Object target;
    public final byte kind;

    public ConnectionDispatch(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        invoke();
    }

    @Override
    public final Object invoke() {
        // The phone checker's buttons use kinds 0 to 4 as Actions, which other screens' kinds
        // overlap, so its target type picks its own switch.
        if (target instanceof PhoneCheckActivity) {
            return phoneCheck((PhoneCheckActivity) target);
        }
        switch (kind) {
            case 2: {
                // Compatibility scan, off the main thread; the result goes back through
                // TaskRunnable 4, which saves and shows it. A failed scan hands on null, which
                // keeps the previous result on screen.
                CompatActivity activity = (CompatActivity) target;
                ScanResult result;
                try {
                    result = DeviceDiagnostics.collectDiagnostics(activity);
                } catch (Throwable e) {
                    result = null;
                }
                activity.runOnUiThread(new TaskRunnable(activity, result, (byte) 4));
                return UpdateManager.VARIANT_TWO;
            }
            case 5:
                sampleHome((FrameSampler) target);
                return UpdateManager.VARIANT_TWO;
            case 17:
                // A screen test's back hint has timed out: redraw without it.
                ((OverlayView2) target).invalidate();
                return UpdateManager.VARIANT_TWO;
            case 18:
                ((MainAction) target).invoke();
                return UpdateManager.VARIANT_TWO;
            default:
                throw new IllegalStateException("ConnectionDispatch kind " + kind);
        }
    }

    /**
     * The home sampler loop: one DeviceStats a second while live.running, handed to the main
     * thread through TaskRunnable 6. It ends when running is cleared or the thread is interrupted.
     */
    public static void sampleHome(FrameSampler live) {
        Context context = live.activity.getApplicationContext();
        DeviceStatusReader battery = new DeviceStatusReader(context);
        ShellProvider shell = UpdateManager.VARIANT_TWO.getStats(context);
        // The last minute of CPU load readings, oldest first, for the sparkline.
        java.util.ArrayDeque<Double> history = new java.util.ArrayDeque<>();
        long[] previousCpu = null;
        while (live.running && !Thread.currentThread().isInterrupted()) {
            DeviceStats stats = new DeviceStats();
            ActivityManager am = context.getSystemService(ActivityManager.class);
            ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mem);
            long used = mem.totalMem - mem.availMem;
            stats.ramPercent = mem.totalMem > 0 ? (int) Math.round(used * 100.0 / mem.totalMem) : 0;
            stats.ramUsedGb = used / 1e9;
            stats.ramTotalGb = DeviceInfo2.ramSizeGb(mem.totalMem);
            try {
                PowerSnapshot power = battery.sample();
                stats.batteryPercent = power.levelPct;
                stats.batteryTemp = power.batteryTempC != null ? Double.valueOf(power.batteryTempC) : null;
                stats.charging = power.charging;
            } catch (Throwable ignored) {
                // No battery service: the card keeps its dashes.
            }
            try {
                StorageStatsManager storage = context.getSystemService(StorageStatsManager.class);
                stats.storageTotal = storage.getTotalBytes(StorageManager.UUID_DEFAULT);
                stats.storageFree = storage.getFreeBytes(StorageManager.UUID_DEFAULT);
            } catch (Throwable ignored) {
                // A zero total leaves the storage card as it was.
            }
            stats.connected = shell.getState() == ServiceState.READY;
            if (stats.connected) {
                // CPU load, CPU and GPU come only through the privileged shell.
                long[] cpu = DeviceStats.parseCpuTimes(shell.getCpuStats());
                stats.cpuLoad = DeviceStats.loadBetween(previousCpu, cpu);
                previousCpu = cpu;
                stats.cpuTempC = DeviceStats.parseTemp(shell.getThermalTemps(), 0);
                stats.gpuLoad = DeviceInfo2.parseGpuLoad(shell.getGpuBusy());
            } else {
                previousCpu = null;
            }
            if (stats.cpuLoad != null) {
                history.addLast(stats.cpuLoad);
                if (history.size() > 60) history.removeFirst();
            }
            double[] samples = new double[history.size()];
            int i = 0;
            for (Double value : history) samples[i++] = value;
            stats.cpuSamples = samples;
            live.handler.post(new TaskRunnable(live, stats, (byte) 6));
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // --- A5: phone checker buttons ---

    /**
     * 0 closes the checker; 1 and 2 switch to buying or selling and redraw; 3 shows the Pro sheet;
     * 4 opens the buyer's checklist.
     */
    public final Object phoneCheck(PhoneCheckActivity activity) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1:
            case 2:
                activity.getSharedPreferences("phonecheck", 0).edit().putBoolean("seller", kind == 2).apply();
                activity.renderScreen();
                break;
            case 3:
                activity.ui.showDialog(new ProDialogContent(activity.ui, activity.ui.theme, activity, (byte) 0));
                break;
            default:
                activity.startActivity(new Intent(activity, BuyerChecklistActivity.class));
                break;
        }
        return UpdateManager.VARIANT_TWO;
    }
}
