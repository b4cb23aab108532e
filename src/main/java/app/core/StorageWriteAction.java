/*
 * When confirmed is true, starts the storage write test; when it is false, invoke does nothing. It
 * sizes the run from pair.second, picks app storage or a chosen document tree, and switches the
 * activity into its writing state. It then starts a worker thread running StorageWriteRunnable and
 * schedules a PollRunnable on the root view.
 */
package app.core;

import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.bravara.fpsmeter.check.StorageTestActivity;

public final class StorageWriteAction implements Action {
    public final boolean confirmed;
    public final StorageTestActivity activity;
    public final Pair pair;

    public StorageWriteAction(boolean confirmed, StorageTestActivity storageTestActivity, Pair pair) {
        this.confirmed = confirmed;
        this.activity = storageTestActivity;
        this.pair = pair;
    }

    @Override // app.core.Action
    public final Object invoke() {
        boolean z = this.confirmed;
        StorageTestActivity storageTestActivity = this.activity;
        Pair pair = this.pair;
        if (z) {
            pair.getClass();
            // The byte count from usableBytes(pair.second) serves both as the write target handed
            // to the worker and as the progress total.
            long usableBytes = storageTestActivity.usableBytes(((Number) pair.second).longValue());
            Uri targetUri = storageTestActivity.treeUri;
            boolean defaultLocation;
            FileStore store;
            // Without a tree URI, the test writes through StreamWriter and flags the default
            // location; otherwise it writes into that tree via DocumentStorage.
            if (targetUri == null) {
                store = new StreamWriter(storageTestActivity);
                defaultLocation = true;
            } else {
                store = new DocumentStorage(storageTestActivity, targetUri);
                defaultLocation = false;
            }
            // cancelled is cleared before the worker starts, so a cancel left over from an earlier
            // run does not end this one at once.
            storageTestActivity.cancelled = false;
            // The display stays awake while the test writes.
            storageTestActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Progress is set before buildUi so the rebuilt screen already shows 0 of usableBytes
            // written.
            storageTestActivity.progress = new Progress("writing", 0L, usableBytes, null, null);
            storageTestActivity.buildUi();
            PollRunnable pollRunnable = new PollRunnable(storageTestActivity, (byte) 9);
            Thread thread = new Thread(new StorageWriteRunnable(storageTestActivity, store, usableBytes, pair, defaultLocation));
            thread.start();
            storageTestActivity.worker = thread;
            View root = storageTestActivity.root;
            if (root != null) {
                // The first poll runs 700 ms after the start; root must already be set, or
                // throwNotInitialized is called.
                root.postDelayed(pollRunnable, 700L);
            } else {
                PhoneChecks.throwNotInitialized("root");
                throw null;
            }
        }
        return UpdateManager.VARIANT_TWO;
    }
}
