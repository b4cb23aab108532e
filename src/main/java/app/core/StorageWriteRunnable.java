package app.core;

import com.bravara.fpsmeter.check.StorageTestActivity;

/**
 * The fake-storage test's worker thread: runs the test, always deletes what it wrote, and hands the
 * verdict to the screen through ActionRunnable mode 2, which saves it in prefs "storagetest".
 */
public final class StorageWriteRunnable implements Runnable {
    public final StorageTestActivity activity;
    public final FileStore store;
    public final long usable;
    public final Pair space;
    public final boolean internal;

    public StorageWriteRunnable(StorageTestActivity activity, FileStore store, long usable, Pair space, boolean internal) {
        this.activity = activity;
        this.store = store;
        this.usable = usable;
        this.space = space;
        this.internal = internal;
    }

    @Override
    public final void run() {
        Result result;
        try {
            result = activity.runTest(store, usable, ((Number) space.second).longValue());
        } catch (Throwable e) {
            result = new Result(StatusLevel.PROBLEM, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            store.clear();
        }
        activity.runOnUiThread(new ActionRunnable(activity, internal, result, (byte) 2));
    }
}
