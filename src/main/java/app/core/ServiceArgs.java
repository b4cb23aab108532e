package app.core;

import android.content.ComponentName;
import android.os.Bundle;

/**
 * What Shizuku needs to start a user service: the service class, whether it outlives the app
 * (daemon), the process name suffix and the version (a changed version makes Shizuku restart
 * the service).
 */
public final class ServiceArgs {
    public final ComponentName component;
    public boolean daemon;
    public String processSuffix;
    public int version;

    public ServiceArgs(ComponentName component) {
        this.component = component;
        this.daemon = true;
    }

    /** The arguments as Shizuku's addUserService reads them. */
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("shizuku:user-service-arg-component", component);
        bundle.putBoolean("shizuku:user-service-arg-daemon", daemon);
        bundle.putString("shizuku:user-service-arg-process-name", processSuffix);
        bundle.putInt("shizuku:user-service-arg-version-code", version);
        bundle.putString("shizuku:user-service-arg-tag", component.getClassName());
        return bundle;
    }
}
