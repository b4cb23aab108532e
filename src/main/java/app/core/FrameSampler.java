/*
 * Holds the activity, a listener and a Handler bound to the main looper. The running flag is
 * volatile, so a write to it from one thread is seen by the others.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import com.bravara.fpsmeter.MainActivity;

public final class FrameSampler {
    public final MainActivity activity;
    public final DispatchFunction listener;
    public final Handler handler;
    public volatile boolean running;
    public Thread thread;

    public FrameSampler(MainActivity activity, DispatchFunction listener) {
        this.activity = activity;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
    }
}
