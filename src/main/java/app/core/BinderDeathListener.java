package app.core;

import android.os.IBinder;

public final class BinderDeathListener implements IBinder.DeathRecipient {
    public final ShizukuConnectionStub owner;

    public BinderDeathListener(ShizukuConnectionStub owner) {
        this.owner = owner;
    }


    @Override
    public final void binderDied() {
        ShizukuConnectionStub owner = this.owner;
        // The disconnected flag makes the reaction run once; later calls return early.
        if (owner.disconnected) {
            return;
        }
        owner.disconnected = true;
        // The work is posted to the main handler instead of running on the thread that delivers
        // binderDied.
        ShizukuConnectionStub.MAIN_HANDLER.post(new ConnectionDispatch(owner, (byte) 12));
    }
}
