/*
 * Captures a bridge, a permission flag and a timestamp, and when run asks the bridge to reconnect
 * only if every listed condition holds.
 */
package app.core;

public final class PollTask implements Runnable {
    public final AdbBridge meter;
    public final boolean allowed;
    public final long now;

    public PollTask(AdbBridge meter, boolean allowed, long now) {
        this.meter = meter;
        this.allowed = allowed;
        this.now = now;
    }

    @Override
    public final void run() {
        AdbBridge meter = this.meter;
        boolean allowed = this.allowed;
        long now = this.now;
        // Retries at most once a minute while the bridge is neither ready nor working.
        if (meter.status.step != PairingState.READY && meter.status.step != PairingState.WORKING && !meter.isBusy()
                && allowed && meter.isWirelessDebuggingEnabled() && meter.isPaired() && now - meter.lastCheckTime > 60000L) {
            // The time is recorded before reconnect() is called, so a failed reconnect still
            // counts toward the 60000 ms spacing.
            meter.lastCheckTime = now;
            meter.reconnect();
        }
    }
}
