/*
 * Wraps NsdManager discovery for one TCP service type: each found service is resolved, and unless
 * stop() has run by then, its host and port go to the callback. The stopped flag is checked both
 * before resolving and after resolution, because resolution finishes asynchronously.
 */
package app.core;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

/**
 * mDNS discovery of one wireless-debugging service type ("adb-tls-connect" or
 * "adb-tls-pairing"): each service found is resolved and its address and port go to the callback.
 * The owner starts discovery with nsdManager.discoverServices and ends it with stop().
 */
public final class ServiceRegistry {
    public final NsdManager nsdManager;
    public final String serviceType;
    public final AddressCallback callback;
    public volatile boolean started;
    public volatile boolean stopped;
    public final NsdManager.DiscoveryListener discoveryListener;

    public ServiceRegistry(Context context, String type, AddressCallback callback) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        // The bare type is put in DNS-SD form, so "adb-tls-connect" becomes
        // "_adb-tls-connect._tcp".
        this.serviceType = "_" + type + "._tcp";
        this.callback = callback;
        this.discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String type, int errorCode) {
            }

            @Override
            public void onStopDiscoveryFailed(String type, int errorCode) {
            }

            @Override
            public void onDiscoveryStarted(String type) {
            }

            @Override
            public void onDiscoveryStopped(String type) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo info) {
                if (!stopped) {
                    nsdManager.resolveService(info, new NsdManager.ResolveListener() {
                        @Override
                        public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                        }

                        @Override
                        public void onServiceResolved(NsdServiceInfo info) {
                            // Resolution answers later, so stop() may have run since the service
                            // was found; such a late answer is dropped.
                            if (!stopped) {
                                ServiceRegistry.this.callback.onAddress(info.getHost(), info.getPort());
                            }
                        }
                    });
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
            }
        };
    }

    public void stop() {
        // Only a discovery marked started and not yet stopped is handed to stopServiceDiscovery,
        // so repeated stop() calls do nothing more.
        if (started && !stopped) {
            stopped = true;
            try {
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (Throwable ignored) {
                // Discovery that never started cannot be stopped; nothing is left to undo.
            }
        }
        // Set even when discovery never started, so any find or resolve that arrives afterwards is
        // ignored.
        stopped = true;
    }
}
