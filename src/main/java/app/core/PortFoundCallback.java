/*
 * Keeps the port from the first mDNS address report and releases a latch so a waiting thread can
 * read it.
 */
package app.core;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the first port mDNS reports and wakes the waiting discoverPort.
 */
public final class PortFoundCallback implements AddressCallback {
    public final AtomicInteger port;
    public final CountDownLatch latch;

    public PortFoundCallback(AtomicInteger port, CountDownLatch latch) {
        this.port = port;
        this.latch = latch;
    }

    @Override
    public void onAddress(InetAddress address, int port) {
        // Only a value of -1 is replaced, so the caller must start the counter at -1 and later
        // reports leave the first port in place.
        this.port.compareAndSet(-1, port);
        // Counts down on every report, even when its port was not kept.
        this.latch.countDown();
    }
}
