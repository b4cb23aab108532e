/*
 * Connects Android service binding to ShizukuManager. Each callback clears the manager's binding
 * flag, stores the current PerfService (or null) in manager.binder, and notifies listeners. After
 * a connect that yields a service, a new thread runs follow-up work, TaskRunnable mode 17, with
 * that service.
 */
package app.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

public final class PerfServiceConnection implements ServiceConnection {
    public final ShizukuManager binding;

    public PerfServiceConnection(ShizukuManager binding) {
        this.binding = binding;
    }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        binding.binding = false;

        ShizukuManager manager      = binding;
        PerfService service;
        // A null or dead binder yields null. A live binder uses the local PerfService object when
        // one exists in this process; otherwise it is wrapped in a PerfServiceProxy as its remote.
        if (binder != null && binder.pingBinder()) {
            IInterface local = binder.queryLocalInterface("com.bravara.fpsmeter.shell.IPerfService");
            if (local != null && local instanceof PerfService) {
                service = (PerfService) local;
            } else {
                PerfServiceProxy proxy = new PerfServiceProxy();
                service = proxy;
                proxy.remote = binder;
            }
        } else {
            service = null;
        }
        manager.binder = service;
        binding.notifyListeners();
        PerfService current      = binding.binder;
        if (current != null) {
            Thread thread = new Thread(new TaskRunnable(this, binding, current, (byte) 17));
            thread.start();
        }
    }
    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        binding.binder = null;
        binding.binding = false;

        binding.notifyListeners();
    }
}
