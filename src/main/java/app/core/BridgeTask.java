package app.core;

/**
 * Bridge work queued on its worker thread. Action 1: the user tapped Start.
 */
public final class BridgeTask implements Runnable {
    public final AdbBridge bridge;
    public final byte action;

    public BridgeTask(AdbBridge bridge, byte action) {
        this.bridge = bridge;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 1:
                bridge.start();
                return;
            default:
                return;
        }
    }
}
