/*
 * Lets Executor-based code run tasks on a Handler's thread by posting each runnable to the
 * handler's message queue.
 */
package app.core;

import android.os.Handler;

import com.bravara.fpsmeter.check.CameraTestActivity;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
