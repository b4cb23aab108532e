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
    /** Kind 3 only: the token, the version and the PerfUserService. */
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ConnectionDispatch(Object target, byte kind) {
        this(target, null, null, null, kind);
    }

    /** Kind 3: one shell-server client on socket. */
    public ConnectionDispatch(Object target, Object second, Object third, Object fourth, byte kind) {
        this.target = target;
        this.kind = kind;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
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
            case 3:
                serveShellClient((java.net.Socket) target, (String) second, (String) third,
                        (com.bravara.fpsmeter.shell.PerfUserService) fourth);
                return UpdateManager.VARIANT_TWO;
            case 10:
                // A Shizuku listener event, on the main thread.
                if (target instanceof BinderDeadListener) {
                    ((BinderDeadListener) target).onBinderDead();
                } else {
                    ((BinderReceivedListener) target).onBinderReceived();
                }
                return UpdateManager.VARIANT_TWO;
            case 12: {
                // Shizuku's user service died: every connection of that stub hears it.
                ShizukuConnectionStub stub = (ShizukuConnectionStub) target;
                for (Object connection : stub.connections.toArray()) {
                    ((android.content.ServiceConnection) connection).onServiceDisconnected(stub.component);
                }
                return UpdateManager.VARIANT_TWO;
            }
            case 5:
                sampleHome((FrameSampler) target);
                return UpdateManager.VARIANT_TWO;
            case 6:
                pingRun((com.bravara.fpsmeter.net.NetworkTestActivity) target);
                return UpdateManager.VARIANT_TWO;
            case 17:
                // A screen test's back hint has timed out: redraw without it.
                ((ScreenTestView) target).invalidate();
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
        ShellProvider shell = ShellProvider.NULL_CALLBACK.getStats(context);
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
            stats.ramTotalGb = DeviceInfoUtils.ramSizeGb(mem.totalMem);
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
                long[] cpu = DeviceStats.parseCpuTimes(shell.getSummary());
                stats.cpuLoad = DeviceStats.loadBetween(previousCpu, cpu);
                previousCpu = cpu;
                stats.cpuTempC = TemperatureParser.maxPositiveReading(
                        TemperatureParser.parseTemperatures(String.valueOf(shell.getAddress())), 0);
                stats.gpuLoad = DeviceInfoUtils.parseGpuLoad(shell.getPort());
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
                activity.getSharedPreferences("phonecheck", Context.MODE_PRIVATE).edit().putBoolean("seller", kind == 2).apply();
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

    // --- A6 network: the ping worker of the network test ---
    /**
     * Sixty pings in fifteen batches of four through the shell (half a second apart, so about 30
     * s). Each reply line's icmp_seq places its time in the run's 60 slots; a slot with no reply
     * stays null and counts as lost. The partial list is shown after every batch. A stop, a
     * closed screen or a lost connection ends the run early, handed on as not finished.
     */
    public static void pingRun(com.bravara.fpsmeter.net.NetworkTestActivity activity) {
        java.util.ArrayList samples = new java.util.ArrayList();
        boolean finished = true;
        ShellProvider shell = (ShellProvider) activity.connection.get();
        for (int batch = 0; batch < 15; batch++) {
            if (!activity.testing || activity.stopRequested || activity.isDestroyed()) {
                finished = false;
                break;
            }
            // getUser is the shell's four pings of its first test server (op 11).
            String output = shell.getUser();
            if (output == null) {
                // The shell went away mid-run.
                finished = false;
                break;
            }
            Double[] slots = new Double[4];
            java.util.regex.Matcher m = PingStats.linePattern.pattern.matcher(output);
            while (m.find()) {
                int seq;
                double ms;
                try {
                    seq = Integer.parseInt(m.group(1));
                    ms = Double.parseDouble(m.group(2));
                } catch (NumberFormatException e) {
                    continue;
                }
                // ping numbers its packets from 1 in each batch.
                if (seq >= 1 && seq <= 4) {
                    slots[seq - 1] = Double.valueOf(ms);
                }
            }
            java.util.Collections.addAll(samples, slots);
            activity.runOnUiThread(new TaskRunnable(activity, new java.util.ArrayList(samples), (byte) 8));
        }
        activity.runOnUiThread(new ActionRunnable(activity, samples, finished));
    }
    // --- A2 shell server: one client of ShellServer ---

    /**
     * The server side of AdbBridge.openConnection: the handshake (ChallengeAuth, keyed by the
     * token) within 5 s, the hello "ok <version>", then one length-prefixed string reply per
     * opcode until the client goes away. Opcode = perf-service binder code - 1.
     */
    public static void serveShellClient(java.net.Socket socket, String token, String version,
            com.bravara.fpsmeter.shell.PerfUserService service) {
        java.util.concurrent.atomic.AtomicBoolean waiting = new java.util.concurrent.atomic.AtomicBoolean(true);
        SocketCloser deadline = new SocketCloser(waiting, socket);
        try {
            // A client that never finishes the handshake would hold one of the 16 slots.
            com.bravara.fpsmeter.shell.ShellServer.deadlineTimer.schedule(deadline, 5000L);
            socket.setTcpNoDelay(true);
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(socket.getInputStream()));
            java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(socket.getOutputStream()));
            if (!ChallengeAuth.answerChallenge(in, out, token)) {
                return;
            }
            waiting.set(false);
            deadline.cancel();
            ChallengeAuth.writeString(out, "ok " + version);
            out.flush();
            while (true) {
                int op;
                try {
                    op = in.readInt();
                } catch (java.io.EOFException e) {
                    return;
                }
                String result;
                switch (op) {
                    case 1: result = service.getSurfaceFlingerList(); break;
                    case 2: result = service.getSurfaceLatency(ChallengeAuth.readString(in, 65536)); break;
                    case 3: result = service.getTopActivity(); break;
                    case 4: result = service.getThermalTemps(); break;
                    case 5: result = String.valueOf(android.os.Process.myUid()); break;
                    case 6: result = service.getBatteryCurrentAndVoltage(); break;
                    case 7: result = service.getCpuFreqStats(); break;
                    case 8: result = service.getDiagnostics(); break;
                    case 9: result = service.getCpuAndBatteryLimits(); break;
                    case 10: result = service.getGpuBusy(); break;
                    case 11: {
                        int dnsIndex = in.readInt();
                        int count = in.readInt();
                        result = service.ping(dnsIndex, count);
                        break;
                    }
                    case 12: result = service.getNetworkType(); break;
                    case 99:
                        // The app runs another version and starts its own server: this one ends.
                        System.exit(0);
                        return;
                    default: result = null;
                }
                ChallengeAuth.writeString(out, result);
                out.flush();
            }
        } catch (Throwable e) {
            // A failed handshake, a dropped client or a failed read ends this client only.
        } finally {
            deadline.cancel();
            try {
                socket.close();
            } catch (Throwable ignored) {
            }
            com.bravara.fpsmeter.shell.ShellServer.connectionCount.decrementAndGet();
        }
    }
}
