package app.core;

import android.content.Intent;
import android.view.WindowManager;

import com.bravara.fpsmeter.net.NetworkTestActivity;
import com.bravara.fpsmeter.ui.ConnectActivity;

/**
 * The network test screen's actions, chosen by kind: 0 gives the shared shell provider (the
 * screen's lazy connection), 1 closes the screen, 2 opens the connection screen, 3 stops a
 * running test, and any other kind starts one.
 */
public final class NetworkTestAction implements Action {
    public final byte kind;
    public final NetworkTestActivity activity;

    public NetworkTestAction(NetworkTestActivity networkTestActivity, byte b) {
        this.kind = b;
        this.activity = networkTestActivity;
    }

    @Override
    public final Object invoke() {
        NetworkTestActivity networkTestActivity = this.activity;
        // kind 0 returns the connection manager, 1 closes the screen, 2 opens ConnectActivity, 3
        // clears isTesting, and any other value starts a test.
        switch (this.kind) {
            case 0:
                return ShellProvider.NULL_CALLBACK.getStats(networkTestActivity);
            case 1:
                networkTestActivity.finish();
                return UpdateManager.VARIANT_TWO;
            case 2:
                networkTestActivity.startActivity(new Intent(networkTestActivity, ConnectActivity.class));
                return UpdateManager.VARIANT_TWO;
            case 3:
                networkTestActivity.testing = false;
                return UpdateManager.VARIANT_TWO;
            default:
                // A test starts only when none is running and the connection is READY; otherwise
                // this is a no-op.
                if (!networkTestActivity.testing
                        && ((ShellProvider) networkTestActivity.connection.get()).getState() == ServiceState.READY) {
                    // testing is set before the worker thread starts, so a repeated call in
                    // between does not launch a second test.
                    networkTestActivity.testing = true;
                    networkTestActivity.stopRequested = false;
                    // Results and the start mark are reset before buildContent, so the screen shows
                    // the new run.
                    networkTestActivity.pings = java.util.Collections.emptyList();
                    networkTestActivity.startMark = networkTestActivity.now();
                    // Keep the screen on while the test runs
                    networkTestActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    networkTestActivity.buildContent();
                    new Thread(new ConnectionDispatch(networkTestActivity, (byte) 6)).start();
                }
                return UpdateManager.VARIANT_TWO;
        }
    }
}
