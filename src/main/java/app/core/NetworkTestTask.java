package app.core;

import android.content.Intent;

import com.bravara.fpsmeter.net.NetworkTestActivity;
import com.bravara.fpsmeter.ui.ConnectActivity;

public final class NetworkTestTask implements ValueProvider {
    public final byte kind;
    public final NetworkTestActivity activity;

    public NetworkTestTask(NetworkTestActivity networkTestActivity, byte b) {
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
                return ConnectionManager.Companion.get(networkTestActivity);
            case 1:
                networkTestActivity.finish();
                return UpdateManager.VARIANT_TWO;
            case 2:
                networkTestActivity.startActivity(new Intent(networkTestActivity, ConnectActivity.class));
                return UpdateManager.VARIANT_TWO;
            case 3:
                networkTestActivity.isTesting = false;
                return UpdateManager.VARIANT_TWO;
            default:
                // A test starts only when none is running and the connection is READY; otherwise
                // this is a no-op.
                if (!networkTestActivity.isTesting
                        && ((ConnectionManager) networkTestActivity.connectionStateSource.invoke()).getState() == ServiceState.READY) {
                    // isTesting is set before the worker thread starts, so a repeated call in
                    // between does not launch a second test.
                    networkTestActivity.isTesting = true;
                    networkTestActivity.stopRequested = false;
                    // Results and the start mark are reset before refreshUi, so the screen shows
                    // the new run.
                    networkTestActivity.results = EmptyResults.INSTANCE;
                    networkTestActivity.startMark = networkTestActivity.now();
                    // Keep the screen on while the test runs
                    networkTestActivity.getWindow().addFlags(128);
                    networkTestActivity.refreshUi();
                    new Thread(new ConnectionDispatch(networkTestActivity, (byte) 6)).start();
                }
                return UpdateManager.VARIANT_TWO;
        }
    }
}
