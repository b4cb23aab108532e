/*
 * Runnable with three behaviours chosen by mode. In mode 0 the AdbBridge's connection is probed
 * while it is READY; if the probe fails, its socket pool is closed and emptied, it is marked idle,
 * and a throttled restart may follow. Mode 1 and any other mode show a save-result toast on
 * PhoneCheckActivity or ReportActivity respectively. The flag field means "restart allowed" in
 * mode 0 and "save succeeded" in the other modes.
 */
package app.core;

import android.widget.Toast;

import com.bravara.fpsmeter.check.PhoneCheckActivity;
import com.bravara.fpsmeter.ui.ReportActivity;

import java.util.Iterator;

public final class MultiTaskRunnable implements Runnable {
    public final byte mode;
    public final Object target;
    public final boolean flag;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                AdbBridge adbBridge = (AdbBridge) this.target;
                boolean restart = this.flag;
                // Bridges in any state other than READY are left untouched.
                if (adbBridge.status.step == PairingState.READY) {
                    SocketStreams session = adbBridge.openConnection();
                    // A successful probe hands the connection back to the bridge for reuse.
                    if (session != null) {
                        adbBridge.release(session);
                    } else {
                        // The pool is locked so no other thread takes or adds sockets while they
                        // are being closed and cleared.
                        synchronized (adbBridge.pool) {
                            Iterator iterator = adbBridge.pool.iterator();
                            while (iterator.hasNext()) {
                                ((SocketStreams) iterator.next()).close();
                            }
                            adbBridge.pool.clear();
                        }
                        adbBridge.status = new PairingStatus(PairingState.IDLE, "TrueTrace's shell stopped. Tap Start.");
                        // A restart needs all of these: a failed reconnect, the flag set, pairing,
                        // wireless debugging on, and more than 60000 ms since lastCheckTime. For
                        // example, a failure 30 s after the last restart does nothing.
                        if (!adbBridge.tryConnect()) {
                            long currentTimeMillis = System.currentTimeMillis();
                            // Restart at most once a minute
                            if (restart && adbBridge.isPaired() && adbBridge.isWirelessDebuggingEnabled()
                                    && currentTimeMillis - adbBridge.lastCheckTime > 60000L) {
                                // The timestamp is updated before start() so further failures
                                // within the next minute skip the restart.
                                adbBridge.lastCheckTime = currentTimeMillis;
                                adbBridge.start();
                            }
                        }
                    }
                }
                return;
            }
            case 1: {
                PhoneCheckActivity phoneCheckActivity = (PhoneCheckActivity) this.target;
                boolean resultOk = this.flag;
                Toast.makeText(phoneCheckActivity, resultOk ? "Saved to Downloads/TrueTrace" : "Couldn't save the file", Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                ReportActivity reportActivity = (ReportActivity) this.target;
                boolean resultOk = this.flag;
                String message = resultOk ? "Saved to Downloads/TrueTrace" : "Couldn't save the file";
                Toast.makeText(reportActivity, message, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    public MultiTaskRunnable(Object object, boolean bl, byte by) {
        this.mode = by;
        this.target = object;
        this.flag = bl;
    }
}
