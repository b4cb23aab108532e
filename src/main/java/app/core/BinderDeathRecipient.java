/*
 * Clears ServiceBinding.connected and then calls ServiceBinding.reconnect with two null arguments
 * when the remote binder's process dies.
 */
package app.core;

import android.os.IBinder;

public final class BinderDeathRecipient implements IBinder.DeathRecipient {
    @Override
    public final void binderDied() {
        ServiceBinding.connected = false;
        ServiceBinding.reconnect(null, null);
    }
}
